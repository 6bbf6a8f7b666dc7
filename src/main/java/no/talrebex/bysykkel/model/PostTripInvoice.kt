/*
 * Keeps only the token and the mapped status of a trip invoice from the trip fragment, exposed as
 * a PaymentDocument.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.TripFields

data class PostTripInvoice(
    val token: String,
    val status: InvoiceStatus) : PaymentDocument {

    companion object {
        fun fromRemote(tripInvoice: TripFields.AsInvoiceTrip): PostTripInvoice =
            PostTripInvoice(
                token = tripInvoice.token,
                status = InvoiceStatus.fromRemote(tripInvoice.status))
    }
}
