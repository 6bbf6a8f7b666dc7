/*
 * Lets onboarding fragments ask the host activity for verification-code, subscription-purchase and
 * purchase-option screens, with or without a product.
 */
package no.talrebex.bysykkel.ui.onboarding

import no.talrebex.bysykkel.model.Product

interface OnboardingCallbacks {
    fun showVerificationCodeForProduct(countryCode: String, sentToNumber: String,
            giftCardCode: String, product: Product)

    fun showVerificationCode(countryCode: String, sentToNumber: String, giftCardCode: String?)

    fun showBuySubscription()

    fun showPurchaseOptions()
}
