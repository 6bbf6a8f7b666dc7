/*
 * Requests an SMS verification code for a phone number through TripRepository, using SIGNUP mode
 * for new users and LOGIN mode otherwise, and reports progress and outcome to an attached
 * SmsCodeView. On success the returned token is stored in the shared DataModelStore before the
 * view is told to open code entry. UipPlatformError server codes map to specific view messages,
 * and any other error goes to showUnexpectedError. The presenter also holds the selected dialling
 * code, falling back to the default. Callbacks use safe calls on the view, so results arriving
 * after detach are dropped, and stop hands pending requests to DisposableUtils.dispose.
 */
package no.talrebex.bysykkel.login.sms

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.model.PhoneVerificationLimitError
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.SessionState
import no.talrebex.bysykkel.rx.DisposableUtils

class DefaultSmsCodePresenter(
    private val service: TripRepository
) : PhoneNumberPresenter {

    /**
     * Null before attachView and after detach; every use goes through a safe call.
     */
    private var view: SmsCodeView? = null
    /**
     * Starts null and is replaced by the result of DisposableUtils.add after each request, so stop
     * sees every request made so far.
     */
    private var subscriptions: io.reactivex.disposables.CompositeDisposable? = null
    /**
     * Starts at the default dialling code; with the literals compared in getDefaultCountryCode
     * that is "+47".
     */
    private var countryCode: String = getDefaultCountryCode()

    // Dialling code for the city this build is made for.
    override fun getDefaultCountryCode(): String =
        when {
            "skrova" == "edinburgh" ->
                "+44"

            "skrova" == "verona" || "skrova" == "milan" ->
                "+39"

            "skrova" == "carcassonne" ->
                "+33"

            else ->
                "+47"
        }

    override fun attachView(view: SmsCodeView) {
        this.view = view
    }

    /**
     * A null or empty code falls back to the default, while a value such as "+46" is kept as
     * given; the view is shown the result either way.
     */
    override fun selectCountry(code: String?) {
        countryCode =
            if (code.isNullOrEmpty()) {
                getDefaultCountryCode()
            } else {
                code
            }

        view?.showCountryCode(countryCode)
    }

    override fun detach() {
        view = null
    }

    /**
     * Only pending requests are affected; the view stays attached until detach is called.
     */
    override fun stop() {
        DisposableUtils.dispose(subscriptions)
    }

    /**
     * The countryCode parameter shadows the field and is used only for this request; the selected
     * code held by the presenter is not changed.
     */
    override fun submitPhoneNumber(countryCode: String, phoneNumber: String, isNewUser: Boolean) {
        if (isNewUser) {
            requestSignupCode(countryCode, phoneNumber)
        } else {
            requestLoginCode(countryCode, phoneNumber)
        }
    }

    /**
     * Returns the code chosen through selectCountry or the default, not the one last passed to
     * submitPhoneNumber.
     */
    override fun getCountryCode(): String = countryCode

    private fun showError(e: Throwable) {
        view?.showUnexpectedError(e)
    }

    private fun requestLoginCode(countryCode: String, phoneNumber: String) {
        // When SessionState reports no login, the no-connection message is shown and no request or
        // loading state is started.
        if (!SessionState.isLoggedIn()) {
            timber.log.Timber.d("No network. Cannot request sms code for existing user.")
            view?.showErrorMessage(R.string.reachability_no_connection)

            return
        }

        // Loading is shown before subscribing, and both onNext and onError hide it again.
        view?.showLoading()

        val sendLoginCodeOp =
            service.createPhoneVerification(countryCode, phoneNumber, AuthVerificationMode.LOGIN)
                .subscribeWith(object : io.reactivex.observers.DisposableObserver<VerificationToken>() {
                    override fun onNext(verificationToken: VerificationToken) {
                        timber.log.Timber.d("SMS code requested for existing user")

                        // A fixed code is passed on only for mock users; everyone else gets null.
                        val code = if (TripRepository.isMockUser()) "1234" else null

                        // The token is stored before the view is asked to open code entry.
                        DataModelStore.getInstance().setVerificationToken(verificationToken)

                        view?.hideLoading()
                        view?.openCodeEntry(countryCode, phoneNumber, code)
                    }

                    override fun onError(e: Throwable) {
                        timber.log.Timber.e("An error occurred while requesting SMS code for existing user: %s", e.toString())

                        view?.hideLoading()

                        if (e is UipPlatformError) {
                            when (e.serverErrorCode) {
                                UipPlatformError.ServerErrorCode.ERR_INVALID_PHONE_NUMBER -> view?.showInvalidPhoneNumber()
                                UipPlatformError.ServerErrorCode.ERR_UNKNOWN_PHONE_NUMBER -> view?.showUnknownPhoneNumber()
                                UipPlatformError.ServerErrorCode.ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT -> {
                                    val limitError = e as? PhoneVerificationLimitError
                                    // The blocked minutes come from PhoneVerificationLimitError;
                                    // any other error with this server code reports 0.
                                    view?.showRateLimited(limitError?.blockedDurationInMinutes ?: 0)
                                }

                                else -> showError(e)
                            }
                        } else {
                            showError(e)
                        }
                    }

                    // Completion needs no action because all work happens in onNext or onError.
                    override fun onComplete() {
                    }
                })

        subscriptions = DisposableUtils.add(subscriptions, sendLoginCodeOp)
    }

    private fun requestSignupCode(countryCode: String, phoneNumber: String) {
        // Same gate as the login path: without a logged-in session state no request is made.
        if (!SessionState.isLoggedIn()) {
            timber.log.Timber.d("No network. Cannot request sms code for new user.")
            view?.showErrorMessage(R.string.reachability_no_connection)

            return
        }

        view?.showLoading()

        val sendLoginCodeOp =
            service.createPhoneVerification(countryCode, phoneNumber, AuthVerificationMode.SIGNUP)
                .subscribeWith(object : io.reactivex.observers.DisposableObserver<VerificationToken>() {
                    override fun onNext(verificationToken: VerificationToken) {
                        timber.log.Timber.d("SMS code requested for new user")

                        DataModelStore.getInstance().setVerificationToken(verificationToken)

                        view?.hideLoading()
                        // Unlike the login path, new users get no prefilled code.
                        view?.openNewUserCode(countryCode, phoneNumber)
                    }

                    override fun onError(e: Throwable) {
                        timber.log.Timber.e("An error occurred while requesting SMS code for new user: %s", e.toString())

                        view?.hideLoading()

                        if (e is UipPlatformError) {
                            when (e.serverErrorCode) {
                                UipPlatformError.ServerErrorCode.ERR_INVALID_PHONE_NUMBER -> view?.showInvalidPhoneNumber()
                                // Signup reports a phone number already in use, whereas login
                                // reports an unknown number instead.
                                UipPlatformError.ServerErrorCode.ERR_IN_USE_PHONE_NUMBER -> view?.showPhoneInUse()
                                UipPlatformError.ServerErrorCode.ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT -> {
                                    val limitError = e as? PhoneVerificationLimitError
                                    view?.showRateLimited(limitError?.blockedDurationInMinutes ?: 0)
                                }

                                else -> showError(e)
                            }
                        } else {
                            showError(e)
                        }
                    }

                    override fun onComplete() {
                    }
                })

        subscriptions = DisposableUtils.add(subscriptions, sendLoginCodeOp)
    }
}
