/*
 * Defines a GraphQL mutation that sends one CreatePhoneVerificationInput and reads back one of
 * three result shapes: a verification with sid and recipient, an error with a code and message, or
 * a rate-limit notice with a message and ttl. The mutation object supplies the minified query
 * text, the operation name and a variables object that writes the input under the key "input", and
 * composeRequestBody passes all of this to Apollo's request composer. On a response, Data.map
 * reads the createPhoneVerification object, which reads __typename and then each of the three
 * type-conditioned fragments. Each nested class pairs a RESPONSE_FIELDS table with a map reader
 * and a marshaller that writes the same fields back, and both index that table by position, so the
 * table order must not change without updating both.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import no.talrebex.bysykkel.type.CreatePhoneVerificationInput
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.PhoneVerificationError
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

/**
 * Holds the single input value, and the variables object below captures it, so equal inputs give
 * equal operations and the same request variables.
 */
data class CreatePhoneVerificationMutation(
    val input: CreatePhoneVerificationInput
) : GraphQLMutation<CreatePhoneVerificationMutation.Data, CreatePhoneVerificationMutation.Data, Operation.Variables> {

    override fun operationId(): String = "51106e1abbb8a759086a78e921e0c8e1e65c8ddd78f2159742b80b1a562d4e9f"
    override fun queryDocument(): String = OPERATION_DOCUMENT
    override fun name(): OperationName = OPERATION_NAME
    /**
     * Returns the private variables field declared below, which is built when the object is
     * constructed, so it is ready before any call.
     */
    override fun variables(): Operation.Variables = variables
    /**
     * The parsed Data needs no wrapping, so it is returned as is, including null.
     */
    override fun wrapData(data: Data?): Data? = data
    /**
     * The composer builds the request body from this object's operationId, queryDocument, name and
     * variables, and the two flags choose whether the identifier, the query text or both are sent.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    /**
     * Each call creates a new mapper that holds no state and hands the reader straight to
     * Data.map.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = Data.map(responseReader)
    }

    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                // The key "input" must match the $input variable declared in OPERATION_DOCUMENT,
                // and the input object writes its own fields through its marshaller.
                writer.writeObject("input", input.marshaller())
            }
        }
        // Gives the same value as a map under the same key as the marshaller, and builds a new map
        // on every call.
        override fun valueMap(): MutableMap<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["input"] = input
            return result
        }
    }

    companion object {
        /**
         * Minified once when the companion loads; the three inline fragments match the three As*
         * classes, and each field selected there must appear in the matching RESPONSE_FIELDS
         * table. The \$ escapes stop Kotlin from reading $input as a string template.
         */
        private val OPERATION_DOCUMENT: String =
            QueryDocumentMinifier.minify("mutation CreatePhoneVerification(\$input: CreatePhoneVerificationInput!) {\n  createPhoneVerification(input: \$input) {\n    __typename\n    ... on PhoneVerification {\n      sid\n      to\n    }\n    ... on PhoneVerificationError {\n      errorCode\n      message\n    }\n    ... on PhoneVerificationRateLimit {\n      message\n      ttl\n    }\n  }\n}")
        /**
         * o is the alias for OperationName, and the returned name matches the operation name
         * written in the document.
         */
        private val OPERATION_NAME: o = object : o {
            override fun name(): String {
                return "CreatePhoneVerification"
            }
        }
    }

    data class Data(
        val createPhoneVerification: CreatePhoneVerification
    ) : Operation.Data {

        /**
         * Writes the single root field through the nested object's own marshaller, mirroring
         * Data.map.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeObject(RESPONSE_FIELDS[0], createPhoneVerification.marshaller())
                }
            }
        }

        companion object {
            /**
             * The argument map tells Apollo that the input argument takes its value from the
             * operation variable named input rather than from a literal, and false marks the field
             * as non-optional.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forObject(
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

            fun map(reader: ResponseReader): Data {
                // The !! throws if the server sends null for this field, so a Data is never built
                // without a result.
                val createPhoneVerification = reader.readObject(RESPONSE_FIELDS[0]) { CreatePhoneVerification.map(it) }!!
                return Data(createPhoneVerification)
            }
        }
    }

    /**
     * __typename holds the concrete result type, and the As* fields are filled from the fragments
     * whose type condition matches it.
     */
    data class CreatePhoneVerification(
        val __typename: String,
        val asPhoneVerification: AsPhoneVerification?,
        val asPhoneVerificationError: AsPhoneVerificationError?,
        val asPhoneVerificationRateLimit: AsPhoneVerificationRateLimit?
    ) {

        /**
         * Any variant that was not read is null here, so writeFragment is passed null for it.
         */
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeFragment(asPhoneVerification?.marshaller())
                writer.writeFragment(asPhoneVerificationError?.marshaller())
                writer.writeFragment(asPhoneVerificationRateLimit?.marshaller())
            }
        }

        companion object {
            // The last three entries select one fragment per possible result type
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forFragment(
                    "__typename",
                    "__typename",
                    listOf(
                        ResponseField.Condition.typeCondition(arrayOf("PhoneVerification"))
                    )
                ),
                ResponseField.forFragment(
                    "__typename",
                    "__typename",
                    listOf(
                        ResponseField.Condition.typeCondition(arrayOf("PhoneVerificationError"))
                    )
                ),
                ResponseField.forFragment(
                    "__typename",
                    "__typename",
                    listOf(
                        ResponseField.Condition.typeCondition(arrayOf("PhoneVerificationRateLimit"))
                    )
                )
            )

            fun map(reader: ResponseReader): CreatePhoneVerification {
                // __typename is read first and is required; a missing value throws before any
                // fragment is read.
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                // For example, with __typename "PhoneVerificationRateLimit" only the fourth table
                // entry's condition matches, so asPhoneVerification and asPhoneVerificationError
                // come back null and asPhoneVerificationRateLimit holds message and ttl.
                val asPhoneVerification =
                    reader.readFragment(RESPONSE_FIELDS[1]) { AsPhoneVerification.map(it) }
                val asPhoneVerificationError =
                    reader.readFragment(RESPONSE_FIELDS[2]) { AsPhoneVerificationError.map(it) }
                val asPhoneVerificationRateLimit =
                    reader.readFragment(RESPONSE_FIELDS[3]) { AsPhoneVerificationRateLimit.map(it) }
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

        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // sid is declared with the ID custom scalar, so it goes through the custom-type
                // writer and the scalar adapters instead of writeString; the cast is needed
                // because the table is typed as the base ResponseField.
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, sid)
                writer.writeString(RESPONSE_FIELDS[2], to)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forCustomType(
                    "sid",
                    "sid",
                    null,
                    false,
                    CustomScalarType.ID,
                    null
                ),
                ResponseField.forString(
                    "to",
                    "to",
                    null,
                    false,
                    null
                )
            )

            fun map(reader: ResponseReader): AsPhoneVerification {
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                // readCustomType decodes sid using the adapter for CustomScalarType.ID, and the
                // String type argument fixes the type this class stores.
                val sid = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
                val to = reader.readString(RESPONSE_FIELDS[2])!!
                return AsPhoneVerification(typename, sid, to)
            }
        }
    }

    data class AsPhoneVerificationError(
        val __typename: String,
        val errorCode: PhoneVerificationError,
        val message: String
    ) {

        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The enum is written as its raw string, the same form that map converts back with
                // fromRawValue.
                writer.writeString(RESPONSE_FIELDS[1], errorCode.rawValue)
                writer.writeString(RESPONSE_FIELDS[2], message)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forEnum(
                    "errorCode",
                    "errorCode",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "message",
                    "message",
                    null,
                    false,
                    null
                )
            )

            fun map(reader: ResponseReader): AsPhoneVerificationError {
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Reads errorCode as a plain string and converts it with fromRawValue, the reverse
                // of rawValue in the marshaller; the !! throws on a missing code.
                val errorCode =
                    PhoneVerificationError.fromRawValue(reader.readString(RESPONSE_FIELDS[1])!!)
                val message = reader.readString(RESPONSE_FIELDS[2])!!
                return AsPhoneVerificationError(typename, errorCode, message)
            }
        }
    }

    data class AsPhoneVerificationRateLimit(
        val __typename: String,
        val message: String,
        val ttl: Int
    ) {

        /**
         * Writes the fields in table order, with ttl through writeInt to match its forInt entry.
         */
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeString(RESPONSE_FIELDS[1], message)
                writer.writeInt(RESPONSE_FIELDS[2], ttl)
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "message",
                    "message",
                    null,
                    false,
                    null
                ),
                ResponseField.forInt(
                    "ttl",
                    "ttl",
                    null,
                    false,
                    null
                )
            )

            fun map(reader: ResponseReader): AsPhoneVerificationRateLimit {
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                val message = reader.readString(RESPONSE_FIELDS[1])!!
                // ttl is a non-null Int, so a missing or null value throws here instead of
                // becoming a default.
                val ttl = reader.readInt(RESPONSE_FIELDS[2])!!
                return AsPhoneVerificationRateLimit(typename, message, ttl)
            }
        }
    }
}
