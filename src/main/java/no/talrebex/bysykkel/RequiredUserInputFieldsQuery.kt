/*
 * Describes a GraphQL query without variables that asks the server which user input fields are
 * required and gets back a typename and an email flag. Parsing runs from responseFieldMapper into
 * Data.fromReader and then into RequiredUserInputFields.fromReader, each step reading the fields
 * listed in its RESPONSE_FIELDS array. The marshallers walk the same arrays in the other direction
 * to write a Data back out. The companion object holds the minified query text, the operation id
 * and the operation name that the overridden methods return.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import okio.ByteString
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o

class RequiredUserInputFieldsQuery : GraphQLQuery<RequiredUserInputFieldsQuery.Data, RequiredUserInputFieldsQuery.Data, Operation.Variables> {

    data class Data(val requiredUserInputFields: RequiredUserInputFields) : Operation.Data {
        companion object DataMapper {

            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forObject("requiredUserInputFields", "requiredUserInputFields", null, false, null)
            )

            /**
             * The readObject callback gets a nested reader positioned inside the
             * requiredUserInputFields object, and the !! turns a null object into a
             * NullPointerException instead of a Data.
             */
            fun fromReader(reader: ResponseReader): Data {
                val requiredUserInputFields = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
                    RequiredUserInputFields.RequiredUserInputFieldsMapper.fromReader(reader)
                }!!
                return Data(requiredUserInputFields)
            }
        }

        /**
         * Writes through the same RESPONSE_FIELDS entry that fromReader reads, so a Data written
         * here can be read back by fromReader.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeObject(RESPONSE_FIELDS[0], requiredUserInputFields.marshaller())
                }
            }
        }
    }

    data class RequiredUserInputFields(val __typename: String, val email: Boolean) {
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeBoolean(RESPONSE_FIELDS[1], email)
                }
            }
        }

        companion object RequiredUserInputFieldsMapper {

            /**
             * The indices 0 and 1 are used by both fromReader and marshaller, so reordering this
             * array means changing both.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forBoolean("email", "email", null, false, null)
            )

            fun fromReader(reader: ResponseReader): RequiredUserInputFields {
                // Both fields are declared non-optional, and the !! makes a missing or null value
                // throw rather than build a partial object.
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                val email = reader.readBoolean(RESPONSE_FIELDS[1])!!
                return RequiredUserInputFields(typename, email)
            }
        }
    }

    override fun composeRequestBody(optimistic: Boolean, compact: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, optimistic, compact, scalarTypeAdapters)
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper.invoke { reader -> Data.fromReader(reader) }
    }

    /**
     * Data is both the response type and the wrapped type, so nothing needs converting.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun operationId(): String {
        return OPERATION_ID
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    /**
     * The query text declares no variables, so the shared empty instance is returned.
     */
    override fun variables(): Operation.Variables {
        return Operation.EMPTY_VARIABLES
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    companion object {
        const val OPERATION_ID: String = "dab5718e4c052d9723a6609da7f10eb83c9a765200269556a8674463d3b781a3"
        /**
         * The field names here must match the ones read in the RESPONSE_FIELDS arrays, or parsing
         * will not find them.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query RequiredUserInputFields {\n" + "  requiredUserInputFields {\n" + "    __typename\n" + "    email\n" + "  }\n" + "}")
        val OPERATION_NAME: o = object : o {
            override fun name(): String {
                return "RequiredUserInputFields"
            }
        }
    }

}
