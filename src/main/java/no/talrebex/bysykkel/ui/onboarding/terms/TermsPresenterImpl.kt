/*
 * Handles the terms screen's logic. It keeps the attached view, copies the consent checkbox into
 * agreedToSendData and, on accept, sends acceptTerms, chained with an update of the cached user's
 * consent flag when the configuration enables consent. consentSupported and user are set only in
 * updateConsentState, so without that call no consent flag is sent. Results come back through
 * onAcceptSuccess or onAcceptError, and every view call is null-safe, so after detachView they
 * have no effect. dispose cancels the subscription stored by the last acceptTerms call.
 */
package no.talrebex.bysykkel.ui.onboarding.terms

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import timber.log.Timber

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.state.AuthErrorReporter
import no.talrebex.bysykkel.state.SessionState

class TermsPresenterImpl(
        private val analytics: Analytics,
        private val bysykkelService: TripRepository,
        private val networkErrorRepository: AuthErrorReporter
) : TermsPresenter {

    private var view: TermsView? = null
    private var disposable: Disposable? = null
    /**
     * Copied from the configuration only in updateConsentState, and false before that.
     */
    private var consentSupported: Boolean = false
    private var agreedToSendData: Boolean = false
    /**
     * Snapshot of DataModelStore's user taken in updateConsentState; acceptTerms changes this same
     * object in place.
     */
    private var user: User? = null

    /**
     * Read again on every access; a null configuration counts as false.
     */
    private val shouldShowConsent: Boolean
        get() = DataModelStore.getInstance().configuration?.showAgreedToSendDataToThirdParties ?: false

    override fun attachView(view: TermsView) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    override fun dispose() {
        disposable?.dispose()
    }

    override fun trackScreenOpened() {
        analytics.screenView("Open TOS screen")
    }


    override fun openFullTerms() {
        view?.openFullTermsPage()
    }

    override fun updateConsentState() {
        consentSupported = shouldShowConsent
        if (consentSupported) {
            Timber.d("Consent to send data to third parties activated")
            user = DataModelStore.getInstance().user
            view?.showSendDataCheckbox()
            view?.setSendDataChecked(user?.agreedToSendDataToThirdParties ?: false)
        } else {
            view?.hideSendDataCheckbox()
        }
    }

    override fun setSendDataConsent(sendData: Boolean) {
        agreedToSendData = sendData
    }

    override fun acceptTerms() {
        view?.disableAcceptButton()

        // When not logged in, no request is sent; the button comes back and the no-connection
        // error shows.
        if (SessionState.isLoggedIn()) {

            analytics.trackEvent("Onboarding", "Accept terms")
            view?.showProgress()

            // Nothing runs until subscribe below.
            var acceptTermsCompletable: Completable = bysykkelService.acceptTerms()

            if (consentSupported) {
                // Without a cached user the consent flag is not sent.
                val user = user
                if (user == null) {
                    Timber.w("Consent to send data to third parties will not be updated - cached user is null.")
                } else {
                    Timber.d("Consent to send data to third parties will be updated.")
                    // The cached user is changed before the request runs, so after a failure it
                    // keeps the new value.
                    user.agreedToSendDataToThirdParties = agreedToSendData
                    // andThen starts the flag update only after acceptTerms completes; if
                    // accepting fails, the update is skipped and onAcceptError runs.
                    acceptTermsCompletable = acceptTermsCompletable.andThen(bysykkelService.updateSendDataFlag(user))
                }
            }
            // No scheduler is given, so both handlers run on whatever thread the repository's
            // Completables finish on.
            disposable = acceptTermsCompletable.subscribe(
                    { onAcceptSuccess() },
                    { onAcceptError(it) }
            )

        } else {
            Timber.d("No network. Cannot confirm accepted terms.")
            view?.enableAcceptButton()
            view?.showNoConnectionError()
        }
    }

    /**
     * The accept button stays disabled because the screen moves on.
     */
    private fun onAcceptSuccess() {
        Timber.d("Terms accepted")

        view?.hideProgress()
        view?.navigateToNext()
    }

    /**
     * Re-enables accept so the user can retry, then reports the error.
     */
    private fun onAcceptError(e: Throwable) {
        Timber.w("Accepting terms failed")

        view?.hideProgress()
        view?.enableAcceptButton()
        view?.showGenericError()
        networkErrorRepository.reportError(e)
    }
}
