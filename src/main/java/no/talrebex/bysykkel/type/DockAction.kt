/*
 * Maps GraphQL dock action strings to constants, sending any unlisted string to UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class DockAction(
  override val rawValue: String
): f_2 {
  IN("in"),

  OUT("out"),

  FORCED("forced"),

  DISABLED("disabled"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Scans values() on every call, and "IN" does not match "in".
     */
    fun safeValueOf(rawValue: String): DockAction = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
