/*
 * Tells UNLOCK apart from PERIOD; safeValueOf matches the lowercase raw strings exactly, so
 * "UNLOCK" gives UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class PeriodType(override val rawValue: String) : f_2 {
  UNLOCK("unlock"),
  PERIOD("period"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): PeriodType = values().find { it.rawValue == rawValue } ?:
        UNKNOWN__
  }
}
