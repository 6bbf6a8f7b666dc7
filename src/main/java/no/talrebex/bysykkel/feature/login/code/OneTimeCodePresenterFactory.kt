/*
 * Presenter of the one-time code screen: enterCode sends the code and the stored token through
 * TripRepository.login. On success it stores the returned user, sets up push messaging and moves
 * the view on; on failure it maps the server error code to a message. The view is held from
 * attachView until release, and every call to it is null-safe, so results that arrive after
 * release are dropped. stop disposes the pending login requests.
 */
package no.talrebex.bysykkel.feature.login.code

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.FcmRegistration
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.login.code.OneTimeCodePresenter
import no.talrebex.bysykkel.login.code.OneTimeCodeView
import no.talrebex.bysykkel.model.AuthenticatedUser
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.rx.DisposableUtils
import no.talrebex.bysykkel.state.SessionState
import timber.log.Timber

/**
 * Checks the SMS code against the verification token stored when the code was requested, and on
 * success stores the logged-in user and its API token.
 */
class OneTimeCodePresenterFactory(
    private val service: TripRepository
) : OneTimeCodePresenter {

    private var view: OneTimeCodeView? = null
    /**
     * Holds the login request of each enterCode call through DisposableUtils, so that stop can
     * dispose them.
     */
    private var subscriptions: CompositeDisposable? = null

    override fun attachView(view: OneTimeCodeView) {
        this.view = view
    }

    override fun release() {
        view = null
    }

    override fun stop() {
        DisposableUtils.dispose(subscriptions)
    }

    override fun enterCode(code: String) {
        if (!SessionState.isLoggedIn()) {
            view?.showNoConnection()
            return
        }

        val verificationToken = DataModelStore.getInstance().getVerificationToken().token
        // A missing token ends the call here, before any request or button change, so the submit
        // button stays enabled.
        if (verificationToken == null) {
            view?.showVerificationError()
            return
        }

        // Submit is disabled before the request goes out and enabled again only in onError; on
        // success it stays disabled while the view moves on.
        view?.disableSubmit()
        view?.showSubmitProgress()

        val verifyOp = service.login(code, verificationToken)
            .subscribeWith(object : DisposableObserver<AuthenticatedUser>() {
                override fun onNext(authenticatedUser: AuthenticatedUser) {
                    Timber.d("Phone verification code accepted")
                    // The user and token are stored first, so the view callbacks below run after
                    // the session exists.
                    DataModelStore.getInstance().loginUser(authenticatedUser.user, authenticatedUser.token)

                    view?.onSessionReady()
                    // The push token comes back through a callback; if release has run before it
                    // arrives, the null-safe view call drops it.
                    FcmRegistration.fetchToken { token -> view?.onTokenReceived(token) }
                    FcmRegistration.subscribeToBikeTopic()
                    view?.proceedToNextStep()
                }

                override fun onError(e: Throwable) {
                    Timber.e(e, "Phone verification code was not accepted")
                    view?.enableSubmitButton()

                    // Only UipPlatformError carries a server code. For example,
                    // ERR_PHONE_VERIFICATION_EXPIRED shows the expired message, while the three
                    // verification failures share one message. Any other code, or any other
                    // exception type, falls back to the generic error.
                    if (e is UipPlatformError) {
                        when (e.serverErrorCode) {
                            UipPlatformError.ServerErrorCode.ERR_INVALID_PHONE_VERIFICATION_CODE -> view?.showWrongCode()
                            UipPlatformError.ServerErrorCode.ERR_PHONE_VERIFICATION_EXPIRED -> view?.showCodeExpired()
                            UipPlatformError.ServerErrorCode.ERR_PHONE_VERIFICATION_ERROR,
                            UipPlatformError.ServerErrorCode.ERR_PHONE_VERIFICATION_DENIED,
                            UipPlatformError.ServerErrorCode.ERR_PHONE_VERIFICATION_NOT_FOUND -> view?.showVerificationError()
                            else -> view?.showGenericError()
                        }
                    } else {
                        view?.showGenericError()
                    }
                }

                override fun onComplete() {
                }
            })

        // Each call adds its own request, so repeated submits can leave several in flight; stop
        // disposes all of them together.
        subscriptions = DisposableUtils.add(subscriptions, verifyOp)
    }
}
