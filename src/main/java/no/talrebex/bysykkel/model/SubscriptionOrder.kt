/*
 * Converts remote subscription order fields into an order with its id, line items and optional
 * discount.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.SubscriptionOrderFields

data class SubscriptionOrder(val orderId: String,
                             val orderLines: List<OrderLine>,
                             val discount: Discount?) {

  companion object {
    fun from(order: SubscriptionOrderFields): SubscriptionOrder {
      val orderId = order.id
      // Null order lines are dropped before conversion, so this list may be shorter than the
      // remote one.
      val orderLines = order.fragments.orderLinesFields.orderLines.filterNotNull()
          .map { OrderLine.from(it) }
      val discount = order.fragments.discountFields.discount?.let { Discount.from(it) }
      return SubscriptionOrder(orderId, orderLines, discount)
    }
  }
}
