/*
 * Feeds a RecyclerView with station rows. It holds the station list, the user's location and a
 * parking flag, and passes all three to a StationViewHolder on each bind, along with a distance
 * looked up per station. Each setter calls notifyDataSetChanged, so every visible row is rebound
 * rather than diffed.
 */
package no.talrebex.bysykkel.stationlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.StationRegistry
import no.talrebex.bysykkel.stations.map.StationSelectionListener

class StationListAdapter(
        private val clickListener: StationSelectionListener,
        private val stationsRepository: StationRegistry,
        private var parkingEnabled: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var stations: List<Station> = mutableListOf()
    private var userLocation: UserLocation = UnknownUserLocation

    /**
     * Only a real change triggers a rebind; setting the same flag again does nothing.
     */
    fun setParkingEnabled(enabled: Boolean) {
        if (parkingEnabled != enabled) {
            parkingEnabled = enabled
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return stations.size
    }

    /**
     * Ids come from the station's hashCode; the fragment turns on stable ids, so rows are matched
     * across updates by this value.
     */
    override fun getItemId(position: Int): Long {
        return stations[position]?.hashCode()?.toLong() ?: -1
    }

    /**
     * An equal location leaves the rows alone; UnknownUserLocation makes each row hide its
     * distance label.
     */
    fun setUserLocation(userLocation: UserLocation) {
        if (this.userLocation != userLocation) {
            this.userLocation = userLocation
            notifyDataSetChanged()
        }
    }

    /**
     * Stores the caller's list as given, with no copy or comparison, and reads it by position on
     * every bind.
     */
    fun setStations(stations: List<Station>) {
        this.stations = stations
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val station = stations[position]

        if (station == null) {
            timber.log.Timber.e("No station to bind viewholder on, exiting")
            return
        }

        (holder as StationViewHolder).let {
            // Distance is fetched from the registry by remoteId at bind time and is not kept in
            // the list.
            val distance = stationsRepository.getDistance(station.remoteId)
            holder.bind(station, clickListener, parkingEnabled, userLocation, distance)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.recyclerview_station_item_vertical, parent, false
        )
        return StationViewHolder(itemView)
    }
}
