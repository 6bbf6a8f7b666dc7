/*
 * Wraps one trip as a list row, together with the display strings the adapter fills in at bind
 * time.
 */
package no.talrebex.bysykkel.tripHistory

import no.talrebex.bysykkel.model.TripHistoryItem

internal class TripHistoryRowItem(val itemId: Long,
                                  val item: TripHistoryItem) : ListItem() {
    var dayMonth = ""
    var startTime = ""
    var endTime = ""
    var partOfDay = ""
    var startStation = ""
    var endStation = ""
    var duration = ""
    /**
     * Equality and hashCode use only itemId and the trip; the display strings are ignored.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is TripHistoryRowItem) {
            return false
        }

        if (itemId != o.itemId) {
            return false
        }

        if (item != o.item) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = itemId.hashCode()
        result = 31 * result + item.hashCode()
        return result
    }

    override fun toString(): String {
        return "TripHistoryRowItem(itemId=$itemId, item=$item)"
    }

    companion object {
        /**
         * The row id is the trip id's hashCode widened to Long.
         */
        fun fromItem(item: TripHistoryItem): TripHistoryRowItem {
            return TripHistoryRowItem(
                    item.id.hashCode().toLong(),
                    item
            )
        }
    }


}
