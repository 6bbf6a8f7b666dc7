package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

/**
 * Represents the general status to describe if this user is blocked or not.
 */
enum class BlockStatus(override val rawValue: String) : f_2 {
  /**
   * This user has NO blocks or warnings.
   */
  NONE("none"),
  /**
   * This user has warnings, but is not blocked.
   */
  WARNING("warning"),
  /**
   * This user is blocked.
   */
  BLOCKED("blocked"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Lowercase server strings are matched exactly; an unknown status falls back to UNKNOWN__
     * rather than NONE.
     */
    fun safeValueOf(rawValue: String): BlockStatus = values().find { it.rawValue == rawValue } ?:
        UNKNOWN__
  }
}
