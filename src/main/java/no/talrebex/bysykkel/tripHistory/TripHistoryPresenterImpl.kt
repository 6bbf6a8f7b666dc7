/*
 * Loads the personal summary and the paged trip history from the repository and pushes results to
 * whichever view is attached, so results arriving while detached are dropped. refresh or onDismiss
 * requests the summary and page 1; later pages follow from onListScrolled once some page has been
 * kept. All subscriptions collect in one CompositeDisposable, which onAction disposes. Each
 * request first checks the login state and shows the offline state when logged out, and each
 * failure shows a loading error and is reported.
 */
package no.talrebex.bysykkel.tripHistory

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.PersonalSummary
import no.talrebex.bysykkel.model.TripHistoryItem
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.rx.DisposableUtils
import timber.log.Timber

internal class TripHistoryPresenterImpl
    (private val bysykkelService: TripRepository, private val networkErrorRepository: AuthErrorReporter) : TripHistoryPresenter {

    private var view: TripHistoryView? = null

    private var disposables = CompositeDisposable()

    // Highest page kept so far; it stays at the undefined marker while the first page comes back
    // empty.
    private var currentlyMaxFetchedPage = UNDEFINED_TRIP_HISTORY_PAGE

    override fun attachView(view: TripHistoryView) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    private fun requestSummary() {
        if (!SessionState.isLoggedIn()) {
            view?.showOffline()
            return
        }

        // The result of DisposableUtils.add replaces disposables, so later requests and onAction
        // work on it.
        disposables = DisposableUtils.add(disposables, bysykkelService.getPersonalSummary().subscribeWith(object : DisposableObserver<PersonalSummary>() {
            override fun onNext(personalSummary: PersonalSummary) {
                Timber.d("Trip history summary loaded")
                view?.setTripStatistics(personalSummary)
            }

            override fun onError(e: Throwable) {
                Timber.w(e, "Fetching trip history summary failed")
                view?.showLoadingFailed()
                networkErrorRepository.reportError(e)
            }

            override fun onComplete() {}
        }))
    }

    private fun requestTrips(page: Int) {
        if (!SessionState.isLoggedIn()) {
            view?.showOffline()
            Timber.d("No network. Cannot fetch trip history.")
            return
        }
        Timber.d("Trip history page $page requested")
        disposables = DisposableUtils.add(disposables, bysykkelService.getTripHistory(page).subscribeWith(object : DisposableObserver<List<TripHistoryItem>>() {
            override fun onNext(tripHistory: List<TripHistoryItem>) {
                Timber.d("Trip history page $page loaded")
                // An empty page counts as no trips only before any page was kept; an empty later
                // page still advances currentlyMaxFetchedPage and is passed to showTrips.
                if (currentlyMaxFetchedPage == UNDEFINED_TRIP_HISTORY_PAGE && tripHistory.isEmpty()) {
                    view?.showNoTrips()
                } else {
                    currentlyMaxFetchedPage = page
                    view?.showTrips(tripHistory)
                }
            }

            override fun onError(e: Throwable) {
                Timber.w(e, "Fetching trip history $page failed")
                view?.showLoadingFailed()
                networkErrorRepository.reportError(e)
            }

            override fun onComplete() {}
        }))
    }

    private fun requestFirstPage() {
        requestTrips(1)
    }

    private fun requestNextPage() {
        requestTrips(currentlyMaxFetchedPage + 1)
    }

    override fun onDismiss() {
        requestSummary()
        requestFirstPage()
    }

    override fun refresh() {
        onDismiss()
    }

    override fun onAction() {
        DisposableUtils.dispose(disposables)
    }

    override fun onListScrolled(lastVisibleItem: Int) {
        // Paging stays off until a page has been kept, so a history that came back empty never
        // asks for page 0.
        if (currentlyMaxFetchedPage != UNDEFINED_TRIP_HISTORY_PAGE && lastVisibleItem > currentlyMaxFetchedPage) {
            requestNextPage()
        }
    }

    companion object {
        private const val UNDEFINED_TRIP_HISTORY_PAGE = -1
    }

}
