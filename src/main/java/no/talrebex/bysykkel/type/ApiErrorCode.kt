package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

/**
 * An enumeration.
 */
enum class ApiErrorCode(
  override val rawValue: String
) : EnumValue {
  /**
   * Raw values match the constant names exactly, unlike the lowercase raw values of the other
   * enums.
   */
  ERR_PARTNER("ERR_PARTNER"),
  ERR_PARTNER_VALIDATION("ERR_PARTNER_VALIDATION"),
  ERR_PARTNER_NOT_SUPPORTED("ERR_PARTNER_NOT_SUPPORTED"),
  ERR_PARTNER_ACCOUNT_NOT_FOUND("ERR_PARTNER_ACCOUNT_NOT_FOUND"),
  ERR_PARTNER_ACCOUNT_ALREADY_EXISTS("ERR_PARTNER_ACCOUNT_ALREADY_EXISTS"),
  ERR_PARTNER_ACCOUNT_INVALID("ERR_PARTNER_ACCOUNT_INVALID"),
  ERR_DISCOUNT("ERR_DISCOUNT"),
  ERR_DISCOUNT_INACTIVE("ERR_DISCOUNT_INACTIVE"),
  ERR_DISCOUNT_LIMIT_REACHED("ERR_DISCOUNT_LIMIT_REACHED"),
  ERR_DISCOUNT_USED("ERR_DISCOUNT_USED"),
  ERR_DISCOUNT_NOT_FOUND("ERR_DISCOUNT_NOT_FOUND"),
  /**
   * An enum value that is not covered in this schema.
   */
  UNKNOWN__("UNKNOWN__");

  /**
   * A raw value matches only with identical case; unmatched codes become UNKNOWN__, so error
   * handling should treat that as a generic failure.
   */
  companion object {
    /**
     * Find a [ApiErrorCode] by [rawValue] or return [UNKNOWN__]
     */
    fun safeValueOf(rawValue: String): ApiErrorCode = values().find { it.rawValue == rawValue
        } ?: UNKNOWN__
  }
}
