/*
 * A payment intent charge outcome that finished and carries no further data.
 */
package no.talrebex.bysykkel.model

object ChargeCompleted : PaymentIntentCharge()
