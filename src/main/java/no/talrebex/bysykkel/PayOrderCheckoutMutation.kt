/*
 * Describes one GraphQL mutation that pays an order by id, with an optional auto-renew flag, and
 * turns the server's answer into typed Kotlin objects. On the way out, the variables object
 * exposes the two inputs, and composeRequestBody hands the whole operation, including the minified
 * query document and operation id, to Apollo's request body composer. On the way in,
 * responseFieldMapper supplies a DataFieldMapper, which calls Data.map. Data.map reads the
 * payOrderCheckout object through PayOrderCheckout.map, which reads __typename and then tries each
 * of two type-conditioned fragments. Each nested type also has a marshaller that writes itself
 * back in the same order as its RESPONSE_FIELDS array, so the reading code, the writing code and
 * those arrays must be kept in step.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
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
import okio.ByteString

/**
 * orderId is required, while autoRenewProduct is an Apollo Input that can be left unset as well as
 * given a value. Data appears twice in the supertype because wrapData hands the parsed data back
 * unchanged.
 */
data class PayOrderCheckoutMutation(
    val orderId: String,
    val autoRenewProduct: Input<Boolean>
) : GraphQLMutation<PayOrderCheckoutMutation.Data,
        PayOrderCheckoutMutation.Data,
        Operation.Variables> {
    /**
     * Built once per instance and marked transient, so it is left out of Java serialization; it
     * reads this mutation's constructor values.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            // Each call builds a new marshaller bound to this mutation instance.
            return VariablesMarshaller(this@PayOrderCheckoutMutation)
        }

        // Example: a mutation built with orderId "42" and Input.absent() yields only orderId=42.
        // Built with Input.fromNullable(null), it also yields autoRenewProduct=null, because the
        // input counts as defined.
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["orderId"] = orderId
            // The optional input is only included when it was explicitly set
            if (autoRenewProduct.defined) {
                result["autoRenewProduct"] = autoRenewProduct.value
            }
            return result
        }
    }

    /**
     * Returns the shared name object, whose name() is PayOrderCheckout.
     */
    override fun name(): OperationName {
        return OPERATION
    }

    override fun operationId(): String {
        return OPERATION_ID
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    /**
     * No conversion happens here: the parsed Data passes through as the wrapped type, and null
     * stays null.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    /**
     * Both flags go straight to Apollo's composer, which uses them to decide whether the query
     * text and the persisted-query hash go into the body.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        return OperationRequestBodyComposer.compose(
            this,
            autoPersistQueries,
            withQueryDocument,
            scalarTypeAdapters
        )
    }

    /**
     * Returns the same object for a given mutation instance, so its valueMap always reflects the
     * constructor values.
     */
    override fun variables(): Operation.Variables {
        return variables
    }


    /**
     * Returns a fresh mapper on each call; the mapper holds no state and only forwards to
     * Data.map.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return DataFieldMapper()
    }


    data class Data(
        val payOrderCheckout: PayOrderCheckout
    ) : Operation.Data {
        /**
         * Writes the single payOrderCheckout field through the nested object's own marshaller,
         * mirroring what map reads.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke {
                writer ->
                    writer.writeObject(
                        Data.RESPONSE_FIELDS[0],
                        payOrderCheckout.marshaller()
                    )
            }
        }

        companion object {
            /**
             * Declares payOrderCheckout as a non-optional object field. Its arguments are
             * references to the orderId and autoRenewProduct variables rather than literal values,
             * and map and marshaller both address it by index 0.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject(
                    "payOrderCheckout",
                    "payOrderCheckout",
                    mapOf(
                        Pair(
                            "orderId",
                            mapOf(
                                Pair(
                                    "kind",
                                    "Variable"
                                ),
                                Pair(
                                    "variableName",
                                    "orderId"
                                )
                            )
                        ),
                        Pair(
                            "autoRenewProduct",
                            mapOf(
                                Pair(
                                    "kind",
                                    "Variable"
                                ),
                                Pair(
                                    "variableName",
                                    "autoRenewProduct"
                                )
                            )
                        )
                    ),
                    false,
                    null
                )
            )

            /**
             * The non-null assertion throws a NullPointerException if the reader yields no
             * payOrderCheckout object, so a response without that field fails here instead of
             * producing a Data with a null child.
             */
            fun map(reader: ResponseReader): Data {
                val payOrderCheckout =
                        reader.readObject<PayOrderCheckout>(RESPONSE_FIELDS[0]) {
                            reader ->
                            PayOrderCheckout.map(
                                reader
                            )
                        }!!
                return Data(payOrderCheckout)
            }
        }
    }

    /**
     * For a given __typename, only the fragment whose type condition names that type gets filled.
     * For example, with CheckoutSessionStripe, asCheckoutSessionPayex is null and
     * asCheckoutSessionStripe holds the redirectUrl.
     */
    data class PayOrderCheckout(
        val __typename: String,
        val asCheckoutSessionPayex: AsCheckoutSessionPayex?,
        val asCheckoutSessionStripe: AsCheckoutSessionStripe?
    ) {
        /**
         * The __typename string is written first; each writeFragment call receives null for a
         * fragment that was not read.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke {
                writer ->
                    writer.writeString(
                        PayOrderCheckout.RESPONSE_FIELDS[0],
                        __typename
                    )
                    writer.writeFragment(
                        this.asCheckoutSessionPayex?.marshaller()
                    )
                    writer.writeFragment(
                        this.asCheckoutSessionStripe?.marshaller()
                    )
            }
        }

        companion object {
            /**
             * Index 0 is the plain __typename string. Indices 1 and 2 are fragment entries keyed
             * on __typename, whose type conditions select the Payex and Stripe shapes. map reads
             * them by position, so reordering this array changes which fragment each call reads.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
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
                        ResponseField.Condition.typeCondition(
                            arrayOf(
                                "CheckoutSessionPayex"
                            )
                        )
                    )
                ),
                ResponseField.forFragment(
                    "__typename",
                    "__typename",
                    listOf(
                        ResponseField.Condition.typeCondition(
                            arrayOf(
                                "CheckoutSessionStripe"
                            )
                        )
                    )
                )
            )

            fun map(reader: ResponseReader): PayOrderCheckout {
                // __typename is required and asserted non-null before either fragment is tried.
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Stays null unless the object's type matches the CheckoutSessionPayex condition.
                val asCheckoutSessionPayex = reader.readFragment<AsCheckoutSessionPayex>(RESPONSE_FIELDS[1]) {
                    reader ->
                    AsCheckoutSessionPayex.map(
                        reader
                    )
                }
                // Stays null unless the object's type matches the CheckoutSessionStripe condition.
                val asCheckoutSessionStripe = reader.readFragment<AsCheckoutSessionStripe>(RESPONSE_FIELDS[2]) {
                    reader ->
                    AsCheckoutSessionStripe.map(
                        reader
                    )
                }
                return PayOrderCheckout(typename, asCheckoutSessionPayex, asCheckoutSessionStripe)
            }
        }
    }

    /**
     * This Stripe branch has the same field layout as AsCheckoutSessionPayex, but each class keeps
     * its own RESPONSE_FIELDS and map.
     */
    data class AsCheckoutSessionStripe(
        val __typename: String,
        val redirectUrl: String
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke {
                writer ->
                    writer.writeString(
                        AsCheckoutSessionStripe.RESPONSE_FIELDS[0],
                        __typename
                    )
                    writer.writeString(
                        AsCheckoutSessionStripe.RESPONSE_FIELDS[1],
                        redirectUrl
                    )
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "redirectUrl",
                    "redirectUrl",
                    null,
                    false,
                    null
                )
            )

            /**
             * Both reads are asserted non-null to match the non-optional declarations above, so a
             * missing redirectUrl throws instead of being stored as null.
             */
            fun map(reader: ResponseReader): AsCheckoutSessionStripe {
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                val redirectUrl = reader.readString(RESPONSE_FIELDS[1])!!
                return AsCheckoutSessionStripe(typename, redirectUrl)
            }
        }
    }

    /**
     * This Payex branch of the result has the same two required string fields as the Stripe
     * branch.
     */
    data class AsCheckoutSessionPayex(
        val __typename: String,
        val redirectUrl: String
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke {
                writer ->
                    writer.writeString(
                        AsCheckoutSessionPayex.RESPONSE_FIELDS[0],
                        __typename
                    )
                    writer.writeString(
                        AsCheckoutSessionPayex.RESPONSE_FIELDS[1],
                        redirectUrl
                    )
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString(
                    "__typename",
                    "__typename",
                    null,
                    false,
                    null
                ),
                ResponseField.forString(
                    "redirectUrl",
                    "redirectUrl",
                    null,
                    false,
                    null
                )
            )

            /**
             * Both reads are asserted non-null, so a response without __typename or redirectUrl
             * throws here.
             */
            fun map(reader: ResponseReader): AsCheckoutSessionPayex {
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                val redirectUrl = reader.readString(RESPONSE_FIELDS[1])!!
                return AsCheckoutSessionPayex(typename, redirectUrl)
            }
        }
    }

    companion object {
        /**
         * An opaque identifier, returned by operationId() and available to the request body
         * composer along with the operation.
         */
        private const val OPERATION_ID: String = "f84a2d96d8e25aae004d2ef69e2bff2027f9717c2ea0e54959ea36e0e798ef9b"

        /**
         * The query text is minified once, when the companion is initialised. Its two "... on"
         * fragments correspond to the type conditions in PayOrderCheckout.RESPONSE_FIELDS, and its
         * variable names must match the keys that valueMap produces.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation PayOrderCheckout(\$orderId: ID!, \$autoRenewProduct: Boolean) {\n  payOrderCheckout(orderId: \$orderId, autoRenewProduct: \$autoRenewProduct) {\n    __typename\n    ... on CheckoutSessionPayex {\n      redirectUrl\n    }\n    ... on CheckoutSessionStripe {\n      redirectUrl\n    }\n  }\n}")

        /**
         * A single shared OperationName, returned by name() for every instance.
         */
        private val OPERATION: OperationName = object : OperationName {
            override fun name(): String {
                return "PayOrderCheckout"
            }
        }
    }
}
