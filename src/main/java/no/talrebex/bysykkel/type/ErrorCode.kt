/*
 * Maps error code strings onto enum constants. safeValueOf turns any raw string into its constant,
 * or into UNKNOWN__ when no constant carries that string.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class ErrorCode(override val rawValue: String) : EnumValue {
    ERR_NOT_FOUND("ERR_NOT_FOUND"),
    ERR_MISSING_AUTH_TOKEN("ERR_MISSING_AUTH_TOKEN"),
    ERR_ACCOUNT_ALREADY_HAS_SUBSCRIPTION("ERR_ACCOUNT_ALREADY_HAS_SUBSCRIPTION"),
    ERR_PRODUCT_NOT_PURCHASABLE("ERR_PRODUCT_NOT_PURCHASABLE"),
    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "err_not_found" yields UNKNOWN__.
         */
        fun safeValueOf(rawValue: String): ErrorCode {
            return values().find { it.rawValue == rawValue } ?: UNKNOWN__
        }
    }
}
