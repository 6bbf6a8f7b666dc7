/*
 * Names the fields that results can be ordered by, as constants over the raw values "id" and
 * "createdAt". Any string that matches neither maps to UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class OrderField(override val rawValue: String) : EnumValue {
    ID("id"),
    CREATEDAT("createdAt"),
    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * Matching is case-sensitive, so "ID" maps to UNKNOWN__.
         */
        fun safeValueOf(rawValue: String): OrderField {
            return values().find { it.rawValue == rawValue } ?: UNKNOWN__
        }
    }
}
