/*
 * Screens the splash presenter can route to, one per check.
 */
package no.talrebex.bysykkel.ui.splash

interface SplashView {
    fun showTermsAgreement()
    fun showMainScreen()
    fun showLoginScreen()
    fun showOnboarding()
}
