package no.talrebex.bysykkel.feature.login.auth

/**
 * Drives the start screen of the login flow, where a user either logs in with an existing account
 * or starts buying a subscription.
 */
class AuthPresenter {

    /**
     * Null while no fragment is attached; both click handlers then do nothing.
     */
    private var view: AuthFragment? = null

    fun attachView(view: AuthFragment) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    /** Existing users go on to enter their phone number. */
    fun onLoginClicked() {
        view?.openLogin()
    }

    /** New users go on to pick a product. */
    fun onBuySubscriptionClicked() {
        view?.openBuySubscription()
    }
}
