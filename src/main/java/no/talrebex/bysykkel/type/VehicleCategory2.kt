/*
 * Lists vehicle categories by lowercase raw value; fromRawValue matches exactly, so "EBIKE" or an
 * unlisted category gives UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

/**
 * Category of vehicles
 */
enum class VehicleCategory2(override val rawValue: String) : f_2 {
  BIKE("bike"),
  EBIKE("ebike"),
  SCOOTER("scooter"),
  EBIKE_WITH_CHILDSEAT("ebike_with_childseat"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun fromRawValue(rawValue: String): VehicleCategory2 = values().find { it.rawValue == rawValue } ?:
        UNKNOWN__
  }
}
