/*
 * Lists invoice states whose raw values are lowercase strings. safeValueOf maps a raw string back
 * to its constant, or to UNKNOWN__ when none matches.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.EnumValue

enum class InvoiceStatus2(override val rawValue: String) : EnumValue {
    DRAFT("draft"),
    OPEN("open"),
    PAID("paid"),
    VOID("void"),
    UNCOLLECTIBLE("uncollectible"),
    COLLECTION_FAILED("collection_failed"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * The lookup is case-sensitive, so "paid" gives PAID but "PAID" gives UNKNOWN__.
         */
        fun safeValueOf(rawValue: String): InvoiceStatus2 {
            return values().find { it.rawValue == rawValue } ?: UNKNOWN__
        }
    }
}
