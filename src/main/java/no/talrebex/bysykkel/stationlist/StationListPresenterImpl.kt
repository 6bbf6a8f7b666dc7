/*
 * Decides what one station list page shows. On startObserving it loads stations for its list type,
 * then reloads each time the registry's station ids emit, and for MY_STATIONS also when the
 * suggested ids emit. It also forwards each user location to the view. All output goes through the
 * nullable view, so calls made while detached are dropped. setListType must come before
 * startObserving.
 */
package no.talrebex.bysykkel.stationlist

import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.LocationState
import no.talrebex.bysykkel.state.StationRegistry

class StationListPresenterImpl constructor(
        private val locationRepository: LocationState,
        override val stationsRepository: StationRegistry
) : StationListPresenter {

    private var view: StationListView? = null
    private lateinit var listType: StationListType
    /**
     * Uses clear() rather than dispose(), which leaves the container reusable, so the next
     * startObserving can add subscriptions again.
     */
    private val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()

    override fun attachView(view: StationListView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun startObserving() {
        // Loads once up front rather than waiting for the first emission.
        refresh()
        disposables.add(
                stationsRepository.stationIdsSubject
                        .subscribe {
                            refresh()
                        })

        if (listType == StationListType.MY_STATIONS) {
            disposables.add(
                    stationsRepository
                            .suggestedStationIdsSubject
                            .subscribe {
                                loadMyStations()
                            })
        }

        disposables.add(locationRepository.userLocationSubject
                .subscribe { location -> view?.setUserLocation(location) })
    }

    override fun setListType(listType: String) {
        // valueOf throws IllegalArgumentException for any name that is not a StationListType
        // constant.
        this.listType = StationListType.valueOf(listType)
    }

    override fun stopObserving() {
        disposables.clear()
    }

    private fun refresh() {
        when (listType) {
            StationListType.ALL_STATIONS -> loadAllStations()
            StationListType.MY_STATIONS -> loadMyStations()
        }
    }

    private fun loadMyStations() {
        val suggestedStations = stationsRepository.suggestedStations
        showStations(suggestedStations)
    }

    private fun loadAllStations() {
        // Reads the latest location synchronously from the subject. With no known location, the
        // page shows a location-unknown notice instead of stations.
        when (val currentLocation = locationRepository.userLocationSubject.value!!) {
            is UnknownUserLocation -> {
                view?.hideProgress()
                view?.hideStations()
                view?.showEmptyNotice()
                view?.setEmptyImage(R.drawable.ic_large_location_alt)
                view?.setEmptyText(view?.getContext()?.getString(R.string.location_unknown) ?: "")
            }
            else -> {
                val nearbyStations = stationsRepository.getNearbyStations(300, currentLocation)
                showStations(nearbyStations)
            }
        }
    }

    private fun showStations(stations: List<Station>) {
        view?.hideProgress()

        // An empty result shows the blank-slate image and a message chosen by list type; for
        // example, MY_STATIONS with no suggestions gets the your-stations text.
        if (stations.isEmpty()) {
            view?.hideStations()
            view?.showEmptyNotice()
            view?.setEmptyImage(R.drawable.illustration_station_list_blank_slate)
            showEmptyMessage()
        } else {
            view?.hideEmptyNotice()
            view?.showStations(stations)
        }
    }


    private fun showEmptyMessage() {
        val emptyStateText = when (listType) {
            // Falls back to an empty string when the view or its context is gone.
            StationListType.ALL_STATIONS -> view?.getContext()?.getString(R.string.station_list_no_stations_nearby) ?: ""
            StationListType.MY_STATIONS -> view?.getContext()?.getString(R.string.station_list_your_stations_no_stations) ?: ""
        }
        view?.setEmptyText(emptyStateText)
    }

    companion object
}
