/*
 * Names the user payment error codes, of which only a missing payment method is listed;
 * fromRawValue maps anything else to UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class UserPaymentErrorCode(override val rawValue: String) : f_2 {
  ERR_USER_NO_PAYMENT_METHOD("ERR_USER_NO_PAYMENT_METHOD"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun fromRawValue(rawValue: String): UserPaymentErrorCode = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
