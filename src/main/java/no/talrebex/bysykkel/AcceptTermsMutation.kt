/*
 * Defines a GraphQL mutation with no variables whose reply holds one required ISO date-time field,
 * acceptTermsOfUse. Apollo builds the request from the minified MUTATION_DOCUMENT, the fixed
 * operation id and the empty variables. The reply goes through AcceptTermsResponseMapper into
 * AcceptTermsData's companion invoke. AcceptTermsData can write itself back through the same
 * FIELDS descriptor, so reading and writing agree on field name and scalar type.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import no.talrebex.bysykkel.type.CustomScalarType
import java.util.Date
import com.apollographql.apollo.api.OperationName as o

class AcceptTermsMutation : GraphQLMutation<AcceptTermsMutation.AcceptTermsData, AcceptTermsMutation.AcceptTermsData, Operation.Variables> {

    /**
     * Identifier used when composeRequestBody is asked for persisted queries; keep it paired with
     * MUTATION_DOCUMENT.
     */
    override fun operationId(): String = "7bcab3fc32b2ec77c8c31050b3ef978556035414b90605a66a3e9cf85eb3ccf2"

    override fun queryDocument(): String = MUTATION_DOCUMENT

    override fun wrapData(data: AcceptTermsData?): AcceptTermsData? = data

    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

    override fun responseFieldMapper(): ResponseFieldMapper<AcceptTermsData> {
        return AcceptTermsResponseMapper()
    }

    /**
     * Apollo's composer reads document, id, name and variables from this object, and the two flags
     * decide whether the id extension and the document text go into the body.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun name(): OperationName = OPERATION_NAME

    /**
     * acceptTermsOfUse is non-null, so a reply without the field fails in invoke instead of
     * producing an object.
     */
    class AcceptTermsData(val acceptTermsOfUse: Date) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // Goes through the ISODATETIME custom field, so the scalar adapter registered
                    // for that type turns the Date back into its wire form.
                    writer.writeCustom(
                            AcceptTermsData.FIELDS[0] as ResponseField.CustomTypeField,
                            acceptTermsOfUse)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AcceptTermsData) return false

            if (acceptTermsOfUse != other.acceptTermsOfUse) return false

            return true
        }

        override fun hashCode(): Int {
            return acceptTermsOfUse.hashCode()
        }

        override fun toString(): String {
            return "Data(acceptTermsOfUse=${acceptTermsOfUse})"
        }

        companion object {
            /**
             * Shared by invoke and marshaller: response and field name are both acceptTermsOfUse,
             * there are no arguments, it is not optional, and it is typed as the ISODATETIME
             * custom scalar.
             */
            private val FIELDS = arrayOf(ResponseField.forCustomType(
                "acceptTermsOfUse",
                "acceptTermsOfUse",
                null,
                false,
                CustomScalarType.ISODATETIME,
                null))

            /**
             * The !! turns a missing or null value into a NullPointerException rather than a null
             * date.
             */
            operator fun invoke(reader: ResponseReader): AcceptTermsData {
                return AcceptTermsData(
                        acceptTermsOfUse = reader.readCustomType<Date>(AcceptTermsData.FIELDS[0] as ResponseField.CustomTypeField)!!)
            }
        }

    }

    companion object {

        private val OPERATION_NAME: o = object : o {
            override fun name(): String = "acceptTerms"
        }

        /**
         * Minified once when the companion loads and shared by every instance; whitespace is
         * collapsed while the single-field mutation stays the same.
         */
        private val MUTATION_DOCUMENT: String = QueryDocumentMinifier.minify(
            "mutation acceptTerms {\n" +
                "  acceptTermsOfUse\n" +
                "}")
    }

    private class AcceptTermsResponseMapper : ResponseFieldMapper<AcceptTermsData> {
        override fun map(reader: ResponseReader): AcceptTermsData {
            return AcceptTermsData(reader)
        }
    }
}
