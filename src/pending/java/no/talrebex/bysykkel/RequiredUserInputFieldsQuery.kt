package no.talrebex.bysykkel

import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.p
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import j.i_2

/**
 * Query with no variables. g() returns a fixed empty-variables value, and the result is passed
 * through f() unchanged.
 */
class RequiredUserInputFieldsQuery : p<RequiredUserInputFieldsQuery.Data, RequiredUserInputFieldsQuery.Data, n.c_2> {

    data class Data(val requiredUserInputFields: RequiredUserInputFields) : n.b_2 {
        companion object DataMapper {

            private val RESPONSE_FIELDS = arrayOf(
                    r.h("requiredUserInputFields", "requiredUserInputFields", null, false, null)
            )

            fun fromReader(reader: e.a.a.h.v.o): Data {
                // The !! turns a missing requiredUserInputFields into an exception. The field is
                // declared non-null (false) in RESPONSE_FIELDS.
                val requiredUserInputFields = reader.d(RESPONSE_FIELDS[0]) { reader ->
                    RequiredUserInputFields.RequiredUserInputFieldsMapper.fromReader(reader)
                }!!
                return Data(requiredUserInputFields)
            }
        }

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.c(RESPONSE_FIELDS[0], requiredUserInputFields.marshaller())
                }
            }
        }
    }

    data class RequiredUserInputFields(val __typename: String, val email: Boolean) {
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    writer.e(RESPONSE_FIELDS[1], email)
                }
            }
        }

        companion object RequiredUserInputFieldsMapper {

            /**
             * Order matters. The marshaller and fromReader refer to these fields by index, 0 for
             * __typename and 1 for email.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    r.i("__typename", "__typename", null, false, null),
                    r.a("email", "email", null, false, null)
            )

            fun fromReader(reader: e.a.a.h.v.o): RequiredUserInputFields {
                // Both fields are declared non-null, so a null from the reader throws here instead
                // of building a partial object.
                val typename = reader.f(RESPONSE_FIELDS[0])!!
                val email = reader.j(RESPONSE_FIELDS[1])!!
                return RequiredUserInputFields(typename, email)
            }
        }
    }

    override fun b(optimistic: Boolean, compact: Boolean, scalarTypeAdapters: t): i_2 {
        return h_2.a(this, optimistic, compact, scalarTypeAdapters)
    }

    override fun d(): m<Data> {
        return m.a { reader -> Data.fromReader(reader) }
    }

    override fun f(data: Data): Data {
        return data
    }

    override fun c(): String {
        return OPERATION_ID
    }

    override fun e(): String {
        return QUERY_DOCUMENT
    }

    override fun g(): n.c_2 {
        return n.b_4
    }

    override fun a(): o {
        return OPERATION_NAME
    }

    companion object {
        /**
         * Identifies QUERY_DOCUMENT. The two must be updated together.
         */
        const val OPERATION_ID: String = "dab5718e4c052d9723a6609da7f10eb83c9a765200269556a8674463d3b781a3"
        val QUERY_DOCUMENT: String = k_2.a(
                "query RequiredUserInputFields {\n" + "  requiredUserInputFields {\n" + "    __typename\n" + "    email\n" + "  }\n" + "}")
        val OPERATION_NAME: o = object : o {
            override fun a(): String {
                return "RequiredUserInputFields"
            }
        }
    }

}
