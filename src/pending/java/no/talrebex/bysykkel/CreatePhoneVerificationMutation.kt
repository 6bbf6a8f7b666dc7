package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p
import j.i_2
import no.talrebex.bysykkel.type.CreatePhoneVerificationInput
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.PhoneVerificationError

data class CreatePhoneVerificationMutation(
    val input: CreatePhoneVerificationInput
) : m<CreatePhoneVerificationMutation.Data, CreatePhoneVerificationMutation.Data, n.c_2> {

    /**
     * Identifier sent in place of the query text when persisted queries are used; it has to be
     * changed together with OPERATION_DOCUMENT.
     */
    override fun c(): String = "51106e1abbb8a759086a78e921e0c8e1e65c8ddd78f2159742b80b1a562d4e9f"
    override fun e(): String = OPERATION_DOCUMENT
    override fun a(): o = OPERATION_NAME
    override fun g(): n.c_2 = variables
    /**
     * Result wrapping is the identity: callers get back the same Data instance that was parsed.
     */
    override fun f(data: Data): Data = data
    override fun b(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 = h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    override fun d(): e.a.a.h.v.m<Data> = object : e.a.a.h.v.m<Data> {
        override fun a(responseReader: e.a.a.h.v.o): Data = Data.map(responseReader)
    }

    /**
     * Exposes the single "input" variable in two forms: marshalled for the request body and as a
     * plain map keyed by the name used in the document.
     */
    private val variables: n.c_2 = object : n.c_2() {
        override fun b(): e.a.a.h.v.f_2 = object : e.a.a.h.v.f_2 {
            override fun a(writer: e.a.a.h.v.g_2) {
                // The key must match the $input name in OPERATION_DOCUMENT and the variableName in
                // Data's field arguments, or the server gets no value for the required variable.
                writer.b("input", input.a())
            }
        }
        override fun c(): MutableMap<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["input"] = input
            return result
        }
    }

    companion object {
        /**
         * The text passed here declares input as non-null (!), so the input property can never be
         * left out when building the mutation.
         */
        private val OPERATION_DOCUMENT: String =
            k_2.a("mutation CreatePhoneVerification(\$input: CreatePhoneVerificationInput!) {\n  createPhoneVerification(input: \$input) {\n    __typename\n    ... on PhoneVerification {\n      sid\n      to\n    }\n    ... on PhoneVerificationError {\n      errorCode\n      message\n    }\n    ... on PhoneVerificationRateLimit {\n      message\n      ttl\n    }\n  }\n}")
        private val OPERATION_NAME: o = object : o {
            override fun a(): String {
                return "CreatePhoneVerification"
            }
        }
    }

    /**
     * Root of the parsed response; it holds exactly one non-null createPhoneVerification result.
     */
    data class Data(
        val createPhoneVerification: CreatePhoneVerification
    ) : n.b_2 {

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.c(RESPONSE_FIELDS[0], createPhoneVerification.marshaller())
                }
            }
        }

        companion object {
            /**
             * Field argument "input" refers to the operation variable by name rather than holding
             * a value, so it resolves at request time.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                r.a.h(
                    "createPhoneVerification",
                    "createPhoneVerification",
                    mapOf(
                        "input" to mapOf(
                            "kind" to "Variable",
                            "variableName" to "input"
                        )),
                    false,
                    null
                )
            )

            fun map(reader: e.a.a.h.v.o): Data {
                // Non-null: the operation declares the field with nullability false, so a missing
                // result throws here instead of yielding a Data with no payload.
                val createPhoneVerification = reader.d(RESPONSE_FIELDS[0]) { CreatePhoneVerification.map(it) }!!
                return Data(createPhoneVerification)
            }
        }
    }

    /**
     * Result of the mutation as a union: __typename is always set, plus the one fragment whose
     * type it names.
     */
    data class CreatePhoneVerification(
        val __typename: String,
        val asPhoneVerification: AsPhoneVerification?,
        val asPhoneVerificationError: AsPhoneVerificationError?,
        val asPhoneVerificationRateLimit: AsPhoneVerificationRateLimit?
    ) {

        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: p) {
                writer.f(RESPONSE_FIELDS[0], __typename)
                // Null fragments are passed as null marshallers, so only the branch matching
                // __typename adds fields to the output.
                writer.g(asPhoneVerification?.marshaller())
                writer.g(asPhoneVerificationError?.marshaller())
                writer.g(asPhoneVerificationRateLimit?.marshaller())
            }
        }

        companion object {
            // The last three entries select one fragment per possible result type
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                r.a.i(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                r.a.e(
                    "__typename",
                    "__typename",
                    listOf(
                        r.c_2.a.a(arrayOf("PhoneVerification"))
                    )
                ),
                r.a.e(
                    "__typename",
                    "__typename",
                    listOf(
                        r.c_2.a.a(arrayOf("PhoneVerificationError"))
                    )
                ),
                r.a.e(
                    "__typename",
                    "__typename",
                    listOf(
                        r.c_2.a.a(arrayOf("PhoneVerificationRateLimit"))
                    )
                )
            )

            fun map(reader: e.a.a.h.v.o): CreatePhoneVerification {
                // __typename is always requested, so it must be present; the three fragment reads
                // below depend on it to pick which branch is filled.
                val typename = reader.f(RESPONSE_FIELDS[0])!!
                // Each fragment read is conditioned on the type name listed in its field entry, so
                // for one response at most one of the three values is non-null and the others stay
                // null.
                val asPhoneVerification =
                    reader.b(RESPONSE_FIELDS[1]) { AsPhoneVerification.map(it) }
                val asPhoneVerificationError =
                    reader.b(RESPONSE_FIELDS[2]) { AsPhoneVerificationError.map(it) }
                val asPhoneVerificationRateLimit =
                    reader.b(RESPONSE_FIELDS[3]) { AsPhoneVerificationRateLimit.map(it) }
                return CreatePhoneVerification(
                    typename, asPhoneVerification,
                    asPhoneVerificationError, asPhoneVerificationRateLimit
                )
            }
        }
    }

    data class AsPhoneVerification(
        val __typename: String,
        val sid: String,
        val to: String
    ) {

        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: p) {
                writer.f(RESPONSE_FIELDS[0], __typename)
                // sid is declared with the ID custom scalar, so it goes through the custom-type
                // writer; the cast holds because the entry at index 1 is built with r.a.b and that
                // scalar type.
                writer.b(RESPONSE_FIELDS[1] as r.d_2, sid)
                writer.f(RESPONSE_FIELDS[2], to)
            }
        }

        companion object {
            /**
             * Index order here is relied on by both map and marshaller; the ID scalar entry must
             * stay at index 1 for the casts.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                r.a.i(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                r.a.b(
                    "sid",
                    "sid",
                    null,
                    false,
                    CustomScalarType.ID,
                    null
                ),
                r.a.i(
                    "to",
                    "to",
                    null,
                    false,
                    null
                )
            )

            fun map(reader: e.a.a.h.v.o): AsPhoneVerification {
                val typename = reader.f(RESPONSE_FIELDS[0])!!
                // Reads sid through the custom scalar path, so the String type argument has to
                // match what the adapter for the ID scalar produces.
                val sid = reader.c<String>(RESPONSE_FIELDS[1] as r.d_2)!!
                val to = reader.f(RESPONSE_FIELDS[2])!!
                return AsPhoneVerification(typename, sid, to)
            }
        }
    }

    data class AsPhoneVerificationError(
        val __typename: String,
        val errorCode: PhoneVerificationError,
        val message: String
    ) {

        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: p) {
                writer.f(RESPONSE_FIELDS[0], __typename)
                // Writes rawValue, the same string form that safeValueOf reads back in map, so a
                // written and re-read object keeps its code.
                writer.f(RESPONSE_FIELDS[1], errorCode.rawValue)
                writer.f(RESPONSE_FIELDS[2], message)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                r.a.i(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                r.a.d(
                    "errorCode",
                    "errorCode",
                    null,
                    false,
                    null
                ),
                r.a.i(
                    "message",
                    "message",
                    null,
                    false,
                    null
                )
            )

            fun map(reader: e.a.a.h.v.o): AsPhoneVerificationError {
                val typename = reader.f(RESPONSE_FIELDS[0])!!
                val errorCode =
                    PhoneVerificationError.safeValueOf(reader.f(RESPONSE_FIELDS[1])!!)
                val message = reader.f(RESPONSE_FIELDS[2])!!
                return AsPhoneVerificationError(typename, errorCode, message)
            }
        }
    }

    data class AsPhoneVerificationRateLimit(
        val __typename: String,
        val message: String,
        val ttl: Int
    ) {

        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: p) {
                writer.f(RESPONSE_FIELDS[0], __typename)
                writer.f(RESPONSE_FIELDS[1], message)
                writer.a(RESPONSE_FIELDS[2], ttl)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                r.a.i(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                r.a.i(
                    "message",
                    "message",
                    null,
                    false,
                    null
                ),
                r.a.f(
                    "ttl",
                    "ttl",
                    null,
                    false,
                    null
                )
            )

            fun map(reader: e.a.a.h.v.o): AsPhoneVerificationRateLimit {
                val typename = reader.f(RESPONSE_FIELDS[0])!!
                val message = reader.f(RESPONSE_FIELDS[1])!!
                // ttl is declared as an integer field, so the value is read as Int; its unit is
                // not stated here.
                val ttl = reader.e(RESPONSE_FIELDS[2])!!
                return AsPhoneVerificationRateLimit(typename, message, ttl)
            }
        }
    }
}
