package no.talrebex.bysykkel

import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import e.a.a.h.v.n
import e.a.a.h.v.o
import e.a.a.h.v.p
import no.talrebex.bysykkel.fragments.PaginationInfoFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.InvoiceSort
import no.talrebex.bysykkel.type.InvoiceStatus2
import no.talrebex.bysykkel.type.OffsetPagination
import java.io.IOException
import java.util.Date

data class PaginatedInvoicesQuery(
  val paginationParams: e.a.a.h.k_2<OffsetPagination?> = e.a.a.h.k_2.a(),
  val sortParams: e.a.a.h.k_2<InvoiceSort?> = e.a.a.h.k_2.a()
) : e.a.a.h.p<PaginatedInvoicesQuery.Data, PaginatedInvoicesQuery.Data, e.a.a.h.n.c_2> {
  /**
   * Returns the fixed hash used as the operation id.
   */
  override fun c(): String = OPERATION_ID

  override fun e(): String = QUERY_DOCUMENT

  /**
   * The parsed data is passed through unchanged as the result.
   */
  override fun f(data: Data): Data = data

  override fun g(): e.a.a.h.n.c_2 = variables

  override fun d(): m<Data> = object : m<Data> {
    override fun a(responseReader: o): Data = Data(responseReader)
  }

  override fun a(): e.a.a.h.o = OPERATION_NAME

  /**
   * Request body composition is delegated; the flags choose whether to send the hash, the full
   * document, or both.
   */
  override fun b(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): j.i_2 = e.a.a.h.v.h_2.a(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Marked transient so the anonymous variables object is left out of serialization of this query.
   */
  @Transient
  private val variables: e.a.a.h.n.c_2 = object : e.a.a.h.n.c_2() {
    override fun b(): f_2 {
      return object : f_2 {
        @Throws(IOException::class)
        override fun a(writer: g_2) {
          // A variable is sent only when it was explicitly defined; an undefined input is omitted,
          // while one defined as null is written as null.
          if (paginationParams.c) {
            writer.b("paginationParams", paginationParams.b?.marshaller())
          }
          if (sortParams.c) {
            writer.b("sortParams", sortParams.b?.marshaller())
          }
        }
      }
    }

    // Mirrors the writer above: only defined inputs appear as keys, so an all-default query gives
    // an empty map.
    override fun c(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (paginationParams.c) {
        this["paginationParams"] = paginationParams.b
      }
      if (sortParams.c) {
        this["sortParams"] = sortParams.b
      }
    }
  }

  data class Data(
    val currentUser: CurrentUser?
  ) : e.a.a.h.n.b_2 {
    override fun a(): n = object : n {
      override fun a(writer: p) {
        writer.c(RESPONSE_FIELDS[0], currentUser?.marshaller())
      }
    }

    companion object {
      operator fun invoke(reader: o): Data = reader.run {
        val currentUser = d(RESPONSE_FIELDS[0]) { reader -> CurrentUser(reader) }
        Data(
          currentUser = currentUser
        )
      }

      /**
       * Reads as nullable, so a missing or null currentUser yields Data(null) instead of throwing.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.h("currentUser", "currentUser", null, true, null)
      )
    }
  }

  data class CurrentUser(
    val __typename: String,
    val paginatedInvoices: PaginatedInvoices
  ) {
    fun marshaller(): n {
      return object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], __typename)
          writer.c(RESPONSE_FIELDS[1], paginatedInvoices.marshaller())
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): CurrentUser = reader.run {
        // The non-null assertion throws when the response lacks __typename; the field is declared
        // non-nullable in RESPONSE_FIELDS[0].
        val __typename = f(RESPONSE_FIELDS[0])!!
        // paginatedInvoices is declared non-nullable, so a null here throws and the whole response
        // fails to parse rather than producing an empty list.
        val paginatedInvoices = d(RESPONSE_FIELDS[1]) { reader ->
          PaginatedInvoices(reader)
        }!!
        CurrentUser(
          __typename = __typename,
          paginatedInvoices = paginatedInvoices
        )
      }

      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.h("paginatedInvoices", "paginatedInvoices", mapOf(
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

  data class PaginatedInvoices(
    val __typename: String,
    val rows: List<Row>,
    val fragments: Fragments
  ) {
    fun marshaller(): n {
      return object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], __typename)
          writer.d(RESPONSE_FIELDS[1], rows) { list, listItemWriter ->
            list?.forEach { item -> listItemWriter.a(item.marshaller()) }
          }
          fragments.marshaller().a(writer)
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): PaginatedInvoices = reader.run {
        val __typename = f(RESPONSE_FIELDS[0])!!
        // Both the list and each element are asserted non-null; a single null row throws for the
        // whole page. An empty list is kept as an empty list.
        val rows = g(RESPONSE_FIELDS[1]) { reader ->
          reader.b { reader -> Row(reader) }
        }!!.map { it!! }
        // Fragments is read from the same reader as this object, because the fragment's fields sit
        // at the same level as rows, not in a nested object.
        val fragments = Fragments(reader)
        PaginatedInvoices(
          __typename = __typename,
          rows = rows,
          fragments = fragments
        )
      }

      /**
       * Index 2 is never read by invoke; Fragments uses its own RESPONSE_FIELDS for the fragment
       * condition.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.g("rows", "rows", null, false, null),
        r.i("__typename", "__typename", null, false, null)
      )
    }

    data class Fragments(
      val paginationInfoFields: PaginationInfoFields?
    ) {
      fun marshaller(): n {
        return object : n {
          override fun a(writer: p) {
            writer.g(paginationInfoFields?.marshaller())
          }
        }
      }

      companion object {
        operator fun invoke(reader: o): Fragments {
          // The fragment is read only when __typename is PaginatedOrders or PaginatedInvoices, so
          // paginationInfoFields is null for any other type.
          val paginationInfoFields = reader.b(RESPONSE_FIELDS[0]) { reader ->
            PaginationInfoFields(reader)
          }
          return Fragments(
              paginationInfoFields = paginationInfoFields
            )
        }

        /**
         * The type list is the set of concrete types the fragment condition matches.
         */
        private val RESPONSE_FIELDS: Array<r> = arrayOf(
          r.e("__typename", "__typename", listOf(r.c_2.a(arrayOf("PaginatedOrders", "PaginatedInvoices"))))
        )
      }
    }
  }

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
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], __typename)
          // Custom scalar fields are written through their adapter, so the cast to r.d_2 must
          // match the r.b entry at the same index; reordering RESPONSE_FIELDS breaks both the
          // casts and the indexes.
          writer.b(RESPONSE_FIELDS[1] as r.d_2, id)
          writer.f(RESPONSE_FIELDS[2], token)
          writer.f(RESPONSE_FIELDS[3], status.rawValue)
          writer.b(RESPONSE_FIELDS[4] as r.d_2, periodStart)
          writer.b(RESPONSE_FIELDS[5] as r.d_2, total)
          writer.b(RESPONSE_FIELDS[6] as r.d_2, paidAt)
          writer.e(RESPONSE_FIELDS[7], payable)
          // The inline fragment objects are written at the row's own level; at most one of them is
          // non-null for a given __typename.
          writer.g(asInvoiceTrip?.marshaller())
          writer.g(asInvoiceFine?.marshaller())
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): Row = reader.run {
        val __typename = f(RESPONSE_FIELDS[0])!!
        val id = c<String>(RESPONSE_FIELDS[1] as r.d_2)!!
        val token = f(RESPONSE_FIELDS[2])!!
        // status must be present, but an unrecognised value goes through safeValueOf instead of
        // failing the parse.
        val status = InvoiceStatus2.safeValueOf(f(RESPONSE_FIELDS[3])!!)
        val periodStart = c<Date>(RESPONSE_FIELDS[4] as r.d_2)!!
        val total = c<Double>(RESPONSE_FIELDS[5] as r.d_2)!!
        // paidAt is the only nullable scalar in the row, matching the true nullability flag in
        // RESPONSE_FIELDS[6].
        val paidAt = c<Date>(RESPONSE_FIELDS[6] as r.d_2)
        val payable = j(RESPONSE_FIELDS[7])!!
        // Inline fragments for the InvoiceTrip and InvoiceFine row types
        val asInvoiceTrip = b(RESPONSE_FIELDS[8]) { reader ->
          AsInvoiceTrip(reader)
        }
        val asInvoiceFine = b(RESPONSE_FIELDS[9]) { reader ->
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
       * The order here is the contract for both invoke and marshaller, which address fields by
       * index: 0 through 7 are plain fields, 8 and 9 are the type conditions for the two inline
       * fragments.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.b("id", "id", null, false, CustomScalarType.ID, null),
        r.i("token", "token", null, false, null),
        r.d("status", "status", null, false, null),
        r.b("periodStart", "periodStart", null, false, CustomScalarType.ISODATETIME, null),
        r.b("total", "total", null, false, CustomScalarType.MONEY, null),
        r.b("paidAt", "paidAt", null, true, CustomScalarType.ISODATETIME, null),
        r.a("payable", "payable", null, false, null),
        r.e("__typename", "__typename", listOf(r.c_2.a(arrayOf("InvoiceTrip")))),
        r.e("__typename", "__typename", listOf(r.c_2.a(arrayOf("InvoiceFine"))))
      )
    }
  }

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
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], __typename)
          writer.b(RESPONSE_FIELDS[1] as r.d_2, id)
          writer.f(RESPONSE_FIELDS[2], token)
          writer.f(RESPONSE_FIELDS[3], status.rawValue)
          writer.b(RESPONSE_FIELDS[4] as r.d_2, periodStart)
          writer.b(RESPONSE_FIELDS[5] as r.d_2, total)
          writer.b(RESPONSE_FIELDS[6] as r.d_2, paidAt)
          writer.e(RESPONSE_FIELDS[7], payable)
          writer.b(RESPONSE_FIELDS[8] as r.d_2, periodEnd)
          writer.b(RESPONSE_FIELDS[9] as r.d_2, totalLimit)
          writer.d(RESPONSE_FIELDS[10], items) { list, listItemWriter ->
            list?.forEach { item ->
              listItemWriter.a(item.marshaller())
            }
          }
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): AsInvoiceTrip = reader.run {
        val __typename = f(RESPONSE_FIELDS[0])!!
        val id = c<String>(RESPONSE_FIELDS[1] as r.d_2)!!
        val token = f(RESPONSE_FIELDS[2])!!
        val status = InvoiceStatus2.safeValueOf(f(RESPONSE_FIELDS[3])!!)
        val periodStart = c<Date>(RESPONSE_FIELDS[4] as r.d_2)!!
        val total = c<Double>(RESPONSE_FIELDS[5] as r.d_2)!!
        val paidAt = c<Date>(RESPONSE_FIELDS[6] as r.d_2)
        val payable = j(RESPONSE_FIELDS[7])!!
        val periodEnd = c<Date>(RESPONSE_FIELDS[8] as r.d_2)!!
        val totalLimit = c<Double>(RESPONSE_FIELDS[9] as r.d_2)!!
        // items is nullable as a list, so a missing list stays null, but any null element inside
        // it throws.
        val items = g(RESPONSE_FIELDS[10]) { reader ->
          reader.b {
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

      /**
       * Indices 8 to 10 hold the fields only an InvoiceTrip carries, after the eight shared with
       * Row.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.b("id", "id", null, false, CustomScalarType.ID, null),
        r.i("token", "token", null, false, null),
        r.d("status", "status", null, false, null),
        r.b("periodStart", "periodStart", null, false, CustomScalarType.ISODATETIME, null),
        r.b("total", "total", null, false, CustomScalarType.MONEY, null),
        r.b("paidAt", "paidAt", null, true, CustomScalarType.ISODATETIME, null),
        r.a("payable", "payable", null, false, null),
        r.b("periodEnd", "periodEnd", null, false, CustomScalarType.ISODATETIME, null),
        r.b("totalLimit", "totalLimit", null, false, CustomScalarType.MONEY, null),
        r.g("items", "items", null, true, null)
      )
    }
  }

  data class Item(
    val __typename: String = "InvoiceItem"
  ) {
    fun marshaller(): n {
      return object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], __typename)
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): Item = reader.run {
        val __typename = f(RESPONSE_FIELDS[0])!!
        Item(
          __typename = __typename
        )
      }

      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null)
      )
    }
  }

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
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], __typename)
          writer.b(RESPONSE_FIELDS[1] as r.d_2, id)
          writer.f(RESPONSE_FIELDS[2], token)
          writer.f(RESPONSE_FIELDS[3], status.rawValue)
          writer.b(RESPONSE_FIELDS[4] as r.d_2, periodStart)
          writer.b(RESPONSE_FIELDS[5] as r.d_2, total)
          writer.b(RESPONSE_FIELDS[6] as r.d_2, paidAt)
          writer.e(RESPONSE_FIELDS[7], payable)
          writer.f(RESPONSE_FIELDS[8], description)
        }
      }
    }

    companion object {
      operator fun invoke(reader: o): AsInvoiceFine = reader.run {
        val __typename = f(RESPONSE_FIELDS[0])!!
        val id = c<String>(RESPONSE_FIELDS[1] as r.d_2)!!
        val token = f(RESPONSE_FIELDS[2])!!
        val status = InvoiceStatus2.safeValueOf(f(RESPONSE_FIELDS[3])!!)
        val periodStart = c<Date>(RESPONSE_FIELDS[4] as r.d_2)!!
        val total = c<Double>(RESPONSE_FIELDS[5] as r.d_2)!!
        val paidAt = c<Date>(RESPONSE_FIELDS[6] as r.d_2)
        val payable = j(RESPONSE_FIELDS[7])!!
        // description is non-nullable, so an InvoiceFine without one fails the parse.
        val description = f(RESPONSE_FIELDS[8])!!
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
        r.i("__typename", "__typename", null, false, null),
        r.b("id", "id", null, false, CustomScalarType.ID, null),
        r.i("token", "token", null, false, null),
        r.d("status", "status", null, false, null),
        r.b("periodStart", "periodStart", null, false, CustomScalarType.ISODATETIME, null),
        r.b("total", "total", null, false, CustomScalarType.MONEY, null),
        r.b("paidAt", "paidAt", null, true, CustomScalarType.ISODATETIME, null),
        r.a("payable", "payable", null, false, null),
        r.i("description", "description", null, false, null)
      )
    }
  }

  companion object {
    /**
     * This hash identifies the query for persisted-query requests and has to change whenever
     * QUERY_DOCUMENT changes.
     */
    const val OPERATION_ID: String =
        "5a3675f9e7c52a7356675f700b21a8759d9ac754bfb42b980aa6c8a8e25dfbf3"

    /**
     * The document's selections must line up with the RESPONSE_FIELDS arrays above; a field added
     * here without a matching entry is never read.
     */
    val QUERY_DOCUMENT: String = k_2.a("""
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

    val OPERATION_NAME: e.a.a.h.o = object : e.a.a.h.o {
      override fun a() = "PaginatedInvoices"
    }
  }
}
