/*
 * Lists subscription error codes whose raw values match their names. fromRawValue maps a raw
 * string back to its constant.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class SubscriptionError(override val rawValue: String) : EnumValue {
    ERR_USER_NO_SUBSCRIPTION("ERR_USER_NO_SUBSCRIPTION"),
    ERR_PRODUCT_NOT_RENEWABLE("ERR_PRODUCT_NOT_RENEWABLE"),
    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * This is the same lookup that safeValueOf does in the other enums here: an exact match on
         * rawValue, with UNKNOWN__ for any string not listed.
         */
        fun fromRawValue(rawValue: String): SubscriptionError {
            return values().find { it.rawValue == rawValue } ?: UNKNOWN__
        }
    }
}
