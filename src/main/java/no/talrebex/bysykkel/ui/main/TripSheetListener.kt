package no.talrebex.bysykkel.ui.main

import no.talrebex.bysykkel.model.PaymentFailureReason

/**
 * Payment and summary updates the trip presenter sends to the ended-trip sheet.
 */
interface TripSheetListener {
    fun showPaymentMethod(cardDisplayBrand: String, last4Digits: String)

    fun showPaymentFailure(paymentFailureReason: PaymentFailureReason, cardDisplayBrand: String, last4Digits: String)

    fun showPaymentProcessing()

    fun showPaymentReceiptMissing()

    fun showTripSummaryMessage(text: String)

    /**
     * A null text shows the default processing text.
     */
    fun showTripSummaryError(text: String?)
}
