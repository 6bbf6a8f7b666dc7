package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * An enumeration.
 */
enum class PaymentStatus(
  override val rawValue: String
) : EnumValue {
  CREATED("created"),
  PENDING_PAYMENT("pending_payment"),
  COMPLETED("completed"),
  CANCELLED("cancelled"),
  PAYMENT_FAILED("payment_failed"),
  PARTIALLY_REFUNDED("partially_refunded"),
  PENDING_REFUND("pending_refund"),
  REFUNDED("refunded"),
  PAID("paid"),
  PAYMENT_POSTPONED("payment_postponed"),
  /**
   * An enum value that is not covered in this schema.
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * Lookup compares rawValue exactly and case-sensitively; any string not listed, including one
   * the server adds later, maps to UNKNOWN__ instead of throwing.
   */
  companion object {
    /**
     * Find a [PaymentStatus] by [rawValue] or return [UNKNOWN__]
     */
    fun safeValueOf(rawValue: String): PaymentStatus = values().find { it.rawValue == rawValue
        } ?: UNKNOWN__
  }
}
