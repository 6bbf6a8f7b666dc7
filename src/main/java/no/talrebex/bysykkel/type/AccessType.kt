/*
 * Maps GraphQL access type strings to constants, turning unrecognised strings into UNKNOWN__
 * instead of throwing.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class AccessType(
  override val rawValue: String
): f_2 {
  PHYSICAL("physical"),

  VIRTUAL("virtual"),

  HYBRID("hybrid"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * The match is exact and case-sensitive, so "Physical" returns UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): AccessType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
