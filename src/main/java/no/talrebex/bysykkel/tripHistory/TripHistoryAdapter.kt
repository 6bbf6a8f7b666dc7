/*
 * Turns pages of trip history into a flat RecyclerView list with header entries between trip rows,
 * and supplies the sticky-header callbacks that find and draw the header for any position. Trips
 * arrive through addTrips, which keeps the raw trips and the derived items list in step and marks
 * the first trip of each day; clearTrips empties both. Display strings are computed in
 * onBindViewHolder, which fills the row or header item from the trip's timestamps and station
 * titles before the view holder copies them into its views. A new header starts wherever
 * consecutive trips have different headerIds.
 */
package no.talrebex.bysykkel.tripHistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.model.TripHistoryItem
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.DateFormatter
import no.talrebex.bysykkel.util.LocaleUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class TripHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderInterface<TripHistoryAdapter.HeaderViewHolder> {


    /**
     * Flattened list the RecyclerView shows, header items and row items in display order; every
     * position passed to an adapter callback indexes into this list.
     */
    private val items: MutableList<ListItem> = ArrayList()
    /**
     * All trips received so far, in arrival order, kept so that a new batch can be compared with
     * the last trip of the previous batch.
     */
    private val trips: MutableList<TripHistoryItem> = ArrayList()

    /**
     * kk is the 1–24 hour field, so a trip starting at 00:15 is shown as 24:15.
     */
    private val timeFormatter: SimpleDateFormat = SimpleDateFormat("kk:mm", Locale.getDefault())
    private val dateFormatter: SimpleDateFormat = SimpleDateFormat("MMMM d", Locale.getDefault())
    /**
     * Used only for the Norwegian locale and lowercased there, giving for example "5. mars"; other
     * locales use dateFormatter, giving "March 5".
     */
    private val dayMonthFormatter: SimpleDateFormat = SimpleDateFormat("d. MMMM", Locale.getDefault())
    private val monthYearFormatter: SimpleDateFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())


    /**
     * Appends one batch and builds items only for its new trips, so earlier positions stay valid
     * and a single range insert is enough. Example: trips A and B on one day with headerId 1, then
     * C on the next day with headerId 2, yield header 1, A, B, header 2, C, with firstTripOfDay
     * true for A and C but false for B.
     */
    @Synchronized
    fun addTrips(tripsToAdd: List<TripHistoryItem>) {
        val oldTripCount = trips.size
        val oldItemCount = items.size
        trips.addAll(tripsToAdd)

        val headersAndRows = ArrayList<ListItem>()
        for (i in oldTripCount until trips.size) {
            var firstTripOfDay = true

            // Only the very first trip ever added gets an unconditional header; a later batch
            // starts at oldTripCount and is compared with the previous batch's last trip.
            if (0 == i) {
                headersAndRows.add(TripHistoryHeaderItem(trips[i].headerId, trips[i].startedAt))
            } else {
                // Same calendar day as the previous trip means the row hides its day label.
                if (DateFormatter.isSameDay(trips[i - 1].startedAt, trips[i].startedAt)) {
                    firstTripOfDay = false
                }
                // A new header starts whenever the header id changes between consecutive trips
                if (trips[i - 1].headerId != trips[i].headerId) {
                    headersAndRows.add(TripHistoryHeaderItem(trips[i].headerId, trips[i].startedAt))
                }
            }

            headersAndRows.add(TripHistoryRowItem.fromItem(trips[i]))
            trips[i].firstTripOfDay = firstTripOfDay
        }

        items.addAll(headersAndRows)
        // Items are only appended, so the inserted range starts at the old item count.
        notifyItemRangeInserted(oldItemCount, headersAndRows.size)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Rows report the id derived from their trip id, headers their headerId.
     */
    override fun getItemId(position: Int): Long {

        return when (val item = items[position]) {
            is TripHistoryRowItem -> item.itemId
            is TripHistoryHeaderItem -> item.headerId
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is TripHistoryRowItem -> VIEW_TYPE_TRIP_ROW
            is TripHistoryHeaderItem -> VIEW_TYPE_TRIP_HEADER
        }
    }

    /**
     * Empties both lists together, because addTrips relies on trips.size matching what items was
     * built from.
     */
    @Synchronized
    fun clearTrips() {
        trips.clear()
        items.clear()
        notifyDataSetChanged()
    }

    private fun bindHeaderDate(header: TripHistoryHeaderItem) {

        // A header without a start time is labelled with the current month and year.
        header.label = monthYearFormatter.format(header.startedAt ?: Date()).uppercase(Locale.ROOT)
    }

    /**
     * Fills the row's display strings from its trip: a missing time shows as "?", a missing start
     * station as "-", and a missing end station as the cancelled-trip title.
     */
    private fun bindTripRow(context: Context, row: TripHistoryRowItem) {

        val startedAt = row.item.startedAt ?: Date()

        row.dayMonth =
                if (LocaleUtils.isNorwegian(Locale.getDefault())) {
                    dayMonthFormatter.format(startedAt).lowercase(Locale.ROOT)
                } else {
                    dateFormatter.format(startedAt)
                }

        row.startTime = row.item.startedAt?.let { timeFormatter.format(it) } ?: "?"
        row.endTime = row.item.endedAt?.let { timeFormatter.format(it) } ?: "?"
        row.partOfDay = DateFormatter.describeTimeOfDay(context, row.item.startedAt)
        row.startStation = if (row.item.startStationTitle.isNullOrEmpty()) "-" else row.item.startStationTitle
        row.endStation = if (row.item.endStationTitle.isNullOrEmpty()) context.getString(R.string.error_trip_cancelled_title) else row.item.endStationTitle
        row.duration = DateFormatter.formatDuration(context, row.item.durationInSeconds, true)

    }


    /**
     * Display text is recomputed on every bind, so a header's label is set only once its position
     * has been bound here; bindHeaderViewHolder just reads that stored label.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TripRowViewHolder) {
            val tripHistoryItem = items[position] as TripHistoryRowItem
            val context: Context = holder.itemView.context
            bindTripRow(context, tripHistoryItem)
            holder.bind(tripHistoryItem)
        } else if (holder is HeaderViewHolder) {
            val header = items[position] as TripHistoryHeaderItem
            bindHeaderDate(header)
            holder.setHeaderText(header.label)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        return when (viewType) {
            VIEW_TYPE_TRIP_HEADER -> {
                val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_trip_history_header, parent, false)
                HeaderViewHolder(view)
            }
            VIEW_TYPE_TRIP_ROW -> {
                val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.trip_history_item_layout, parent, false)
                TripRowViewHolder(view)
            }
            else -> throw RuntimeException("ViewType $viewType is unknown.")
        }

    }

    override fun isHeader(position: Int): Boolean {
        return items[position] is TripHistoryHeaderItem
    }

    /**
     * Looks for the header whose headerId matches the row's trip; if none exists, indexOfFirst
     * gives -1 and position 0 is used instead.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        if (isHeader(itemPosition)) {
            return itemPosition
        }

        val headerId = (items[itemPosition] as TripHistoryRowItem).item.headerId
        return items.indexOfFirst {
            it is TripHistoryHeaderItem && it.headerId == headerId
        }.coerceAtLeast(0)
    }

    override fun bindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        holder.setHeaderText((items[position] as TripHistoryHeaderItem).label)
    }

    /**
     * Builds the separate holder for the sticky header, from the same layout as the in-list
     * headers.
     */
    override fun createViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_trip_history_header, parent, false)
        return HeaderViewHolder(view)
    }

    companion object {
        private const val VIEW_TYPE_TRIP_ROW = 2
        private const val VIEW_TYPE_TRIP_HEADER = 1

    }

    /**
     * Shared by in-list headers and the sticky header.
     */
    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val headerView: TextView = itemView.findViewById(R.id.tv_trip_history_list_header)
        fun setHeaderText(headerText: String) {
            headerView.text = headerText
        }

    }

    private class TripRowViewHolder(tripHistoryRow: View) : RecyclerView.ViewHolder(tripHistoryRow) {

        val dayMonthView: TextView = tripHistoryRow.findViewById(R.id.tv_trip_day_month)
        val partOfDayView: TextView = tripHistoryRow.findViewById(R.id.tv_trip_part_of_day)
        val startTimeView: TextView = tripHistoryRow.findViewById(R.id.tv_trip_start_time)
        val startStationView: TextView = tripHistoryRow.findViewById(R.id.tv_trip_start_station_name)
        val endTimeView: TextView = tripHistoryRow.findViewById(R.id.tv_trip_end_time)
        val endStationView: TextView = tripHistoryRow.findViewById(R.id.tv_trip_end_station_name)
        val durationView: TextView = tripHistoryRow.findViewById(R.id.tv_trip_readable_duration)

        fun bind(tripHistoryItem: TripHistoryRowItem) {
            // The date shows only on the first trip of each day, as marked by addTrips.
            dayMonthView.visibility = if (tripHistoryItem.item.firstTripOfDay) View.VISIBLE else View.GONE
            dayMonthView.text = tripHistoryItem.dayMonth
            partOfDayView.text = tripHistoryItem.partOfDay
            startTimeView.text = tripHistoryItem.startTime
            startStationView.text = tripHistoryItem.startStation
            // A trip with no end time hides both its end time and its end station.
            endTimeView.visibility = if (tripHistoryItem.item.endedAt != null) View.VISIBLE else View.GONE
            endStationView.visibility = if (tripHistoryItem.item.endedAt == null) View.GONE else View.VISIBLE
            endTimeView.text = tripHistoryItem.endTime
            endStationView.text = tripHistoryItem.endStation
            durationView.text = tripHistoryItem.duration
        }
    }


}
