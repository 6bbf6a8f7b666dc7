/*
 * Defines a GraphQL query for the current user's invoices, one page at a time, with optional
 * pagination and sort inputs, and maps the response into nested data classes. The companion object
 * holds the query text, operation id and name, and the private variables object sends each input
 * only when it was set. Parsing runs top-down: responseFieldMapper builds Data, which reads
 * CurrentUser, then PaginatedInvoices with its Fragments, then each Row. A Row may also carry an
 * AsInvoiceTrip or AsInvoiceFine view, chosen by __typename. Each type has a private
 * RESPONSE_FIELDS array, and its reader and marshaller use the same indexes, so the entries must
 * keep their order.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import okio.ByteString
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import no.talrebex.bysykkel.fragments.PaginationInfoFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.InvoiceSort
import no.talrebex.bysykkel.type.InvoiceStatus2
import no.talrebex.bysykkel.type.OffsetPagination
import java.io.IOException
import java.util.Date
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r
import com.apollographql.apollo.api.ScalarTypeAdapters as t

/**
 * Both inputs default to Input.absent(), which leaves the variable out of the request entirely.
 * Input.fromNullable(null) instead marks it defined and sends an explicit null. Only these two
 * constructor properties take part in equals, hashCode and copy.
 */
data class PaginatedInvoicesQuery(
  val paginationParams: Input<OffsetPagination?> = Input.absent(),
  val sortParams: Input<InvoiceSort?> = Input.absent()
) : GraphQLQuery<PaginatedInvoicesQuery.Data, PaginatedInvoicesQuery.Data, Operation.Variables> {
  /**
   * This is the fixed OPERATION_ID constant and is not derived from QUERY_DOCUMENT at run time, so
   * a change to the query text needs a matching change here.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The raw and wrapped data types are both Data, so the parsed value passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * A new mapper is created on each call. Data(responseReader) resolves to the companion invoke
   * operator, which starts the top-down parse.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data(responseReader)
  }

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Passes this operation and the three arguments through unchanged to
   * OperationRequestBodyComposer, which builds the request body bytes.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Declared in the class body rather than the constructor, so data-class equality and copy ignore
   * it. The anonymous object reads paginationParams and sortParams from this instance each time it
   * is asked.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller {
      return object : f_2 {
        @Throws(IOException::class)
        override fun marshal(writer: InputFieldWriter) {
          // The defined check separates an omitted variable from an explicit null: absent writes
          // nothing, while fromNullable(null) writes the key with a null object.
          if (paginationParams.defined) {
            writer.writeObject("paginationParams", paginationParams.value?.marshaller())
          }
          if (sortParams.defined) {
            writer.writeObject("sortParams", sortParams.value?.marshaller())
          }
        }
      }
    }

    // Builds the same key set as the marshaller. For example, with only sortParams set, the map is
    // {"sortParams": value} and has no paginationParams key.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (paginationParams.defined) {
        this["paginationParams"] = paginationParams.value
      }
      if (sortParams.defined) {
        this["sortParams"] = sortParams.value
      }
    }
  }

  /**
   * Root of the response. currentUser is nullable because its field is declared optional in
   * RESPONSE_FIELDS.
   */
  data class Data(
    val currentUser: CurrentUser?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // When currentUser is null, a null marshaller is passed, so no nested fields are written.
        writer.writeObject(RESPONSE_FIELDS[0], currentUser?.marshaller())
      }
    }

    companion object {
      /**
       * The invoke operator lets Data(reader) read like a constructor call, and every nested type
       * follows the same pattern.
       */
      operator fun invoke(reader: o): Data = reader.run {
        // No !! here, so a missing or null currentUser gives a Data holding null instead of
        // throwing.
        val currentUser = readObject(RESPONSE_FIELDS[0]) { reader -> CurrentUser(reader) }
        Data(
          currentUser = currentUser
        )
      }

      /**
       * The arguments are response name, field name, arguments (none), optional (true) and
       * conditions (none).
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forObject("currentUser", "currentUser", null, true, null)
      )
    }
  }

  /**
   * Both properties are non-null, so the reader rejects a response that lacks either field.
   */
  data class CurrentUser(
    val __typename: String,
    val paginatedInvoices: PaginatedInvoices
  ) {
    fun marshaller(): n {
      return object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], __typename)
          writer.writeObject(RESPONSE_FIELDS[1], paginatedInvoices.marshaller())
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): CurrentUser = reader.run {
        // !! throws NullPointerException if __typename is missing or null.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The nested reader hands the paginatedInvoices object to the PaginatedInvoices invoke
        // operator. The trailing !! makes a null object a failure.
        val paginatedInvoices = readObject(RESPONSE_FIELDS[1]) { reader ->
          PaginatedInvoices(reader)
        }!!
        CurrentUser(
          __typename = __typename,
          paginatedInvoices = paginatedInvoices
        )
      }

      /**
       * The argument map binds the field argument "pagination" to variable paginationParams and
       * "order" to sortParams. These names must match both the query text and the keys in
       * valueMap.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("paginatedInvoices", "paginatedInvoices", mapOf(
          "pagination" to mapOf(
          "kind" to "Variable",
          "variableName" to "paginationParams"
        ),
          "order" to mapOf(
          "kind" to "Variable",
          "variableName" to "sortParams"
        )), false, null)
      )
    }
  }

  /**
   * One page of invoices: its rows plus the shared pagination fragment.
   */
  data class PaginatedInvoices(
    val __typename: String,
    val rows: List<Row>,
    val fragments: Fragments
  ) {
    fun marshaller(): n {
      return object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], __typename)
          // Each row is written through its own marshaller as a list item, in list order.
          writer.writeList(RESPONSE_FIELDS[1], rows) { list, listItemWriter ->
            list?.forEach { item -> listItemWriter.writeObject(item.marshaller()) }
          }
          // Fragment fields are written with the same writer, not as a nested object, so they sit
          // at the same level as rows.
          fragments.marshaller().marshal(writer)
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): PaginatedInvoices = reader.run {
        // __typename is required, and a null makes !! throw.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The !! rejects a null rows list, and map { it!! } rejects any null element. For example,
        // [row, null] throws on the second item, while an empty list gives an empty rows.
        val rows = readList(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject { reader -> Row(reader) }
        }!!.map { it!! }
        // Reads from the same reader as this object, because the fragment's fields live beside
        // rows and are not nested under a key.
        val fragments = Fragments(reader)
        PaginatedInvoices(
          __typename = __typename,
          rows = rows,
          fragments = fragments
        )
      }

      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("rows", "rows", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )
    }

    /**
     * Holds the optional paginationInfoFields fragment read off the page object.
     */
    data class Fragments(
      val paginationInfoFields: PaginationInfoFields?
    ) {
      fun marshaller(): n {
        return object : n {
          override fun marshal(writer: ResponseWriter) {
            // A null fragment passes a null marshaller to writeFragment.
            writer.writeFragment(paginationInfoFields?.marshaller())
          }
        }
      }

      companion object {
        operator fun invoke(reader: o): Fragments {
          // The type condition limits this fragment to objects whose __typename is PaginatedOrders
          // or PaginatedInvoices. For any other type the result is null, which the nullable
          // property accepts.
          val paginationInfoFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
            PaginationInfoFields(reader)
          }
          return Fragments(
              paginationInfoFields = paginationInfoFields
            )
        }

        private val RESPONSE_FIELDS: Array<r> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("PaginatedOrders", "PaginatedInvoices"))))
        )
      }
    }
  }

  /**
   * Fields every invoice row shares, plus two nullable views that hold the extra fields of a trip
   * or a fine.
   */
  data class Row(
    val __typename: String,
    val id: String,
    val token: String,
    val status: InvoiceStatus2,
    val periodStart: Date,
    val total: Double,
    val paidAt: Date?,
    val payable: Boolean,
    val asInvoiceTrip: AsInvoiceTrip?,
    val asInvoiceFine: AsInvoiceFine?
  ) {
    fun marshaller(): n {
      return object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], __typename)
          // The cast only succeeds because index 1 was created with forCustomType. Moving entries
          // in RESPONSE_FIELDS would throw ClassCastException here.
          writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
          writer.writeString(RESPONSE_FIELDS[2], token)
          // The enum is written back as its raw string, which is the inverse of safeValueOf in the
          // reader.
          writer.writeString(RESPONSE_FIELDS[3], status.rawValue)
          writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, periodStart)
          writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, total)
          writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField, paidAt)
          writer.writeBoolean(RESPONSE_FIELDS[7], payable)
          writer.writeFragment(asInvoiceTrip?.marshaller())
          writer.writeFragment(asInvoiceFine?.marshaller())
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): Row = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // id, periodStart and total go through the custom scalar adapters for ID, ISODATETIME and
        // MONEY, and come back as String, Date and Double.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val token = readString(RESPONSE_FIELDS[2])!!
        // The enum field is read as a plain string and then converted by
        // InvoiceStatus2.safeValueOf. The !! only guards against a null string.
        val status = InvoiceStatus2.safeValueOf(readString(RESPONSE_FIELDS[3])!!)
        val periodStart = readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
        val total = readCustomType<Double>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!
        // paidAt is the only optional scalar in the row, so a null here is kept as null rather
        // than throwing.
        val paidAt = readCustomType<Date>(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField)
        val payable = readBoolean(RESPONSE_FIELDS[7])!!
        // Inline fragments for the InvoiceTrip and InvoiceFine row types
        val asInvoiceTrip = readFragment(RESPONSE_FIELDS[8]) { reader ->
          AsInvoiceTrip(reader)
        }
        // Each fragment condition names a single type, so for a given __typename at most one of
        // asInvoiceTrip and asInvoiceFine is non-null.
        val asInvoiceFine = readFragment(RESPONSE_FIELDS[9]) { reader ->
          AsInvoiceFine(reader)
        }
        Row(
          __typename = __typename,
          id = id,
          token = token,
          status = status,
          periodStart = periodStart,
          total = total,
          paidAt = paidAt,
          payable = payable,
          asInvoiceTrip = asInvoiceTrip,
          asInvoiceFine = asInvoiceFine
        )
      }

      /**
       * Indexes 8 and 9 are fragment entries keyed on __typename. Their order must match the
       * readFragment calls above.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
        ResponseField.forString("token", "token", null, false, null),
        ResponseField.forEnum("status", "status", null, false, null),
        ResponseField.forCustomType("periodStart", "periodStart", null, false, CustomScalarType.ISODATETIME, null),
        ResponseField.forCustomType("total", "total", null, false, CustomScalarType.MONEY, null),
        ResponseField.forCustomType("paidAt", "paidAt", null, true, CustomScalarType.ISODATETIME, null),
        ResponseField.forBoolean("payable", "payable", null, false, null),
        ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("InvoiceTrip")))),
        ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("InvoiceFine"))))
      )
    }
  }

  /**
   * Repeats the base row fields because the fragment reader re-reads the whole row object, then
   * adds the trip-only fields.
   */
  data class AsInvoiceTrip(
    val __typename: String,
    val id: String,
    val token: String,
    val status: InvoiceStatus2,
    val periodStart: Date,
    val total: Double,
    val paidAt: Date?,
    val payable: Boolean,
    val periodEnd: Date,
    val totalLimit: Double,
    val items: List<Item>?
  ) {
    fun marshaller(): n {
      return object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], __typename)
          writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
          writer.writeString(RESPONSE_FIELDS[2], token)
          writer.writeString(RESPONSE_FIELDS[3], status.rawValue)
          writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, periodStart)
          writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, total)
          writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField, paidAt)
          writer.writeBoolean(RESPONSE_FIELDS[7], payable)
          writer.writeCustom(RESPONSE_FIELDS[8] as ResponseField.CustomTypeField, periodEnd)
          writer.writeCustom(RESPONSE_FIELDS[9] as ResponseField.CustomTypeField, totalLimit)
          // items may be null. Written as a list, each element goes through its own marshaller.
          writer.writeList(RESPONSE_FIELDS[10], items) { list, listItemWriter ->
            list?.forEach { item ->
              listItemWriter.writeObject(item.marshaller())
            }
          }
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): AsInvoiceTrip = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val token = readString(RESPONSE_FIELDS[2])!!
        val status = InvoiceStatus2.safeValueOf(readString(RESPONSE_FIELDS[3])!!)
        val periodStart = readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
        val total = readCustomType<Double>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!
        val paidAt = readCustomType<Date>(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField)
        val payable = readBoolean(RESPONSE_FIELDS[7])!!
        val periodEnd = readCustomType<Date>(RESPONSE_FIELDS[8] as ResponseField.CustomTypeField)!!
        val totalLimit = readCustomType<Double>(RESPONSE_FIELDS[9] as ResponseField.CustomTypeField)!!
        // A null items list stays null through ?.map, but a null element inside a present list
        // makes it!! throw.
        val items = readList(RESPONSE_FIELDS[10]) { reader ->
          reader.readObject {
            reader -> Item(reader)
          }
        }?.map { it!! }
        AsInvoiceTrip(
          __typename = __typename,
          id = id,
          token = token,
          status = status,
          periodStart = periodStart,
          total = total,
          paidAt = paidAt,
          payable = payable,
          periodEnd = periodEnd,
          totalLimit = totalLimit,
          items = items
        )
      }

      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
        ResponseField.forString("token", "token", null, false, null),
        ResponseField.forEnum("status", "status", null, false, null),
        ResponseField.forCustomType("periodStart", "periodStart", null, false, CustomScalarType.ISODATETIME, null),
        ResponseField.forCustomType("total", "total", null, false, CustomScalarType.MONEY, null),
        ResponseField.forCustomType("paidAt", "paidAt", null, true, CustomScalarType.ISODATETIME, null),
        ResponseField.forBoolean("payable", "payable", null, false, null),
        ResponseField.forCustomType("periodEnd", "periodEnd", null, false, CustomScalarType.ISODATETIME, null),
        ResponseField.forCustomType("totalLimit", "totalLimit", null, false, CustomScalarType.MONEY, null),
        ResponseField.forList("items", "items", null, true, null)
      )
    }
  }

  /**
   * The default __typename only applies when the class is built directly. Parsing always takes the
   * value from the response.
   */
  data class Item(
    val __typename: String = "InvoiceItem"
  ) {
    fun marshaller(): n {
      return object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], __typename)
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): Item = reader.run {
        // The query selects only __typename for items, so that is the only field read and written.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        Item(
          __typename = __typename
        )
      }

      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null)
      )
    }
  }

  /**
   * Base row fields plus the required description, read when __typename is InvoiceFine.
   */
  data class AsInvoiceFine(
    val __typename: String,
    val id: String,
    val token: String,
    val status: InvoiceStatus2,
    val periodStart: Date,
    val total: Double,
    val paidAt: Date?,
    val payable: Boolean,
    val description: String
  ) {
    fun marshaller(): n {
      return object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], __typename)
          writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
          writer.writeString(RESPONSE_FIELDS[2], token)
          writer.writeString(RESPONSE_FIELDS[3], status.rawValue)
          writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, periodStart)
          writer.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, total)
          writer.writeCustom(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField, paidAt)
          writer.writeBoolean(RESPONSE_FIELDS[7], payable)
          writer.writeString(RESPONSE_FIELDS[8], description)
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): AsInvoiceFine = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val token = readString(RESPONSE_FIELDS[2])!!
        val status = InvoiceStatus2.safeValueOf(readString(RESPONSE_FIELDS[3])!!)
        val periodStart = readCustomType<Date>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!
        val total = readCustomType<Double>(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField)!!
        val paidAt = readCustomType<Date>(RESPONSE_FIELDS[6] as ResponseField.CustomTypeField)
        val payable = readBoolean(RESPONSE_FIELDS[7])!!
        // description is required, so a fine row without it fails with NullPointerException.
        val description = readString(RESPONSE_FIELDS[8])!!
        AsInvoiceFine(
          __typename = __typename,
          id = id,
          token = token,
          status = status,
          periodStart = periodStart,
          total = total,
          paidAt = paidAt,
          payable = payable,
          description = description
        )
      }

      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
        ResponseField.forString("token", "token", null, false, null),
        ResponseField.forEnum("status", "status", null, false, null),
        ResponseField.forCustomType("periodStart", "periodStart", null, false, CustomScalarType.ISODATETIME, null),
        ResponseField.forCustomType("total", "total", null, false, CustomScalarType.MONEY, null),
        ResponseField.forCustomType("paidAt", "paidAt", null, true, CustomScalarType.ISODATETIME, null),
        ResponseField.forBoolean("payable", "payable", null, false, null),
        ResponseField.forString("description", "description", null, false, null)
      )
    }
  }

  companion object {
    /**
     * The identifier reported by operationId(). It is a fixed value and is not checked against the
     * query text.
     */
    const val OPERATION_ID: String =
        "5a3675f9e7c52a7356675f700b21a8759d9ac754bfb42b980aa6c8a8e25dfbf3"

    /**
     * In the raw string, ${'$'} produces a literal dollar sign for GraphQL variables, and
     * trimMargin strips everything up to each leading bar. The fragment definition must stay in
     * this text because the query spreads paginationInfoFields. minify then compacts the text
     * once, when the companion object is initialized.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
        |query PaginatedInvoices(${'$'}paginationParams: OffsetPagination, ${'$'}sortParams: InvoiceSort) {
        |  currentUser {
        |    __typename
        |    paginatedInvoices(pagination: ${'$'}paginationParams, order: ${'$'}sortParams) {
        |      __typename
        |      ...paginationInfoFields
        |      rows {
        |        __typename
        |        id
        |        token
        |        status
        |        periodStart
        |        total
        |        paidAt
        |        payable
        |        ... on InvoiceTrip {
        |          periodEnd
        |          totalLimit
        |          items {
        |            __typename
        |          }
        |        }
        |        ... on InvoiceFine {
        |          description
        |        }
        |      }
        |    }
        |  }
        |}
        |fragment paginationInfoFields on Paginated {
        |  __typename
        |  paginationInfo {
        |    __typename
        |    hasNextPage
        |  }
        |}
        """.trimMargin())

    /**
     * Returned by name() and kept as a single shared object.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name() = "PaginatedInvoices"
    }
  }
}
