package no.talrebex.bysykkel.ui.onboarding.products

import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.ui.onboarding.purchase.PurchaseView

/**
 * Drives the before-you-proceed (purchase) screen for one product.
 */
interface BeforeYouProceedPresenter {
    /**
     * The view type comes from the purchase package; this presenter and PurchaseView describe the
     * same screen.
     */
    fun attachView(view: PurchaseView)
    fun detachView()
    fun disposeSubscriptions()

    /** A null gift card code means a plain purchase rather than a redemption. */
    fun setupProduct(product: Product, giftCardCode: String?, isNewUser: Boolean)

    fun setAutoRenew(autoRenew: Boolean)
    fun setDiscountCode(discountCode: String)
    fun applyOrRevokeDiscount()

    fun updateMilanAtmState(milanAtmApplied: Boolean)
    fun onPartnerSelected()
    /**
     * Each Milan ATM field has its own setter and applying is a separate call.
     */
    fun setMilanAtmId(milanAtmId: String)
    fun setMilanAtmSerial(milanAtmSerial: String)
    fun setMilanAtmFiscalCode(milanAtmFiscalCode: String)
    fun applyOrRevokeMilanAtm()

    fun openTermsOfPurchase()
    fun openStripeWebsite()
    fun useDifferentCard()
    fun payWithOneClick()
    fun proceedToPurchase()
}
