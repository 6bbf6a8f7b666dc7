/*
 * Describes a GraphQL mutation that pays for an order and maps the server's response to typed
 * Kotlin objects. The mutation object gives the client its id, minified query text, name and
 * variables. When a response arrives, responseFieldMapper builds Data, which reads the
 * payOrderCharge object: its __typename first, then its fragment fields into
 * PaymentIntentChargeFields. Each data class also has a marshaller that writes the object back
 * using the same companion FIELDS entries the reader uses.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import kotlin.jvm.Transient
import no.talrebex.bysykkel.fragments.PaymentIntentChargeFields
import no.talrebex.bysykkel.type.CustomScalarType
import okio.ByteString

/**
 * orderId maps to the query's required ID! variable, and autoRenewProduct to its nullable Boolean.
 * Input lets a caller tell a left-out value apart from an explicit null.
 */
data class PayOrderChargeMutation(val orderId: String, val autoRenewProduct: Input<Boolean>) :
    GraphQLMutation<PayOrderChargeMutation.Data, PayOrderChargeMutation.Data, Operation.Variables> {
    override fun operationId(): String {
        return OPERATION_ID
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    /**
     * The wrapped type and the data type are both Data here, so the response is passed through
     * unchanged.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper.invoke { responseReader ->
            Data(responseReader)
        }
    }

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        // Apollo's composer decides from the two flags whether the body carries the query text,
        // OPERATION_ID or both, and uses scalarTypeAdapters to encode custom scalars such as ID.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["orderId"] = orderId
            // An undefined Input leaves the key out, so Input.absent() gives a map holding only
            // orderId. A defined Input holding null still adds the autoRenewProduct entry with a
            // null value.
            if (autoRenewProduct.defined) {
                result["autoRenewProduct"] = this@PayOrderChargeMutation.autoRenewProduct.value
            }
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            // orderId is written as the ID custom scalar, so the registered adapters choose its
            // wire form. The Boolean follows the same defined rule as valueMap, so the sent
            // variables and valueMap always agree.
            return InputFieldMarshaller.invoke { writer ->
                writer.writeCustom("orderId", CustomScalarType.ID, orderId)
                if (this@PayOrderChargeMutation.autoRenewProduct.defined) {
                    writer.writeBoolean("autoRenewProduct", this@PayOrderChargeMutation.autoRenewProduct.value)
                }
            }
        }
    }

    data class Data(val payOrderCharge: PayOrderCharge) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeObject(Data.FIELDS[0], payOrderCharge.marshaller())
            }
        }

        companion object {
            /**
             * The arguments map binds the field's orderId and autoRenewProduct arguments to the
             * operation variables of the same names, which are resolved when the response is read.
             */
            private val FIELDS = arrayOf(
                ResponseField.forObject(
                    "payOrderCharge",
                    "payOrderCharge",
                    mapOf("orderId" to mapOf("kind" to "Variable", "variableName" to "orderId"), "autoRenewProduct" to mapOf("kind" to "Variable", "variableName" to "autoRenewProduct")),
                    false,
                    null
                )
            )

            /**
             * The field is declared non-optional, and the !! turns a null payOrderCharge into an
             * exception rather than a Data holding no charge.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return Data(
                    payOrderCharge = reader.readObject<PayOrderCharge>(FIELDS[0]) { reader ->
                        PayOrderCharge(reader)
                    }!!
                )
            }
        }
    }

    data class PayOrderCharge(val __typename: String, val fragments: Fragments) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(PayOrderCharge.FIELDS[0], __typename)
                // Fragment fields are written into the same writer right after __typename, which
                // gives the flat shape that PayOrderCharge.invoke reads back.
                this@PayOrderCharge.fragments.marshaller().marshal(writer)
            }
        }

        override fun toString(): String {
            return "PayOrderCharge(__typename=$__typename, fragments=$fragments)"
        }

        data class Fragments(val paymentIntentChargeFields: PaymentIntentChargeFields) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(paymentIntentChargeFields.marshaller())
                }
            }

            companion object {
                private val FIELDS = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(
                        paymentIntentChargeFields = reader.readFragment<PaymentIntentChargeFields>(FIELDS[0]) { reader -> PaymentIntentChargeFields.map(reader) }!!
                    )
                }
            }
        }

        companion object {
            private val FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): PayOrderCharge {
                // __typename is read first. Fragments then reads from this same reader at the same
                // object level, so both draw on one response object.
                val __typename = reader.readString(PayOrderCharge.FIELDS[0])!!
                val fragments = PayOrderCharge.Fragments(reader)
                return PayOrderCharge(__typename, fragments)
            }
        }
    }

    companion object {
        /**
         * Identifies this exact query text to servers that store persisted queries, so it has to
         * change whenever QUERY_DOCUMENT changes.
         */
        const val OPERATION_ID: String =
            "2f3b2d6d7824d43bb9893b10f81e06a071509c7e9c52799a3c37922998811c70"
        /**
         * Minified once, when the companion is initialised. The ${'$'} escapes put literal dollar
         * signs for the GraphQL variables into the Kotlin string. The text includes every nested
         * fragment the response parsing relies on.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "mutation PayOrderCharge(${'$'}orderId: ID!, ${'$'}autoRenewProduct: Boolean) {\n  payOrderCharge(orderId: ${'$'}orderId, autoRenewProduct: ${'$'}autoRenewProduct) {\n    __typename\n    ...paymentIntentChargeFields\n  }\n}\nfragment paymentIntentChargeFields on PaymentIntentCharge {\n  __typename\n  ... on ChargeCompleted {\n    __typename\n  }\n  ... on ChargeCompletedSubscription {\n    subscription {\n      __typename\n      ... subscriptionFields\n    }\n  }\n  ... on ConfirmationSessionStripe {\n    redirectUrl\n  }\n  ... on PaymentIntentError {\n    message\n    errorCode\n  }\n}\nfragment subscriptionFields on ProductSubscription {\n  __typename\n  id\n  systemId\n  state\n  validFrom\n  validTo\n  product {\n    __typename\n    ...productFieldsPM\n  }\n}\nfragment productFieldsPM on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  connectionPriceMatrixes {\n    __typename\n    priceMatrix {\n      __typename\n      matrix {\n        __typename\n        type\n        price\n        quantity\n        minutes\n      }\n      lastStepInfinite\n    }\n    vehicleCategory\n  }\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}"
        )
        /**
         * Must equal the operation name declared in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "PayOrderCharge"
            }
        }
    }
}
