/*
 * Lists the errors a phone verification can report, from a bad, unknown or in-use number and rate
 * limiting to a missing, wrong, denied or expired verification.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue as f_2

enum class PhoneVerificationError(override val rawValue: String) : f_2 {
  ERR_PHONE_VERIFICATION_ERROR("ERR_PHONE_VERIFICATION_ERROR"),
  ERR_INVALID_PHONE_NUMBER("ERR_INVALID_PHONE_NUMBER"),
  ERR_UNKNOWN_PHONE_NUMBER("ERR_UNKNOWN_PHONE_NUMBER"),
  ERR_IN_USE_PHONE_NUMBER("ERR_IN_USE_PHONE_NUMBER"),
  ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT("ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT"),
  ERR_PHONE_VERIFICATION_NOT_FOUND("ERR_PHONE_VERIFICATION_NOT_FOUND"),
  ERR_INVALID_PHONE_VERIFICATION_CODE("ERR_INVALID_PHONE_VERIFICATION_CODE"),
  ERR_PHONE_VERIFICATION_DENIED("ERR_PHONE_VERIFICATION_DENIED"),
  ERR_PHONE_VERIFICATION_EXPIRED("ERR_PHONE_VERIFICATION_EXPIRED"),
  /**
   * Constant for unknown enum values
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    /**
     * Any code not in this list maps to UNKNOWN__ rather than throwing, so a when over the result
     * needs that branch too.
     */
    fun fromRawValue(rawValue: String): PhoneVerificationError = values().find { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
