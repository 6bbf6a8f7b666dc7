package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * An enumeration.
 */
enum class PurchaseType(
  override val rawValue: String
) : EnumValue {
  VALUE_CODE("value_code"),
  SUBSCRIPTION("subscription"),
  EXTENDED_RENTAL("extended_rental"),
  PAY2GO("pay2go"),
  TRIP("trip"),
  VERIFICATION("verification"),
  BUSINESS_REGISTRATION_FEE("business_registration_fee"),
  BUSINESS_REGULAR_CHARGE("business_regular_charge"),
  /**
   * An enum value that is not covered in this schema.
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * Lookup is an exact rawValue match; any unmatched string yields UNKNOWN__ rather than an
   * exception.
   */
  companion object {
    /**
     * Find a [PurchaseType] by [rawValue] or return [UNKNOWN__]
     */
    fun safeValueOf(rawValue: String): PurchaseType = values().find { it.rawValue == rawValue
        } ?: UNKNOWN__
  }
}
