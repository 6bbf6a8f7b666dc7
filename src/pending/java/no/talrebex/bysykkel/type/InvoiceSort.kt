package no.talrebex.bysykkel.type

import e.a.a.h.k_2
import e.a.a.h.l_2
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2

/**
 * Indicates how to sort invoices.
 */
data class InvoiceSort(
  /**
   * Sort order by a given field value.
   */
  val orderBy: k_2<InvoiceSortField> = k_2.c(InvoiceSortField.safeValueOf("id")),
  /**
   * Direction to sort the rows.
   */
  val orderDirection: k_2<SortDirection> = k_2.c(SortDirection.safeValueOf("DESC"))
) : l_2 {
  /**
   * The defaults are built with k_2.c, so both fields are written even when the caller passes
   * nothing, as their raw strings.
   */
  override fun a(): f_2 = object : f_2 {
    override fun a(writer: g_2) {
      if (orderBy.c) {
        writer.f("orderBy", orderBy.b?.rawValue)
      }
      if (orderDirection.c) {
        writer.f("orderDirection", orderDirection.b?.rawValue)
      }
    }
  }
}
