/*
 * Converts an order fragment into a flat OrderInfo, turning the remote type and status into local
 * enums through OrderType.from and OrderStatus.from; isSupported checks an order type.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.OrderInfoFields
import java.util.Date

data class OrderInfo(
    val orderToken: String, val itemCost: Double, val type: OrderType, val orderStatus: OrderStatus, val date: Date?
) {
    companion object {
        fun from(order: OrderInfoFields): OrderInfo {
            val orderToken = order.token
            val discount = order.discount
            // Discounted total if present, otherwise the order amount
            val itemCost = discount?.totalAmountDiscounted ?: order.amount ?: 0.0

            val type = OrderType.from(order.type)

            val status = order.status;
            // A null status becomes UNKNOWN, because OrderStatus.from only accepts a non-null
            // PaymentStatus.
            val orderStatus = if (status != null) {
                OrderStatus.from(status)
            } else OrderStatus.UNKNOWN

            return OrderInfo(orderToken, itemCost, type, orderStatus, order.completedAt)
        }

        /**
         * Only SUBSCRIPTION, TRIP and EXTENDED_RENTAL return true; VALUE_CODE, PAY2GO, UNKNOWN and
         * every other type return false.
         */
        fun isSupported(orderType: OrderType): Boolean {
            return when (orderType) {
                OrderType.SUBSCRIPTION, OrderType.TRIP, OrderType.EXTENDED_RENTAL -> true
                else -> false
            }
        }
    }
}
