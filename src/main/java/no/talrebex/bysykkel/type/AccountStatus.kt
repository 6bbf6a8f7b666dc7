/*
 * Maps GraphQL account status strings to constants, with UNKNOWN__ catching any server value not
 * listed here.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class AccountStatus(
  override val rawValue: String
): f_2 {
  PENDING("pending"),

  ACTIVE("active"),

  DISABLED("disabled"),

  INACTIVE("inactive"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Compares against rawValue, not the constant name, so "ACTIVE" yields UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): AccountStatus = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
