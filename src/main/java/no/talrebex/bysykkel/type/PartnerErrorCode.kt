/*
 * Names the error codes a partner operation can report, each raw value spelled the same as its
 * constant.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class PartnerErrorCode(override val rawValue: String) : f_2 {
  ERR_PARTNER("ERR_PARTNER"),
  ERR_PARTNER_VALIDATION("ERR_PARTNER_VALIDATION"),
  ERR_PARTNER_NOT_SUPPORTED("ERR_PARTNER_NOT_SUPPORTED"),
  ERR_PARTNER_ACCOUNT_NOT_FOUND("ERR_PARTNER_ACCOUNT_NOT_FOUND"),
  ERR_PARTNER_ACCOUNT_ALREADY_EXISTS("ERR_PARTNER_ACCOUNT_ALREADY_EXISTS"),
  ERR_PARTNER_ACCOUNT_INVALID("ERR_PARTNER_ACCOUNT_INVALID"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * A linear, case-sensitive search over values(), so an unrecognised code such as "ERR_partner"
     * yields UNKNOWN__.
     */
    fun fromRawValue(rawValue: String): PartnerErrorCode = values().find { it.rawValue == rawValue }
        ?: UNKNOWN__
  }
}
