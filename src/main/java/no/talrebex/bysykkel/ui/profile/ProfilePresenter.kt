/*
 * Presenter that keeps the card state for the payment method screen and tells ProfileView what to
 * show. It reads the user from DataModelStore to choose between add and change, and to show the
 * remove button and decide whether it is enabled. Add, replace and remove requests go through
 * TripRepository while a loading state hides the card content. Add and replace yield a redirect
 * URL for the view, and the web outcome later arrives through onWebUpdateResult. Subscriptions are
 * kept in a CompositeDisposable that onAction clears.
 */
package no.talrebex.bysykkel.ui.profile

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.ActiveTripHolder
import no.talrebex.bysykkel.support.ThrottledEventListener
import no.talrebex.bysykkel.util.describeError
import timber.log.Timber

class ProfilePresenter(
        private val analytics: Analytics,
        private val bysykkelService: TripRepository
) : ThrottledEventListener {

    /**
     * Null outside attachView and detachView. Every call uses ?., so work finishing while detached
     * does not touch the view.
     */
    private var view: ProfileView? = null
    private var compositeDisposable = CompositeDisposable()
    /**
     * Written by updateCardState, and false until it first runs. It decides add versus replace,
     * whether removal is offered, and whether hideLoading restores the remove button.
     */
    private var hasPaymentMethod = false
    /**
     * Combines the card's own isRemovable with the trip state. updateCardState resets it from the
     * card, and the trip checks can only lower it.
     */
    private var removable = true
    private var paymentMethodUpdated = false

    fun attachView(view: ProfileView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    /**
     * The AND only ever clears the flag. Example: removable card, trip starts → false; the trip
     * ends → still false until updateCardState resets it on the next onStart or reload.
     */
    fun updateRemovable(hasTrip: Boolean) {
        removable = !hasTrip && removable
        updateRemoveButtonState()
    }

    fun onCardButtonClick() {
        if (hasPaymentMethod) {
            replacePaymentCard()
        } else {
            addPaymentCard()
        }
    }

    /**
     * Ignored when no card is stored, so the confirmation dialog never appears for an empty state.
     */
    fun onRemoveRequested() {
        if (hasPaymentMethod) {
            view?.showRemoveConfirmation()
        }
    }

    fun onRemoveConfirmed() {
        removePaymentCard()
    }

    /**
     * The view is notified on both outcomes, but the card state is reloaded only on success.
     */
    fun onWebUpdateResult(success: Boolean) {
        paymentMethodUpdated = success
        view?.notifyPaymentMethodUpdated(success)
        if (success) {
            updateCardState()
        }
    }

    /**
     * The order matters. updateCardState first resets removable from the card, then the current
     * trip is ANDed in, so an active trip disables removal even for a removable card. A null
     * LiveData value skips the trip step.
     */
    override fun onDismiss() {
        updateCardState()
        ActiveTripHolder.hasTrip.value?.let { hasTrip ->
            removable = !hasTrip && removable
            updateRemoveButtonState()
        }
    }

    /**
     * clear disposes the pending requests but leaves the container usable, so later requests can
     * still be added.
     */
    override fun onAction() {
        compositeDisposable.clear()
    }

    /**
     * Requires the stored payment method to be a CardPaymentMethod; any other type throws
     * ClassCastException. Example: brand B, ending text E, expired label X and expiry T give "B E.
     * X T."; a card that is not expired gives "B E".
     */
    private fun updateCardState() {
        val user = DataModelStore.getInstance().user
        user?.takeIf { it.hasPaymentMethod() }?.let { currentUser ->
            hasPaymentMethod = true
            view?.showRemoveButton()
            val method = currentUser.paymentMethod as CardPaymentMethod
            // Overwrites any trip-based false. Callers that care about trips must re-apply them
            // afterwards, as onDismiss does.
            removable = method.isRemovable
            updateRemoveButtonState()

            val cardEnding = view?.currentContext()?.getString(R.string.payment_card_ending_in, method.last4Digits)
            val expiredText = if (method.isExpired) {
                ". " + (view?.currentContext()?.getString(R.string.profile_payment_card_expired) ?: "") +
                        ' ' + method.expiryText + '.'
            } else {
                ""
            }
            view?.setCardDescription(method.displayBrand + " " + cardEnding + expiredText)
            view?.let { it.setActionButtonText(it.currentContext()?.getString(R.string.change_card) ?: "") }
        } ?: run {
            hasPaymentMethod = false
            view?.hideRemoveButton()
            view?.let { it.setCardDescription(it.currentContext()?.getString(R.string.card_not_added_longer) ?: "") }
            view?.let { it.setActionButtonText(it.currentContext()?.getString(R.string.card_add) ?: "") }
        }
    }

    private fun updateRemoveButtonState() {
        if (removable) {
            view?.enableRemoveButton()
        } else {
            view?.disableRemoveButton()
        }
    }

    /**
     * Hides the card info and both buttons while a request runs, so the user cannot start a second
     * one.
     */
    private fun showLoading() {
        view?.showProgress()
        view?.hideCardDetails()
        view?.hideActionButton()
        view?.hideRemoveButton()
    }

    /**
     * The remove button comes back only if a card was stored before the request.
     */
    private fun hideLoading() {
        view?.hideProgress()
        view?.showCardDetails()
        view?.showActionButton()
        if (hasPaymentMethod) {
            view?.showRemoveButton()
        }
    }

    /**
     * The failure is always reported upward. The message is shown only if a context is available.
     */
    private fun handleError(error: Throwable) {
        paymentMethodUpdated = false
        view?.notifyPaymentMethodUpdated(false)
        view?.currentContext()?.let { context ->
            view?.showError(error.describeError(context))
        }
    }

    /**
     * The removal runs first, and getCurrentUser is subscribed only after it completes. In onNext
     * the user is stored before updateCardState reads it. hideLoading still sees hasPaymentMethod
     * true and shows the remove button, and updateCardState then hides it if the new user has no
     * card.
     */
    private fun removePaymentCard() {
        showLoading()
        val observer = bysykkelService.removePaymentMethod()
                .doOnError { error -> Timber.w(error, "An error occurred while removing card") }
                .andThen(bysykkelService.getCurrentUser())
                .doOnError { Timber.w("Failed to save updated user") }
                .subscribeWith(object : DisposableObserver<User>() {
                    override fun onError(e: Throwable) {
                        hideLoading()
                        handleError(e)
                    }

                    override fun onNext(updatedUser: User) {
                        DataModelStore.getInstance().setUser(updatedUser)
                        hideLoading()
                        paymentMethodUpdated = true
                        view?.notifyPaymentMethodUpdated(true)
                        updateCardState()
                        view?.showCardRemovedMessage()
                    }

                    override fun onComplete() {
                    }
                })
        // Added so that onAction disposes it.
        compositeDisposable.add(observer)
    }

    /**
     * The disposable is added in onSubscribe, before any result, so clearing mid-request cancels
     * it. The card state is not reloaded here; it is reloaded on a successful onWebUpdateResult or
     * on the next onDismiss.
     */
    private fun addPaymentCard() {
        showLoading()
        bysykkelService.addPaymentMethod()
                .map { result -> result.redirectUrl }
                .subscribe(object : SingleObserver<String> {
                    override fun onError(e: Throwable) {
                        Timber.w(e, "An error occurred while adding card")
                        hideLoading()
                        handleError(e)
                    }

                    override fun onSuccess(redirectUrl: String) {
                        view?.openRedirectUrl(redirectUrl)
                        hideLoading()
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        compositeDisposable.add(disposable)
                    }
                })
    }

    /**
     * Same flow as addPaymentCard, against the replace endpoint.
     */
    private fun replacePaymentCard() {
        showLoading()
        bysykkelService.replacePaymentMethod()
                .map { result -> result.redirectUrl }
                .subscribe(object : SingleObserver<String> {
                    override fun onError(e: Throwable) {
                        Timber.w(e, "An error occurred while replacing card")
                        hideLoading()
                        handleError(e)
                    }

                    override fun onSuccess(redirectUrl: String) {
                        view?.openRedirectUrl(redirectUrl)
                        hideLoading()
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        compositeDisposable.add(disposable)
                    }
                })
    }
}
