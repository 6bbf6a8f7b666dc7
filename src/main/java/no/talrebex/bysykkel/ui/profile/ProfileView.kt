/*
 * Commands ProfilePresenter sends to the payment card screen: visibility, enabled state and text
 * for the card details, buttons and progress, plus messages, a redirect URL and update outcomes.
 * currentContext may be null, and the presenter then uses empty text.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context

interface ProfileView {
    fun setCardDescription(description: String)
    fun showCardDetails()
    fun hideCardDetails()

    fun showActionButton()
    fun setActionButtonText(buttonText: String)
    fun hideActionButton()

    fun showProgress()
    fun hideProgress()
    fun hideRemoveButton()
    fun showRemoveButton()
    fun disableRemoveButton()
    fun enableRemoveButton()
    fun showRemoveConfirmation()

    fun showError(errorMessage: String)
    fun showCardRemovedMessage()
    fun openRedirectUrl(url: String?)

    fun notifyPaymentMethodUpdated(updated: Boolean)

    fun currentContext(): Context?
}
