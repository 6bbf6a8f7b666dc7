/*
 * A completed payment intent charge that carries the resulting subscription.
 */
package no.talrebex.bysykkel.model

data class ChargeCompletedSubscription(val subscription: Subscription) : PaymentIntentCharge()
