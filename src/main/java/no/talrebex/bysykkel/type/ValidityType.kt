package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

/**
 * Differentiates absolute and relative validity time frames
 */
enum class ValidityType(override val rawValue: String) : f_2 {
  ABSOLUTE("absolute"),
  RELATIVE("relative"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Lowercase raw values are matched exactly; any other string gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): ValidityType = values().find { it.rawValue == rawValue } ?:
        UNKNOWN__
  }
}
