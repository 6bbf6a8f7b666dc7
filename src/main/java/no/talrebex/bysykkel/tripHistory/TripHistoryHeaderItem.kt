/*
 * A list header entry. Equality and hashing depend only on headerId and startedAt, leaving the
 * mutable label out.
 */
package no.talrebex.bysykkel.tripHistory

import java.util.Date

class TripHistoryHeaderItem(val headerId: Long, val startedAt: Date?) : ListItem() {
    var label = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TripHistoryHeaderItem) return false

        if (headerId != other.headerId) return false
        if (startedAt != other.startedAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = headerId.hashCode()
        // A null startedAt hashes as 0, which is consistent with equals treating two null dates as
        // equal.
        result = 31 * result + (startedAt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TripHistoryHeaderItem(headerId=$headerId, startedAt=$startedAt)"
    }
}
