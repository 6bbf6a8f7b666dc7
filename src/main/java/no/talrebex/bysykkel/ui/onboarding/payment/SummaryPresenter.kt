package no.talrebex.bysykkel.ui.onboarding.payment

interface SummaryPresenter {
    fun attachView(view: SummaryView)
    fun detachView()
    fun dispose()

    /** Checks a voucher code with the server and reports the product it gives. */
    fun validateCode(code: String)
}
