/*
 * Defines the presenter contract for the payment WebView screen.
 */
package no.talrebex.bysykkel.ui.onboarding.pager

interface PaymentPresenter {
    fun attachView(view: PaymentView)
    fun detachView()
    fun handlePaymentResult(jsonData: String)
    fun dispose()
}
