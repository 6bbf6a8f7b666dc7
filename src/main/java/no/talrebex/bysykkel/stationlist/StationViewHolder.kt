/*
 * Renders one station row: the title, a distance label when the location is known, and
 * availability icons (one per vehicle category plus one for parking). bind rebuilds the icons each
 * time because holders are recycled. The parkingEnabled flag decides whether the vehicle icons or
 * the parking icon appear enabled. A click reports the station's remoteId to the listener.
 */
package no.talrebex.bysykkel.stationlist

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationState
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.stations.map.StationSelectionListener
import no.talrebex.bysykkel.stationdetails.AvailabilityItemType
import no.talrebex.bysykkel.ui.views.AvailabilityTextView
import no.talrebex.bysykkel.util.DistanceFormatter

internal class StationViewHolder(stationRow: View) : RecyclerView.ViewHolder(stationRow) {
    private val titleView: TextView = stationRow.findViewById(R.id.station_title)
    private val distanceView: TextView = stationRow.findViewById(R.id.distance_to_station)
    private val iconsContainer: ViewGroup = stationRow.findViewById(R.id.availability_icons_container)
    /**
     * Holds only the icons from the latest bind; it is cleared first so a recycled row keeps no
     * icons from an earlier station.
     */
    private val icons = ArrayList<AvailabilityTextView>()
    private val iconSpacing: Int = stationRow.context.resources.getDimensionPixelSize(R.dimen.availability_icons_spacing)

    fun bind(station: Station, listener: StationSelectionListener, parkingEnabled: Boolean, location: UserLocation, distance: Int) {
        // The prefix is added only when the data store reports superpowers and the station is not
        // ACTIVE; otherwise it is empty.
        val flexingEmoji = if (DataModelStore.getInstance().hasSuperpowers() && station.state != StationState.ACTIVE) {
            "\uD83D\uDCAA "
        } else {
            ""
        }

        titleView.text = "$flexingEmoji${station.title}"

        // Clearing and hiding the label when the location is unknown stops a recycled row from
        // showing an old distance.
        if (location != UnknownUserLocation) {
            val distanceLabel = DistanceFormatter.format(distance)
            distanceView.visibility = View.VISIBLE
            distanceView.text = distanceLabel
        } else {
            distanceView.visibility = View.GONE
            distanceView.text = ""
        }

        icons.clear()
        iconsContainer.removeAllViews()

        // A disabled station gets no icons, and its container is hidden.
        if (station.isEnabled) {
            for (availability in station.availability.vehicleCategoriesAvailability) {
                val icon = AvailabilityTextView(itemView.context)
                icon.setAvailability(
                    numAvailable = "${availability.availableCount}",
                    iconRes = AvailabilityItemType.fromVehicleCategory(availability.category).iconResId
                )
                // Vehicle icons and the parking icon are enabled oppositely: while parking is
                // enabled, the vehicle icons are disabled.
                icon.isEnabled = !parkingEnabled
                icons.add(icon)
            }

            val parkingIcon = AvailabilityTextView(itemView.context)
            parkingIcon.setAvailability(availabilityText(station), AvailabilityItemType.PARKING.iconResId)
            parkingIcon.isEnabled = parkingEnabled
            icons.add(parkingIcon)

            for ((i, icon) in icons.withIndex()) {
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                // Every icon except the first gets a leading margin; with three icons, only the
                // second and third are spaced.
                if (i != 0) {
                    layoutParams.marginStart = iconSpacing
                }

                iconsContainer.addView(icon, layoutParams)
            }

            iconsContainer.visibility = View.VISIBLE
        } else {
            iconsContainer.visibility = View.GONE
        }

        itemView.setOnClickListener { listener.selectStation(station.remoteId) }
    }

    /**
     * Shows "∞" for infinite parking space, otherwise the availableLocks count.
     */
    private fun availabilityText(station: Station): String =
        if (station.hasInfiniteParkingSpace()) "∞" else "${station.availableLocks}"
}
