/*
 * Lists partner account error codes; safeValueOf matches a raw string exactly and returns
 * UNKNOWN__ for any unmatched value instead of throwing.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class PartnerAccountErrorCode(override val rawValue: String) : f_2 {
  ERR_PARTNER_ACCOUNT_NOT_FOUND("ERR_PARTNER_ACCOUNT_NOT_FOUND"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): PartnerAccountErrorCode = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
