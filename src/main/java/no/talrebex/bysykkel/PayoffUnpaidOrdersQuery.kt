/*
 * Defines a GraphQL mutation with no variables that pays off unpaid orders and reads back a list
 * of orders in the orderInfoFields shape. The request body is composed from this operation's
 * minified QUERY_DOCUMENT, its name and its id. The response goes through DataMapper into
 * Data.map, which reads each list item as a PayoffUnpaidOrder. Each order's Fragments then reads
 * the OrderInfoFields fragment from that same reader. Marshalling runs the same chain in reverse,
 * and each level's fields array holds the ResponseField descriptors that its map and marshaller
 * index into.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.fragments.OrderInfoFields
import okio.ByteString

class PayoffUnpaidOrdersQuery : GraphQLMutation<PayoffUnpaidOrdersQuery.Data, PayoffUnpaidOrdersQuery.Data, Operation.Variables> {
    override fun name(): OperationName {
        return OPERATION_NAME
    }

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        // Passes this operation to the composer, so the name, id, document and variables defined
        // here feed the body; the three arguments are forwarded unchanged.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        // A new mapper is created on each call; it holds no state, so sharing one would behave the
        // same.
        return DataMapper()
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun operationId(): String = "5738ab6f8b561ff5c7f853c6d77c0a4c0b5f328a700792f3d489e48631152c82"

    /**
     * Parsed data is already the operation's result type, so it passes through unchanged and null
     * stays null.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * The mutation document declares no arguments, so there is nothing to send as variables.
     */
    override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

    companion object {
        /**
         * Minified once when the companion initializes; the fragment definition must stay in the
         * text because the selection spreads ...orderInfoFields.
         */
        val QUERY_DOCUMENT = QueryDocumentMinifier.minify("""
            mutation PayoffUnpaidOrders {
              payoffUnpaidOrders {
                __typename
                ...orderInfoFields
              }
            }
            fragment orderInfoFields on Order {
              __typename
              token
              amount
              currency
              type
              status
              completedAt
              discount {
                __typename
                totalAmountDiscounted
              }
            }""".trimIndent())

        private val OPERATION_NAME = object : OperationName {
            override fun name() = "PayoffUnpaidOrders"
        }
    }

    data class Data (
        val payoffUnpaidOrders: List<PayoffUnpaidOrder>?
    ): Operation.Data {
        override fun marshaller() = ResponseFieldMarshaller {
            // A null list reaches the lambda as null, and the safe call then writes no items.
            it.writeList(fields[0], payoffUnpaidOrders) { list, listItemWriter ->
                list?.forEach { listItemWriter.writeObject(it.marshaller()) }
            }
        }

        companion object {
            /**
             * The true argument marks the field optional, so a response without the list yields
             * Data with payoffUnpaidOrders set to null.
             */
            val fields = arrayOf(ResponseField.forList("payoffUnpaidOrders", "payoffUnpaidOrders", null, true, null))
            /**
             * A null list stays null, but any null entry trips the it!! check, so a list of one
             * order followed by null fails the whole parse with a NullPointerException.
             */
            fun map(reader: ResponseReader): Data {
                // Each list entry is required to be present.
                return Data(payoffUnpaidOrders = reader.readList(fields[0]) { listItemReader ->
                    listItemReader.readObject { reader ->
                        PayoffUnpaidOrder.map(reader)
                    }
                }?.map { it!! })
            }
        }
    }

    data class PayoffUnpaidOrder (
        val __typename: String,
        val fragments: Fragments
    ) {
        fun marshaller() = ResponseFieldMarshaller {
            // __typename is written first, and then the fragment writes its fields into the same
            // writer, so they sit flat beside __typename rather than nested.
            it.writeString(fields[0], __typename)
            fragments.marshaller().marshal(it)
        }
        companion object {
            val fields = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null))
            /**
             * Reads __typename, where a missing value throws at !!, then hands the same reader to
             * Fragments.map so the fragment fields come from the same object.
             */
            fun map(reader: ResponseReader): PayoffUnpaidOrder {
                return PayoffUnpaidOrder (
                    reader.readString(fields[0])!!,
                    Fragments.map(reader)
                )
            }
        }

        data class Fragments (
            val orderInfoFields: OrderInfoFields
        ) {
            fun marshaller() = ResponseFieldMarshaller {
                it.writeFragment(orderInfoFields.marshaller())
            }
            companion object {
                val fields = arrayOf(ResponseField.forFragment("__typename", "__typename", null))
                fun map(reader: ResponseReader): Fragments {
                    // The fragment is built by OrderInfoFields.invoke on the reader, and a null
                    // result from readFragment throws at the trailing !!.
                    return Fragments(orderInfoFields = reader.readFragment(fields[0]) {
                        val fragment = OrderInfoFields.invoke(it)
                        fragment
                    }!!)
                }
            }
        }
    }
}
