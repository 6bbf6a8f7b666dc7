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
    private val disposables: g.a.t.a = g.a.t.a()

    override fun attachView(view: StationListView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    /**
     * An initial refresh shows data at once, before any subject emits.
     */
    override fun startObserving() {
        refresh()
        disposables.d(
                stationsRepository.stationIdsSubject
                        .Z {
                            refresh()
                        })

        // Only the suggested list reacts to changes in suggested station ids.
        if (listType == StationListType.MY_STATIONS) {
            disposables.d(
                    stationsRepository
                            .suggestedStationIdsSubject
                            .Z {
                                loadMyStations()
                            })
        }

        disposables.d(locationRepository.currentLocation
                .Z { location -> view?.setUserLocation(location) })
    }

    override fun setListType(listType: String) {
        this.listType = StationListType.valueOf(listType)
    }

    override fun stopObserving() {
        // All subscriptions are disposed together, so a later startObserving resubscribes from
        // scratch.
        disposables.f()
    }

    private fun refresh() {
        when (listType) {
            StationListType.ALL_STATIONS -> loadAllStations()
            StationListType.MY_STATIONS -> loadMyStations()
        }
    }

    private fun loadMyStations() {
        val suggestedStations = stationsRepository.getSuggestedStations()
        showStations(suggestedStations)
    }

    private fun loadAllStations() {
        // This expects currentLocation to already hold a value. The !! throws if nothing has been
        // emitted yet.
        when (val currentLocation = locationRepository.currentLocation.u0()!!) {
            is UnknownUserLocation -> {
                view?.hideStations()
                view?.showEmptyNotice()
                view?.setEmptyImage(R.drawable.ic_large_location_alt)
                view?.setEmptyText(view?.context?.getString(R.string.location_unknown) ?: "")
            }
            else -> {
                // This fetches nearby stations within 300 of the current location.
                val nearbyStations = stationsRepository.getNearbyStations(300, currentLocation)
                showStations(nearbyStations)
            }
        }
    }

    private fun showStations(stations: List<Station>) {
        // The progress bar is hidden on every outcome, whether or not the list is empty.
        view?.hideProgress()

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
            StationListType.ALL_STATIONS -> view?.context?.getString(R.string.station_list_no_stations_nearby) ?: ""
            StationListType.MY_STATIONS -> view?.context?.getString(R.string.station_list_your_stations_no_stations) ?: ""
        }
        view?.setEmptyText(emptyStateText)
    }

    companion object
}
