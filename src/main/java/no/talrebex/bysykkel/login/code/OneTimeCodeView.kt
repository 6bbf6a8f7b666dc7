package no.talrebex.bysykkel.login.code

/**
 * The one-time code screen as its presenter sees it.
 */
interface OneTimeCodeView {
    /** The user is logged in and the session stored. */
    fun onSessionReady()

    /** A push token is ready to be registered for the logged-in user. */
    fun onTokenReceived(token: String)

    /**
     * Called after the session is stored and the push token requested.
     */
    fun proceedToNextStep()

    fun showNoConnection()
    fun showGenericError()
    fun showCodeExpired()
    fun showWrongCode()
    fun showVerificationError()

    /**
     * Called only after a failed attempt; after a success submit stays disabled.
     */
    fun enableSubmitButton()
    fun showSubmitProgress()
    fun disableSubmit()
}
