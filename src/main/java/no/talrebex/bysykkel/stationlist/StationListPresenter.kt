/*
 * The contract the list fragment drives through its lifecycle. It also exposes the registry that
 * the adapter reads distances from.
 */
package no.talrebex.bysykkel.stationlist

import no.talrebex.bysykkel.state.StationRegistry

interface StationListPresenter {

    fun attachView(view: StationListView)

    fun detachView()

    fun startObserving()

    fun stopObserving()

    fun setListType(listType: String)

    val stationsRepository: StationRegistry
}
