/*
 * Builds a trip's payment order from the order fragment, with its token, total, currency and fee
 * lines.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.TripOrderFields

data class PostTripOrder(
    val orderToken: String,
    val amount: Double,
    val currency: String,
    val orderLines: List<OrderLine>) : PaymentDocument {

    companion object {
        fun from(tripOrderFields: TripOrderFields): PostTripOrder {
            val token = tripOrderFields.token
            // A missing amount becomes 0.0 and a missing currency becomes NOK, so an order is
            // always complete.
            val totalAmount = tripOrderFields.amount ?: 0.0
            val currency = tripOrderFields.currency ?: "NOK"
            // Null order lines are dropped before mapping, so an all-null list gives an empty fee
            // list.
            val fees = tripOrderFields
                .fragments
                .orderLinesFields
                .orderLines
                .filterNotNull()
                .map { OrderLine.from(it) }

            return PostTripOrder(token, totalAmount, currency, fees)
        }
    }
}
