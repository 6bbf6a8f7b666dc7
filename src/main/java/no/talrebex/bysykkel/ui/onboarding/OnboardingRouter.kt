/*
 * Lets onboarding fragments ask the host to move between steps, restart as a new or existing user,
 * report errors, or leave for the map.
 */
package no.talrebex.bysykkel.ui.onboarding

import no.talrebex.bysykkel.model.Product

interface OnboardingRouter {

    fun showConsentScreen(fromLoginScreen: Boolean)

    fun restartWithProduct(product: Product, giftCardCode: String)

    fun onPurchaseApproved()

    fun showError(errorMessage: String)

    fun openMap()

    fun openWebPage(url: String)

    fun hideKeyboard()

    fun onTermsAccepted()

    fun showBeforeYouProceedScreen(product: Product, giftCardCode: String = "")

    fun restartAsExistingUser()
}
