/*
 * Declares the commands that drive a give-away screen: paired show and hide calls for loading,
 * empty, retry, content, info and progress states, plus an offer dialog. Whoever drives the screen
 * decides which states are visible, and the implementation only renders them.
 */
package no.talrebex.bysykkel.ui.profile

import no.talrebex.bysykkel.model.ObosGiveAway
import no.talrebex.bysykkel.support.ThrottledEventListener

/**
 * Extends ThrottledEventListener, so whoever implements it must also provide onDismiss and onAction.
 */
interface GiveAwayView : ThrottledEventListener {
    fun showLoading()
    fun hideLoading()

    fun showEmpty()
    fun hideEmpty()

    /**
     * The caller supplies both the offer and the button label. The implementation runs onAccept or
     * onDecline for the user's choice, so what each choice does stays with the caller.
     */
    fun showGiveAwayDialog(
        giveAway: ObosGiveAway,
        buttonText: String,
        onAccept: () -> Unit,
        onDecline: () -> Unit
    )

    fun attachProfileView(view: SubscriptionView)
    fun showRetry()
    fun hideRetry()
    fun showContent()
    fun hideContent()
    fun dismissDialog()
    fun showOfferList()
    fun showOffer()
    fun showInfo()
    fun hideInfo()
    fun showProgress()
    fun hideProgress()
    fun showMessage()
}
