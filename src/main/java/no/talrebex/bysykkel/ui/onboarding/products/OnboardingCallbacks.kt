/*
 * Declares the callbacks the onboarding host receives for step progress, product choice and
 * payment.
 */
package no.talrebex.bysykkel.ui.onboarding.products

import no.talrebex.bysykkel.model.Product

interface OnboardingCallbacks {
    
    fun onStepCompleted()
    
    fun onProductSelected(product: Product)
    
    fun showPaymentScreen()
    
    fun onProductActionRequested(productName: String, product: Product)
}
