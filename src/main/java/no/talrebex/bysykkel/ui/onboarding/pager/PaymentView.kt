/*
 * Lists the callbacks the payment presenter uses to update the screen.
 */
package no.talrebex.bysykkel.ui.onboarding.pager

interface PaymentView {
    fun showErrorMessage(messageId: Int)
    fun hideProgress()
    fun showToast(messageId: Int)
}
