/*
 * Holds the two sort directions, whose raw values equal their uppercase names. safeValueOf
 * resolves a raw string and falls back to UNKNOWN__.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class SortDirection(override val rawValue: String) : EnumValue {
    ASC("ASC"),
    DESC("DESC"),
    /**
     * Constant for unknown enum values
     */
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * "asc" does not match ASC, so it yields UNKNOWN__.
         */
        fun safeValueOf(rawValue: String): SortDirection {
            return values().find { it.rawValue == rawValue } ?: UNKNOWN__
        }
    }
}
