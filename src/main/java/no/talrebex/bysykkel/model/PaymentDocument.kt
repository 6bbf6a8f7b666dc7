/*
 * Domain interface for trip payment documents, with a converter that picks the concrete type from
 * whichever remote variant is present.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.TripFields

interface PaymentDocument {

    companion object {

        /**
         * Translates the passed paymentDocument to its domain representation.
         */
        fun fromRemote(paymentDocument: TripFields.PaymentDocument): no.talrebex.bysykkel.model.PaymentDocument? {

            val order: TripFields.AsOrder? = paymentDocument.asOrder
            val invoice: TripFields.AsInvoiceTrip? = paymentDocument.asInvoiceTrip

            // Order is checked before invoice; if neither variant is set, the result is null.
            return when {
                order != null -> PostTripOrder.from(order.fragments.tripOrderFields)
                invoice != null -> PostTripInvoice.fromRemote(invoice)
                else -> null
            }
        }
    }
}
