/*
 * Declares the commands for the profile and subscription screen: account and address display,
 * subscription days and price, renewal state, give-away items and gift count, and paired show and
 * hide calls for settings sections, loading, retry and dialogs. The implementation only renders
 * what it is told, and the caller decides which sections appear.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context
import no.talrebex.bysykkel.model.ObosGiveAway
import no.talrebex.bysykkel.model.User

/**
 * Profile and subscription screen contract. As in ProfileView, getContext may return null, so
 * callers check it.
 */
interface SubscriptionView {
    fun showNoAccount()
    fun showNameDialog(firstName: String, lastName: String)
    fun showSubscriptionDays(days: Int)
    fun showNoSubscription()
    fun showGiftCount(count: Int)
    fun showGiveAwayList()
    fun hideGiveAwayList()
    fun hideEmptyGiveAways()
    fun showPaymentDialog(title: String, contentId: ProfileStatusLevel)
    fun showSubscriptionOptions()
    /**
     * The address arrives as three separate strings, so combining them is left to the
     * implementation.
     */
    fun showAddress(addressStreet: String, addressZip: String, addressCity: String)
    fun showLogoutDialog()
    fun navigateToLogin()
    fun showTitle(title: String)
    fun hideTitle()
    /**
     * inviteDate is passed as an already formatted string, so formatting happens in the caller.
     */
    fun showGiveAwayItem(days: Int, recipient: ObosGiveAway, inviteDate: String)
    fun showSubscriptionPrice()
    fun hideSubscriptionPrice()
    fun showPaymentMethods()
    fun hidePaymentMethods()
    fun showBikeHistory()
    fun hideBikeHistory()
    fun showAccountSettings()
    fun hideAccountSettings()
    fun showLanguageSettings()
    fun hideLanguageSettings()
    fun showDeleteAccount()
    fun hideDeleteAccount()
    fun showSubscriptionLoading()
    fun hideSubscriptionCard()
    /**
     * The RenewalCta argument picks the renewal button to show beside the message, including
     * ABSENT for none.
     */
    fun showRenewalState(message: String, isRenewalActive: RenewalCta)
    fun hideRenewalButton()
    fun showRenewalEnabled()
    fun showRenewalDisabled()
    fun openExternalUrl(url: String)
    fun showSubtitle(errorMsg: String)
    fun hideLoadingIndicator()
    fun showRetryButton()
    fun hideRetryButton()

    fun showGreeting(name: String)
    fun clearInputs()
    fun showUser(model: User)
    fun hideSubscriptionInfo()
    fun showPoints(points: Int)
    fun showEmptyGiveAways()
    fun showSignOutDone()
    fun showDeleteConfirmation()
    fun hideDeleteConfirmation()
    fun getContext(): Context?
}
