package no.talrebex.bysykkel.type

import e.a.a.h.k_2
import e.a.a.h.l_2
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2

/**
 * Query options for a paginated list of results.
 */
data class QueryOptions(
  /**
   * Result page number
   */
  val page: k_2<Int?> = k_2.a(),
  /**
   * Number of results per page
   */
  val perPage: k_2<Int?> = k_2.a(),
  /**
   * Result order
   */
  val order: k_2<String?> = k_2.a(),
  /**
   * The field to order by
   */
  val orderBy: k_2<String?> = k_2.a(),
  val showDeleted: k_2<Boolean?> = k_2.a()
) : l_2 {
  /**
   * Each field is written only when its c flag is set, so absent fields are omitted entirely while
   * a set null is still written.
   */
  override fun a(): f_2 = object : f_2 {
    override fun a(writer: g_2) {
      if (page.c) {
        // Ints go through writer.a, strings through f and booleans through g; keep the writer
        // method matched to each type.
        writer.a("page", page.b)
      }
      if (perPage.c) {
        writer.a("perPage", perPage.b)
      }
      if (order.c) {
        writer.f("order", order.b)
      }
      if (orderBy.c) {
        writer.f("orderBy", orderBy.b)
      }
      if (showDeleted.c) {
        writer.g("showDeleted", showDeleted.b)
      }
    }
  }
}
