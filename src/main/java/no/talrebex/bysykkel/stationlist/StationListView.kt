/*
 * A passive screen the presenter drives. It toggles the list, the empty notice and the progress
 * bar, sets the empty-state image and text, and supplies a Context, which may be null, for string
 * lookups.
 */
package no.talrebex.bysykkel.stationlist

import android.content.Context
import androidx.annotation.DrawableRes
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation

interface StationListView {

    fun showStations(stations: List<Station>)

    fun hideStations()

    fun showEmptyNotice()

    fun hideEmptyNotice()

    fun setEmptyImage(@DrawableRes resId: Int)

    fun setEmptyText(emptyStateText: String)

    fun getContext(): Context?

    fun hideProgress()

    fun setUserLocation(userLocation: UserLocation)

}
