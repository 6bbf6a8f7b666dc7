/*
 * Maps invoice sort field names to constants, and InvoiceSort uses ID as its default orderBy.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class InvoiceSortField(
  override val rawValue: String
): f_2 {
  ID("id"),

  CREATEDAT("createdAt"),

  STATUS("status"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Compares with rawValue, so "createdAt" matches but "CREATEDAT" gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): InvoiceSortField = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
