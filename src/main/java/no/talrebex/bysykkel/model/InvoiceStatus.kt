/*
 * Converts invoice statuses between the remote InvoiceStatus2 type and this enum.
 */
package no.talrebex.bysykkel.model

import java.util.Locale

import no.talrebex.bysykkel.type.InvoiceStatus2

enum class InvoiceStatus {
    DRAFT,
    OPEN,
    PAID,
    VOID,
    UNCOLLECTIBLE,
    COLLECTION_FAILED,
    UNKNOWN;
    companion object {
        /**
         * Any remote name with no same-named constant here yields UNKNOWN instead of throwing.
         */
        fun fromRemote(remoteStatus: InvoiceStatus2): InvoiceStatus {
            return try {
                valueOf(remoteStatus.name)
            } catch (e: IllegalArgumentException) {
                UNKNOWN
            }
        }

        /**
         * Locale.ROOT keeps the lowercasing independent of the device locale; for example,
         * COLLECTION_FAILED becomes collection_failed.
         */
        fun toRemote(localStatus: InvoiceStatus) = InvoiceStatus2.safeValueOf(localStatus.name.lowercase(Locale.ROOT))
    }
}
