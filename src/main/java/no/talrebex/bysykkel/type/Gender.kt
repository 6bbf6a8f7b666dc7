/*
 * Maps GraphQL gender strings to constants, and unlisted strings become UNKNOWN__, which is
 * distinct from OTHER.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class Gender(
  override val rawValue: String
): f_2 {
  MALE("male"),

  FEMALE("female"),

  OTHER("other"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * The match is case-sensitive, so "Male" returns UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): Gender = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
