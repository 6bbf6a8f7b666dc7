/*
 * Models the UpdateProductRenewal GraphQL mutation, which takes a product id and an enabled flag,
 * and maps its response into typed objects. On the request side, variables() supplies a value map
 * and an InputFieldsWriter. composeRequestBody then hands the operation, its fixed id and the
 * minified QUERY_DOCUMENT to OperationRequestBodyComposer. On the response side, ResponseMapper
 * calls Data.parse, which reads the updateProductRenewal object through
 * UpdateProductRenewalReader. That object holds a __typename and one fragment slot for User and
 * one for UpdateProductRenewalError. Each parse reads fields by index from its class's
 * RESPONSE_FIELDS, and each marshaller writes them back by the same indexes, so the arrays, parse
 * and marshal must be edited together.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import no.talrebex.bysykkel.fragments.ProductRenewalFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.SubscriptionError
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

/**
 * Equality, hashCode and copy cover only productId and isEnabled, because the variables property
 * is declared in the body rather than in the constructor.
 */
data class UpdateProductRenewalMutation(val productId: String, val isEnabled: Boolean) : GraphQLMutation<UpdateProductRenewalMutation.Data, UpdateProductRenewalMutation.Data, Operation.Variables> {

    override fun name(): OperationName {
        return OPERATION_DEF
    }

    /**
     * Fixed identifier forwarded by OperationRequestBodyComposer; nothing here derives it from
     * QUERY_DOCUMENT, so editing the document does not change it.
     */
    override fun operationId(): String {
        return "1ead8ee33d873d8ef1161de358cc8818a713c6ed651f9d1ea84c0d37be6b6f51"
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    /**
     * Data is used as both the raw and the wrapped type parameter, so the parsed value is returned
     * unchanged.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseMapper()
    }

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return InputFieldsWriter(this@UpdateProductRenewalMutation)
        }

        // Builds a fresh map on each call, keyed by the $-variable names in QUERY_DOCUMENT; for
        // example, productId "42" and isEnabled true give {productId=42, isEnabled=true}.
        override fun valueMap(): Map<String, Any> {
            val valueMap: MutableMap<String, Any> = mutableMapOf()
            valueMap.put("productId", productId)
            valueMap.put("isEnabled", isEnabled)
            return valueMap
        }
    }

    /**
     * The autoPersist and withQueryDocument flags are passed to the composer unchanged, together
     * with this operation's id, document and variables.
     */
    override fun composeRequestBody(autoPersist: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersist, withQueryDocument, scalarTypeAdapters)
    }

    class ResponseMapper : ResponseFieldMapper<Data> {
        override fun map(reader: ResponseReader): Data {
            return UpdateProductRenewalMutation.Data.parse(reader)
        }
    }

    /**
     * Writes the mutation's two variables into the request body, using the same names as valueMap
     * and the document.
     */
    class InputFieldsWriter(val mutation: UpdateProductRenewalMutation) : f_2 {

        override fun marshal(writer: InputFieldWriter) {
            val productId: String = mutation.productId

            val isEnabled: Boolean = mutation.isEnabled

            // productId goes through the ID custom scalar, so its encoding depends on the
            // ScalarTypeAdapters given to composeRequestBody; isEnabled is a plain boolean.
            writer.writeCustom("productId", CustomScalarType.ID, productId)
            writer.writeBoolean("isEnabled", isEnabled)
        }
    }

    /**
     * Result of the mutation: a User or an UpdateProductRenewalError, told apart by __typename.
     * The fragment slot whose type condition does not match is expected to stay null.
     */
    data class UpdateProductRenewal(val __typename: String, val asUser: AsUser?, val asUpdateProductRenewalError: AsUpdateProductRenewalError?) {

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], this@UpdateProductRenewal.__typename)
                    // A null slot is passed to writeFragment as null, so only the variant that was
                    // parsed is written back.
                    writer.writeFragment(this@UpdateProductRenewal.asUser?.marshaller())
                    writer.writeFragment(this@UpdateProductRenewal.asUpdateProductRenewalError?.marshaller())
                }
            }
        }

        companion object {
            /**
             * Index 0 is the typename string, index 1 is the User condition and index 2 is the
             * error condition. Both fragments use the __typename key because inline fragments add
             * fields at the same object level.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("User")))),
                    ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("UpdateProductRenewalError")))))

            fun parse(reader: ResponseReader): UpdateProductRenewal {
                // A missing __typename throws NullPointerException here, because the field is
                // declared non-null.
                val typename: String = reader.readString(RESPONSE_FIELDS[0])!!

                // Filled only when __typename satisfies the User condition; otherwise null, and
                // likewise for the error slot below.
                val asUser: AsUser? = reader.readFragment(RESPONSE_FIELDS[1], AsUserReader)

                val asUpdateProductRenewalError: AsUpdateProductRenewalError? = reader.readFragment(RESPONSE_FIELDS[2], AsUpdateProductRenewalErrorReader)

                return UpdateProductRenewal(typename, asUser, asUpdateProductRenewalError)
            }
        }
    }

    /**
     * Error variant carrying a SubscriptionError code and a message; all three fields are non-null
     * and read by position from RESPONSE_FIELDS.
     */
    data class AsUpdateProductRenewalError(val __typename: String, val errorCode: SubscriptionError, val message: String) {

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], this@AsUpdateProductRenewalError.__typename)
                    // Writes the enum as its rawValue string, the form that parse passes to
                    // fromRawValue.
                    writer.writeString(RESPONSE_FIELDS[1], this@AsUpdateProductRenewalError.errorCode.rawValue)
                    writer.writeString(RESPONSE_FIELDS[2], this@AsUpdateProductRenewalError.message)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forEnum("errorCode", "errorCode", null, false, null),
                    ResponseField.forString("message", "message", null, false, null))

            fun parse(reader: ResponseReader): AsUpdateProductRenewalError {
                val typename: String = reader.readString(RESPONSE_FIELDS[0])!!

                // The enum arrives as a string and is converted with fromRawValue; a missing value
                // throws before that conversion.
                val errorCode: SubscriptionError = SubscriptionError.fromRawValue(reader.readString(RESPONSE_FIELDS[1])!!)

                val message: String = reader.readString(RESPONSE_FIELDS[2])!!

                return AsUpdateProductRenewalError(typename, errorCode, message)
            }
        }
    }

    /**
     * User variant; its data comes from the productRenewalFields fragment wrapped in Fragments,
     * not from fields of its own.
     */
    data class AsUser(val __typename: String, val fragments: Fragments) {

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], this@AsUser.__typename)
                    // Fragments writes into the same writer with no nested object, which mirrors
                    // how parse reads Fragments from the same reader.
                    this@AsUser.fragments.marshaller().marshal(writer)
                }
            }
        }

        data class Fragments(val productRenewalFields: ProductRenewalFields) {

            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        writer.writeFragment(this@Fragments.productRenewalFields.marshaller())
                    }
                }
            }

            companion object {
                /**
                 * This fragment field has no type condition, because AsUser is only reached once
                 * the User condition has matched.
                 */
                private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                fun parse(reader: ResponseReader): Fragments {
                    // Declared non-null: the !! throws if the reader returns no fragment.
                    val productRenewalFields: ProductRenewalFields = reader.readFragment(RESPONSE_FIELDS[0], ProductRenewalFieldsReader)!!

                    return Fragments(productRenewalFields)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null))

            /**
             * The reader is shared, so Fragments.parse reads from the same response object as the
             * typename.
             */
            fun parse(reader: ResponseReader): AsUser {
                val typename: String = reader.readString(RESPONSE_FIELDS[0])!!

                val fragments = Fragments.parse(reader)

                return AsUser(typename, fragments)
            }
        }
    }

    /**
     * Root of the response; the mutation's single field, updateProductRenewal, is required.
     */
    data class Data(val updateProductRenewal: UpdateProductRenewal) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeObject(RESPONSE_FIELDS[0], this@Data.updateProductRenewal.marshaller())
                }
            }
        }

        companion object {
            /**
             * The arguments refer to the operation variables by name rather than by value, so the
             * keys productId and isEnabled must match valueMap and the document.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(
                    ResponseField.forObject("updateProductRenewal", "updateProductRenewal", mapOf("productId" to mapOf("kind" to "Variable", "variableName" to "productId"), "isEnabled" to mapOf("kind" to "Variable", "variableName" to "isEnabled")), false, null))

            fun parse(reader: ResponseReader): Data {
                // A null or missing updateProductRenewal throws here, so a Data instance always
                // holds a result.
                val updateProductRenewal: UpdateProductRenewal = reader.readObject(RESPONSE_FIELDS[0], UpdateProductRenewalReader)!!

                return Data(updateProductRenewal)
            }
        }
    }

    companion object {
        /**
         * Returns the same name as the mutation keyword line in QUERY_DOCUMENT.
         */
        private val OPERATION_DEF: o = object : o {
            override fun name(): String {
                return "UpdateProductRenewal"
            }
        }

        /**
         * The text is minified once when the class loads, and the $ signs are escaped from Kotlin
         * templates. The nested fragments productFields and partnerFields are defined in the same
         * document because GraphQL requires every fragment it spreads to be defined there.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation UpdateProductRenewal(\$productId: ID!, \$isEnabled: Boolean!) {\n" +
                "  updateProductRenewal(productId: \$productId, isEnabled: \$isEnabled) {\n" +
                "    __typename\n" +
                "    ... on User {\n" +
                "      ...productRenewalFields\n" +
                "    }\n" +
                "    ... on UpdateProductRenewalError {\n" +
                "      errorCode\n" +
                "      message\n" +
                "    }\n" +
                "  }\n" +
                "}\n" +
                "fragment productRenewalFields on User {\n" +
                "  __typename\n" +
                "  productRenewals {\n" +
                "    __typename\n" +
                "    ... on ProductRenewalPending {\n" +
                "      product {\n" +
                "        __typename\n" +
                "        ...productFields\n" +
                "      }\n" +
                "    }\n" +
                "    ... on ProductRenewalScheduled {\n" +
                "      product {\n" +
                "        __typename\n" +
                "        ...productFields\n" +
                "      }\n" +
                "      scheduledAt\n" +
                "    }\n" +
                "    ... on ProductRenewalFailed {\n" +
                "      product {\n" +
                "        __typename\n" +
                "        ...productFields\n" +
                "      }\n" +
                "    }\n" +
                "  }\n" +
                "}\n" +
                "fragment productFields on Product {\n" +
                "  __typename\n" +
                "  id\n" +
                "  name\n" +
                "  descriptionText\n" +
                "  price\n" +
                "  validFrom\n" +
                "  validTo\n" +
                "  durationMethod\n" +
                "  durationMins\n" +
                "  purchasable\n" +
                "  renewOptMethod\n" +
                "  partners {\n" +
                "    __typename\n" +
                "    ...partnerFields\n" +
                "  }\n" +
                "}\n" +
                "fragment partnerFields on Partner {\n" +
                "  __typename\n" +
                "  id\n" +
                "  name\n" +
                "}")
    }
}
