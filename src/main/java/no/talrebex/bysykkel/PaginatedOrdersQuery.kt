/*
 * Fetches the current user's orders one page at a time, with optional pagination and sort inputs,
 * and turns the response into typed Kotlin objects. The outer class gives Apollo's runtime the
 * query text, operation name, identifier and variables. Its responseFieldMapper hands a
 * ResponseReader to Data.map, which goes down through CurrentUser.map, PaginatedOrders.map and
 * Row.map as the response nests. Each nested type has a marshaller that writes the same fields
 * back out, and fragment fields are read from and written to the same reader or writer as their
 * parent object.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.util.LinkedHashMap
import no.talrebex.bysykkel.fragments.OrderInfoFields
import no.talrebex.bysykkel.fragments.PaginationInfoFields
import no.talrebex.bysykkel.type.OffsetPagination
import no.talrebex.bysykkel.type.OrderSort
import okio.ByteString

/**
 * Both inputs default to Input.absent(), so leaving one out keeps its variable out of the request.
 * A defined input with a null value is sent as an explicit null instead.
 */
data class PaginatedOrdersQuery(
    val paginationParams: Input<OffsetPagination> = Input.absent(),
    val sortParams: Input<OrderSort> = Input.absent(),
) : GraphQLQuery<PaginatedOrdersQuery.Data, PaginatedOrdersQuery.Data, Operation.Variables> {
    companion object {
        /**
         * The document is minified once, when the companion is initialised. The dollar signs are
         * escaped so Kotlin does not read the variable names as string templates, and both
         * fragment definitions are included because the selection spreads them.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query PaginatedOrders(\$paginationParams: OffsetPagination, \$sortParams: OrderSort) {\n  currentUser {\n    __typename\n    paginatedOrders(pagination: \$paginationParams, order: \$sortParams) {\n      __typename\n      ...paginationInfoFields\n      rows {\n        __typename\n        ...orderInfoFields\n      }\n    }\n  }\n}\nfragment paginationInfoFields on Paginated {\n  __typename\n  paginationInfo {\n    __typename\n    hasNextPage\n  }\n}\nfragment orderInfoFields on Order {\n  __typename\n  token\n  amount\n  currency\n  type\n  status\n  completedAt\n  discount {\n    __typename\n    totalAmountDiscounted\n  }\n}")

        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "PaginatedOrders"
            }
        }
    }

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Only defined inputs become keys, and LinkedHashMap keeps pagination ahead of sort. For
        // example, with pagination absent and sort defined, the map holds only sortParams.
        override fun valueMap(): Map<String, Any?> {
            val result = LinkedHashMap<String, Any?>()
            if (paginationParams.defined) {
                result["paginationParams"] = paginationParams.value
            }
            if (sortParams.defined) {
                result["sortParams"] = sortParams.value
            }
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller { writer ->
                if (paginationParams.defined) {
                    // A defined but null input is written as null instead of being skipped, which
                    // is how "send null" differs from "leave out".
                    writer.writeObject("paginationParams", if (paginationParams.value != null) paginationParams.value!!.marshaller() else null)
                }
                if (sortParams.defined) {
                    writer.writeObject("sortParams", if (sortParams.value != null) sortParams.value!!.marshaller() else null)
                }
            }
        }
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * Every instance returns the same identifier, whatever its variables are.
     */
    override fun operationId(): String {
        return "77a5ae10a522ad687b14d19ef51f9c26878440a4b32f262fad0cc0372dfefdfb"
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }
    override fun variables(): Operation.Variables {
        return variables
    }

    /**
     * The parsed Data is returned unchanged, so this query's result type and data type are the
     * same.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper { responseReader -> Data.map(responseReader) }
    }

    /**
     * The two flags choose whether the body carries the query text and the persisted-query
     * extension. The scalar adapters serialize any custom scalars found in the variables.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * The currentUser field is declared optional, so a null in the response maps to a null
     * property, and the safe call writes it back as null.
     */
    data class Data(val currentUser: CurrentUser?) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], currentUser?.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(ResponseField.forObject("currentUser", "currentUser", null, true, null))

            fun map(reader: ResponseReader): Data {
                // The lambda calls CurrentUser.map only when the currentUser object is present in
                // the response.
                return Data(reader.readObject<CurrentUser>(RESPONSE_FIELDS[0]) { reader -> CurrentUser.map(reader) })
            }
        }
    }

    data class CurrentUser(val __typename: String, val paginatedOrders: PaginatedOrders) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeObject(RESPONSE_FIELDS[1], paginatedOrders.marshaller())
            }
        }
            companion object {
            /**
             * The arguments bind pagination and order to the variables paginationParams and
             * sortParams by name, mirroring the query text. The false flags mark both fields as
             * required.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("paginatedOrders", "paginatedOrders", mapOf<String, Any>(
                    "pagination" to mapOf(
                        "kind" to "Variable",
                    "variableName" to "paginationParams"),
                    "order" to mapOf(
                        "kind" to "Variable",
                    "variableName" to "sortParams")
                ), false, null
                )
            )

            /**
             * The two non-null assertions throw NullPointerException if the server returns null
             * for __typename or paginatedOrders.
             */
            fun map(reader: ResponseReader): CurrentUser {
                return CurrentUser(reader.readString(RESPONSE_FIELDS[0])!!, reader.readObject<PaginatedOrders>(RESPONSE_FIELDS[1]) { reader -> PaginatedOrders.map(reader) }!!)
            }
        }
    }

    data class Row(val __typename: String, val fragments: Row.Fragments) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The fragment writes the orderInfoFields values into the same writer, so they sit
                // flat beside __typename in the row object.
                fragments.marshaller().marshal(writer)
            }
        }

        data class Fragments(val orderInfoFields: OrderInfoFields) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                    writer.writeFragment(orderInfoFields.marshaller())
                }
            }

            companion object {
                /**
                 * This fragment entry has no type condition, and the non-null assertion in map
                 * assumes the OrderInfoFields part is always readable.
                 */
                private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

                fun map(reader: ResponseReader): Fragments {
                    return Fragments(reader.readFragment<OrderInfoFields>(RESPONSE_FIELDS[0]) { reader -> OrderInfoFields.invoke(reader) }!!)
                }
            }
        }
        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun map(reader: ResponseReader): Row {
                // Fragments.map gets the same reader, so the fragment fields are read from the row
                // object itself and not from a nested one.
                return Row(reader.readString(RESPONSE_FIELDS[0])!!, Fragments.map(reader))
            }
        }
    }

    data class PaginatedOrders(val __typename: String, val rows: List<PaginatedOrdersQuery.Row>, val fragments: PaginatedOrders.Fragments) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // Each row is written as an object through its own marshaller. The null check
                // exists only because the lambda's items parameter is nullable.
                writer.writeList(RESPONSE_FIELDS[1], rows) { items, listItemWriter ->
                    items?.forEach { item ->
                        listItemWriter.writeObject(item.marshaller())
                    }
                }
                fragments.marshaller().marshal(writer)
            }
        }

        data class Fragments(val paginationInfoFields: PaginationInfoFields?) {
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                    writer.writeFragment(paginationInfoFields?.marshaller())
                }
            }

            companion object {
                /**
                 * The type condition means the fragment is read only when __typename is
                 * PaginatedOrders or PaginatedInvoices, which is why paginationInfoFields is
                 * nullable. For example, a response whose __typename is PaginatedOrders yields a
                 * parsed PaginationInfoFields.
                 */
                private val RESPONSE_FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", listOf<ResponseField.Condition>(ResponseField.Condition.typeCondition(arrayOf("PaginatedOrders", "PaginatedInvoices")))))

                fun map(reader: ResponseReader): Fragments {
                    return Fragments(reader.readFragment<PaginationInfoFields>(RESPONSE_FIELDS[0]) { reader -> PaginationInfoFields.invoke(reader) })
                }
            }
        }
        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("rows", "rows", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            fun map(reader: ResponseReader): PaginatedOrders {
                // The rows list is required, so a null list fails at the first non-null assertion.
                // Each element is read as a Row object, and map { it!! } throws on any null
                // element. The pagination fragment is then read from this same reader.
                return PaginatedOrders(reader.readString(RESPONSE_FIELDS[0])!!, reader.readList<Row>(RESPONSE_FIELDS[1]) { reader -> reader.readObject<Row> { reader -> Row.map(reader) } }!!.map { it!! }, Fragments.map(reader))
            }
        }
    }
}
