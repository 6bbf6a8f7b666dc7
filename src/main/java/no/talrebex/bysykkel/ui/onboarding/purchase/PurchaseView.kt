/*
 * Declares the commands a purchase presenter sends to the purchase screen: loading and progress
 * states, errors, order lines, discount and Milan ATM inputs, auto-renewal, partner options, card
 * and payment-provider details, links and analytics. The interface holds no state. Each method is
 * one command, and the caller decides which calls to combine and in what order.
 */
package no.talrebex.bysykkel.ui.onboarding.purchase

import android.content.Context
import android.net.Uri
import no.talrebex.bysykkel.model.Subscription

/**
 * The purchase (before-you-proceed) screen as PurchasePresenter sees it.
 */
interface PurchaseView {
    /**
     * The context is nullable, so a caller must handle the case where the screen has none, for
     * example after it has gone away.
     */
    fun getContext(): Context?

    fun openCustomTab(url: String, fallbackTitle: String)
    fun showMilanAtmDialog()
    fun setMilanAtmFiscalCodeError(msg: Int)
    fun setMilanAtmSerialError(msg: Int)
    fun setMilanAtmCardIdError(msg: Int)
    fun trackSubscription(subscription: Subscription)
    fun showAutoRenewal()
    fun hideAutoRenewal()
    fun setAutoRenewalChecked(isChecked: Boolean)
    fun showAutoRenewalCheckbox()
    fun hideAutoRenewalCheckbox()
    fun setCompleteText(text: String)
    fun logEvent(event: String)
    fun openWebPage(url: String)
    fun showCardInfo(cardInfo: String)
    fun clearOrderItems()
    fun showConfirmPurchaseDialog(confirmPurchaseMessage: String)
    fun setCardInfoBias(biased: Boolean)
    fun setPartnerChecked(isChecked: Boolean)
    fun setMilanAtmInputsEnabled(enabled: Boolean)
    fun setMilanAtmVisible(visible: Boolean)
    /**
     * Unlike openCustomTab, which takes its fallback title as a String, this overload takes it as
     * an Int.
     */
    fun openUri(uri: Uri, fallbackTitle: Int)
    fun showDiscountApplied()
    fun setDiscountCode(discountCode: String)
    /**
     * The action type selects how the discount button behaves, so applyOrRevokeDiscount on the
     * presenter side can toggle between applying and revoking.
     */
    fun setDiscountActionType(actionType: DiscountAction)
    fun setMilanAtmActionType(milanAtmActionType: MilanAtmAction)
    fun setPartnerEnablerText(enablerText: String)
    /**
     * discounted defaults to false, so callers can add a normal line item without passing it.
     */
    fun addOrderItem(iconRes: Int, itemName: String, itemPrice: String, discounted: Boolean = false)
    fun stopLoading()
    fun startLoading()
    fun showUseDifferentCard()
    fun hideUseDifferentCard()
    fun disableCompleteButton()
    fun enableCompleteButton()
    fun showProgress()
    fun hideProgress()
    fun showDiscountProgress()
    fun hideDiscountProgress()
    fun showMilanAtmProgress()
    fun hideMilanAtmProgress()
    fun showGenericError()
    fun showError(errorMessage: String)
    fun hideError()
    fun showOrderItems()
    fun hideOrderItems()
    fun showDiscountInput()
    fun hideDiscountInput()
    fun enableDiscountButton()
    fun disableDiscountButton()
    fun enableDiscountInput()
    fun disableDiscountInput()
    fun hideDiscountButton()
    fun hideDiscountApplied()
    fun showPartnerOption()
    fun setMilanAtmActionEnabled(enabled: Boolean)
    fun hideMilanAtmAction()
    fun hidePartnerOption()
    fun showPaymentProvider(text: String, icon: Int)
    fun hidePaymentProvider()
    fun hideCardInfo()
    fun hideCardLogo()

    /** A value code was redeemed and no payment is needed. */
    fun showRedeemSuccessScreen()
}
