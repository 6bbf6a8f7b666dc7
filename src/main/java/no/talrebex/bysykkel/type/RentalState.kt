/*
 * Maps the rental state strings of a GraphQL schema to Kotlin enum constants, with UNKNOWN__
 * standing for any string not listed here.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * An enumeration.
 */
enum class RentalState(
  override val rawValue: String
) : EnumValue {
  AWAITING_VEHICLE_SELECTION("awaiting_vehicle_selection"),
  AWAITING_WAKE_EVENT("awaiting_wake_event"),
  AWAITING_WAKE_EVENT_ON_RESUME("awaiting_wake_event_on_resume"),
  AWAITING_BOLT_LOCK_ARMED("awaiting_bolt_lock_armed"),
  AWAITING_BOLT_LOCKED("awaiting_bolt_locked"),
  AWAITING_VEHICLE_UNLOCK("awaiting_vehicle_unlock"),
  AWAITING_INTERACTION_CONFIRMATION("awaiting_interaction_confirmation"),
  AWAITING_UNLOCK_INTERACTION("awaiting_unlock_interaction"),
  AWAITING_VEHICLE_RESUME("awaiting_vehicle_resume"),
  BOLT_JAMMED_DURING_OPENING("bolt_jammed_during_opening"),
  BOLT_JAMMED_DURING_CLOSING("bolt_jammed_during_closing"),
  DOCKING_JAMMED("docking_jammed"),
  REMOVED_JAMMED("removed_jammed"),
  IN_PROGRESS("in_progress"),
  ON_HOLD("on_hold"),
  COMPLETED("completed"),
  CANCELLED("cancelled"),
  /**
   * UNKNOWN is a real schema value with raw string "unknown", distinct from UNKNOWN__, the
   * fallback for unmatched strings.
   */
  UNKNOWN("unknown"),
  AWAITING_LOCKED("awaiting_locked"),
  /**
   * An enum value that is not covered in this schema.
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * safeValueOf compares raw strings exactly, so "completed" gives COMPLETED but "Completed" falls
   * through to UNKNOWN__.
   */
  companion object {
    /**
     * Find a [RentalState] by [rawValue] or return [UNKNOWN__]
     */
    fun safeValueOf(rawValue: String): RentalState = values().find { it.rawValue == rawValue
        } ?: UNKNOWN__
  }
}
