/*
 * Turns a remote order line into a local OrderLine, substituting "-" for a null title so the title
 * field is never null.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.OrderLinesFields

data class OrderLine(val orderLineTitle: String, val totalAmount: Double) {
    companion object {
        fun from(remoteOrderLine: OrderLinesFields.OrderLine): OrderLine {
            return OrderLine(
                remoteOrderLine.orderLineTitle ?: "-",
                remoteOrderLine.totalAmount
            )
        }
    }
}
