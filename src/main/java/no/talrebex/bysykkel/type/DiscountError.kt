/*
 * Maps discount error codes returned by the GraphQL API to constants, and codes not listed here
 * become UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class DiscountError(
  override val rawValue: String
): f_2 {
  ERR_DISCOUNT("ERR_DISCOUNT"),

  ERR_DISCOUNT_INACTIVE("ERR_DISCOUNT_INACTIVE"),

  ERR_DISCOUNT_LIMIT_REACHED("ERR_DISCOUNT_LIMIT_REACHED"),

  ERR_DISCOUNT_USED("ERR_DISCOUNT_USED"),

  ERR_DISCOUNT_NOT_FOUND("ERR_DISCOUNT_NOT_FOUND"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Raw values equal the constant names, yet unlisted codes fall to UNKNOWN__, not to the
     * generic ERR_DISCOUNT.
     */
    fun safeValueOf(rawValue: String): DiscountError = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
