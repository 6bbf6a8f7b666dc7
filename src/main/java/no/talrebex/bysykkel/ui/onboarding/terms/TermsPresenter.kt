/*
 * Actions the terms screen sends to its presenter, from attaching the view to accepting.
 */
package no.talrebex.bysykkel.ui.onboarding.terms

interface TermsPresenter {
    fun acceptTerms()

    fun dispose()

    fun attachView(view: TermsView)

    fun detachView()

    fun trackScreenOpened()

    fun openFullTerms()

    fun updateConsentState()

    fun setSendDataConsent(sendData: Boolean)
}
