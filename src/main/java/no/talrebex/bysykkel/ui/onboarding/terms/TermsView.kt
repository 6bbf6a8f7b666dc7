/*
 * Calls the terms presenter uses to drive the screen: progress, consent checkbox, accept button,
 * errors and moving onward.
 */
package no.talrebex.bysykkel.ui.onboarding.terms

interface TermsView {
    fun navigateToNext()
    fun openFullTermsPage()

    fun showProgress()
    fun setSendDataChecked(checked: Boolean)
    fun hideProgress()

    fun showSendDataCheckbox()
    fun hideSendDataCheckbox()

    fun enableAcceptButton()
    fun disableAcceptButton()

    fun showNoConnectionError()
    fun showGenericError()
}
