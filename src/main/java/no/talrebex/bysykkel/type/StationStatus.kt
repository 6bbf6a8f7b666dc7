/*
 * Maps GraphQL station status strings to constants, with UNKNOWN__ taking any status not listed
 * here.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class StationStatus(
  override val rawValue: String
): f_2 {
  PLANNING("planning"),

  ACTIVE("active"),

  DECOMMISSIONED("decommissioned"),

  MAINTENANCE("maintenance"),

  TESTING("testing"),

  NOT_IN_SERVICE("not_in_service"),

  /**
   * Auto generated constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Snake-case raw values must match exactly, so "not_in_service" maps to NOT_IN_SERVICE but
     * "not-in-service" maps to UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): StationStatus = values().find { it.rawValue == rawValue } ?: UNKNOWN__
  }
}
