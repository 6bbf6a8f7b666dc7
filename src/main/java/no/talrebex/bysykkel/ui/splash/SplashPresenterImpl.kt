package no.talrebex.bysykkel.ui.splash

import android.os.Handler
import android.os.Looper
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.state.OpeningHoursHolder

/**
 * Routing order: no user or no API token leads to login; terms not agreed leads to onboarding;
 * otherwise the email check picks main or terms.
 */
class SplashPresenterImpl : SplashPresenter  {

    private var view: SplashView? = null

    private fun routeUser(user: User) {
        if (isEmailRequirementMet(user))
            view?.showMainScreen()
        else {
            view?.showTermsAgreement()
        }
    }

    /**
     * The email is only required while the override-open flag is set; with the flag off, any user
     * passes.
     */
    private fun isEmailRequirementMet(user: User) = user.hasEmail() || !OpeningHoursHolder.overrideOpen.get()

    override fun attachView(view: SplashView) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    /**
     * Waits off the main thread until the data latch opens, then routes on the main thread, so the
     * user and token are read only after loading.
     */
    override fun checkUserState() {
        // We might still be waiting for data
        val latch = DataModelStore.getInstance().dataLoadedLatch
        if (latch.count > 0) {
            Thread { latch.await(); Handler(Looper.getMainLooper()).post { checkUserState() } }.start()
            return
        }

        val user = DataModelStore.getInstance().user

        // Both a user and an API token are needed; either one missing sends the user to login.
        if (user != null && DataModelStore.getInstance().hasApiToken()) {
            if (user.agreedToTerms) {
                routeUser(user)
            } else {
                view?.showOnboarding()
            }
        } else {
            view?.showLoginScreen()
        }
    }
}
