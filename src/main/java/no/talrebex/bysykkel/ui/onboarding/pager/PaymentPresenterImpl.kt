/*
 * Interprets the payment page's JSON result and drives the view. It parses the result into a
 * PaymentFlowState and branches on its status. On success it refreshes the current user from the
 * repository, stores that user, and hides progress. A cancelled or unrecognised status is tracked
 * in analytics and shown as an error. The view reference is nullable, so results that arrive after
 * detachView update nothing on screen.
 */
package no.talrebex.bysykkel.ui.onboarding.pager

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.PaymentFlowEndStatus
import no.talrebex.bysykkel.model.PaymentFlowState
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.JsonDecoder
import no.talrebex.bysykkel.rx.DisposableUtils
import java.util.Locale

class PaymentPresenterImpl(
        private val analytics: Analytics,
        private val bysykkelService: TripRepository
) : PaymentPresenter {

    private var view: PaymentView? = null

    /**
     * This holds the user-refresh subscription so that dispose can release it.
     */
    private var disposables = CompositeDisposable()

    override fun attachView(view: PaymentView) {
        this.view = view
    }

    /**
     * Only CANCELLED gets its own message; any other status falls into the generic failure event
     * and text.
     */
    private fun reportEndStatus(status: PaymentFlowEndStatus) {
        when (status) {
            PaymentFlowEndStatus.CANCELLED -> {
                analytics.trackEvent("Onboarding", "Purchase failed - cancelled")
                view?.showErrorMessage(R.string.platform_error_purchase_cancelled)
            }
            else -> {
                analytics.trackEvent("Onboarding", "Purchase failed - unspecified")
                view?.showErrorMessage(R.string.error_payment_default)
            }
        }
    }

    override fun handlePaymentResult(jsonData: String) {
        // The raw string from the page is mapped onto PaymentFlowState with Gson.
        val state = JsonDecoder.create(com.google.gson.Gson()).fromJson(jsonData, PaymentFlowState::class.java)

        when {
            // The status is compared case-insensitively, so "SUCCESS" lowercases to "success" and
            // matches. A null status makes the left side null, which equals neither string, so it
            // falls through to UNSPECIFIED.
            state.paymentStatus?.lowercase(Locale.getDefault()).equals("success") -> {
                timber.log.Timber.d("Purchase flow succeeded")
                // The user is reloaded after a purchase so the shared store reflects the new
                // subscription.
                val disposable = bysykkelService.getCurrentUser()
                        .subscribeWith(object : DisposableObserver<User>() {
                            override fun onNext(user: User) {
                                DataModelStore.instance.setUser(user)
                                timber.log.Timber.d("User is updated after purchase")
                                // Progress is hidden only once a user has been stored or the fetch
                                // has failed.
                                view?.hideProgress()
                            }

                            override fun onError(e: Throwable) {
                                timber.log.Timber.w(e, "Fetching user after purchase failed")
                                view?.hideProgress()
                                // The purchase itself succeeded, so a failed refresh shows a toast
                                // instead of an error.
                                view?.showToast(R.string.check_subscription_later)
                            }

                            override fun onComplete() {}
                        })
                // The container returned by add replaces the field, so a later dispose acts on
                // that returned container.
                disposables = DisposableUtils.add(disposables, disposable)
            }
            state.paymentStatus?.lowercase(Locale.getDefault()) == "cancelled" -> {
                reportEndStatus(PaymentFlowEndStatus.CANCELLED)
            }
            else -> {
                // Any status other than success or cancelled, including null, is reported as an
                // unspecified failure.
                reportEndStatus(PaymentFlowEndStatus.UNSPECIFIED)
            }
        }
    }

    override fun detachView() {
        this.view = null
    }

    override fun dispose() {
        DisposableUtils.dispose(disposables)
    }
}
