/*
 * Presenter contract for the trip history screen: view lifecycle, refresh and scroll-driven
 * paging.
 */
package no.talrebex.bysykkel.tripHistory

import no.talrebex.bysykkel.support.ThrottledEventListener

interface TripHistoryPresenter: ThrottledEventListener {

    fun attachView(view: TripHistoryView)
    fun detachView()
    fun refresh()
    fun onListScrolled(lastVisibleItem: Int)
}
