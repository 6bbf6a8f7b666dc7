package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * An enumeration.
 */
enum class PartnerProvider(
  override val rawValue: String
) : EnumValue {
  MILAN_ATM("milan_atm"),
  OBOS("obos"),
  /**
   * An enum value that is not covered in this schema.
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * Lookup is an exact rawValue match; a provider missing from this list becomes UNKNOWN__.
   */
  companion object {
    /**
     * Find a [PartnerProvider] by [rawValue] or return [UNKNOWN__]
     */
    fun safeValueOf(rawValue: String): PartnerProvider = values().find { it.rawValue == rawValue
        } ?: UNKNOWN__
  }
}
