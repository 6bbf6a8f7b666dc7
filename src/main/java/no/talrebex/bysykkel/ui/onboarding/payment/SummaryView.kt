package no.talrebex.bysykkel.ui.onboarding.payment

import no.talrebex.bysykkel.model.Product

/**
 * The voucher code screen as its presenter sees it.
 */
interface SummaryView {
    fun showProgress()
    fun hideProgress()

    /** The code is valid and gives [product]. */
    fun showProductForCode(code: String, product: Product)

    fun showError(error: Throwable)
}
