package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * An enumeration.
 */
enum class PaymentFailureReason2(
  override val rawValue: String
) : EnumValue {
  INSUFFICIENT_FUNDS("INSUFFICIENT_FUNDS"),
  CARD_EXPIRED("CARD_EXPIRED"),
  INVALID_AMOUNT("INVALID_AMOUNT"),
  FRAUDULENT("FRAUDULENT"),
  /**
   * UNKNOWN is a real server value, distinct from UNKNOWN__, which marks a reason not listed here.
   */
  UNKNOWN("UNKNOWN"),
  PROCESSING_ERROR("PROCESSING_ERROR"),
  CARD_BLACKLISTED("CARD_BLACKLISTED"),
  NO_PAYMENT_METHOD("NO_PAYMENT_METHOD"),
  /**
   * An enum value that is not covered in this schema.
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * An exact, case-sensitive match; an unlisted reason yields UNKNOWN__ rather than UNKNOWN.
   */
  companion object {
    /**
     * Find a [PaymentFailureReason2] by [rawValue] or return [UNKNOWN__]
     */
    fun safeValueOf(rawValue: String): PaymentFailureReason2 = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
