/*
 * Describes one GraphQL mutation that pays an invoice by id, giving the Apollo runtime the query
 * text, the variables and the code that turns the JSON reply into typed objects. The runtime calls
 * variables() and composeRequestBody() to send the request, then responseFieldMapper() to read the
 * reply from the top down. PayInvoiceChargeData reads the payInvoiceCharge object,
 * PayInvoiceCharge reads its __typename and then hands the same reader to Fragments, which parses
 * the PaymentIntentChargeFields fragment. Each marshaller() walks the same tree in the same order
 * to write the data back out, using the private companion descriptor arrays that reading uses.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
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
import no.talrebex.bysykkel.fragments.PaymentIntentChargeFields
import no.talrebex.bysykkel.type.CustomScalarType
import okio.ByteString
import kotlin.jvm.Transient

/**
 * Only invoiceId takes part in the generated equals, hashCode and copy, because the variables
 * object below is not a constructor property.
 */
data class PayInvoiceChargeMutation(val invoiceId: String) :
        GraphQLMutation<PayInvoiceChargeMutation.PayInvoiceChargeData, PayInvoiceChargeMutation.PayInvoiceChargeData, Operation.Variables> {
    /**
     * Marked transient so Java serialization skips this object; both of its methods read invoiceId
     * from the enclosing instance each time they run.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // The key has to match the $invoiceId name declared in QUERY_DOCUMENT, or the server would
        // not bind the value.
        override fun valueMap(): Map<String, Any> = LinkedHashMap<String, Any>().apply {
            this["invoiceId"] = this@PayInvoiceChargeMutation.invoiceId
        }
        // Written through the ID custom scalar, so the adapter for that type in the
        // ScalarTypeAdapters given to composeRequestBody decides its JSON form.
        override fun marshaller(): InputFieldMarshaller =
                InputFieldMarshaller.invoke { writer ->
                    writer.writeCustom("invoiceId", CustomScalarType.ID, this@PayInvoiceChargeMutation.invoiceId)
                }
    }

    override fun name(): OperationName = OPERATION_NAME

    override fun composeRequestBody(withNulls: Boolean, withFragments: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, withNulls, withFragments, scalarTypeAdapters)

    override fun responseFieldMapper(): ResponseFieldMapper<PayInvoiceChargeData> =
            ResponseFieldMapper.invoke { PayInvoiceChargeData.invoke(it) }

    override fun variables(): Operation.Variables = variables

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * No extra wrapping is done: callers get the parsed data object as is, including null.
     */
    override fun wrapData(data: PayInvoiceChargeData?): PayInvoiceChargeData? = data

    override fun operationId(): String = OPERATION_ID

    data class PayInvoiceChargeData(
            val payInvoiceCharge: PayInvoiceCharge
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], payInvoiceCharge.marshaller())
            }
        }

        override fun toString(): String = "Data(payInvoiceCharge=$payInvoiceCharge)"

        companion object {
            /**
             * The arguments map binds the field's invoiceId argument to the operation variable of
             * that name rather than to a literal; false marks the field as required and null means
             * no conditions.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forObject(
                            "payInvoiceCharge",
                            "payInvoiceCharge",
                            mapOf(
                                    "invoiceId" to
                                            mapOf("kind" to "Variable",
                                                    "variableName" to "invoiceId")),
                            false,
                            null))
            /**
             * readObject passes a reader positioned on payInvoiceCharge; the !! throws a
             * NullPointerException if the reply gives null for it, so a partial response fails
             * here rather than producing a half-built object.
             */
            fun invoke(reader: ResponseReader) = PayInvoiceChargeData(
                    reader.readObject<PayInvoiceCharge>(RESPONSE_FIELDS[0]) { reader -> PayInvoiceCharge.invoke(reader) }!!
            )
        }
    }

    data class PayInvoiceCharge(
            val __typename: String,
            val fragments: Fragments
    ) {
        /**
         * Writes __typename first and then lets the fragment write its own fields into the same
         * object, mirroring the read order.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null))
            /**
             * __typename must be present (!!); the same reader then goes to Fragments because the
             * fragment's fields sit beside __typename in one JSON object.
             */
            fun invoke(reader: ResponseReader) = PayInvoiceCharge(
                    reader.readString(RESPONSE_FIELDS[0])!!,
                    Fragments.invoke(reader)
            )
        }

        /**
         * The concrete shape of PaymentIntentChargeFields follows __typename through the inline
         * branches of the fragment in QUERY_DOCUMENT.
         */
        data class Fragments(
                val paymentIntentChargeFields: PaymentIntentChargeFields
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(paymentIntentChargeFields.marshaller())
                }
            }

            companion object {
                private val RESPONSE_FIELDS = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null))
                /**
                 * readFragment gives PaymentIntentChargeFields.map a reader on the current object;
                 * the !! fails if that yields null.
                 */
                fun invoke(reader: ResponseReader) = Fragments(
                        reader.readFragment<PaymentIntentChargeFields>(RESPONSE_FIELDS[0]) { reader -> PaymentIntentChargeFields.map(reader) }!!
                )
            }
        }
    }

    companion object {
        /**
         * Returned by operationId() so the runtime can identify this operation's document; keep it
         * in step with QUERY_DOCUMENT when the text changes.
         */
        const val OPERATION_ID: String =
                "ccb9f03976f094d7ddb794b7f6d82466a2e22f729acd2c2cf1dbee85b84455c1"
        /**
         * Minified once when the companion loads; it carries every nested fragment definition
         * because a GraphQL document must define each fragment it spreads, and \$ keeps Kotlin
         * from treating $invoiceId as a template.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "mutation PayInvoiceCharge(\$invoiceId: ID!) {\n" +
                "  payInvoiceCharge(invoiceId: \$invoiceId) {\n" +
                "    __typename\n" +
                "    ...paymentIntentChargeFields\n" +
                "  }\n" +
                "}\n" +
                "fragment paymentIntentChargeFields on PaymentIntentCharge {\n" +
                "  __typename\n" +
                "  ... on ChargeCompleted {\n" +
                "    __typename\n" +
                "  }\n" +
                "  ... on ChargeCompletedSubscription {\n" +
                "    subscription {\n" +
                "      __typename\n" +
                "      ... subscriptionFields\n" +
                "    }\n" +
                "  }\n" +
                "  ... on ConfirmationSessionStripe {\n" +
                "    redirectUrl\n" +
                "  }\n" +
                "  ... on PaymentIntentError {\n" +
                "    message\n" +
                "    errorCode\n" +
                "  }\n" +
                "}\n" +
                "fragment subscriptionFields on ProductSubscription {\n" +
                "  __typename\n" +
                "  id\n" +
                "  systemId\n" +
                "  state\n" +
                "  validFrom\n" +
                "  validTo\n" +
                "  product {\n" +
                "    __typename\n" +
                "    ...productFieldsPM\n" +
                "  }\n" +
                "}\n" +
                "fragment productFieldsPM on Product {\n" +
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
                "  connectionPriceMatrixes {\n" +
                "    __typename\n" +
                "    priceMatrix {\n" +
                "      __typename\n" +
                "      matrix {\n" +
                "        __typename\n" +
                "        type\n" +
                "        price\n" +
                "        quantity\n" +
                "        minutes\n" +
                "      }\n" +
                "      lastStepInfinite\n" +
                "    }\n" +
                "    vehicleCategory\n" +
                "  }\n" +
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
        /**
         * Returned by name(); it matches the operation name declared in QUERY_DOCUMENT.
         */
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "PayInvoiceCharge"
        }
    }
}
