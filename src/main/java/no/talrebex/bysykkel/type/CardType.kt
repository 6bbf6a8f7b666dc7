/*
 * Maps GraphQL card type strings to PHYSICAL or VIRTUAL, and anything else to UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class CardType(
  override val rawValue: String
): f_2 {
  PHYSICAL("physical"),

  VIRTUAL("virtual"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Needs an exact lowercase match, so "Virtual" returns UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): CardType = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
