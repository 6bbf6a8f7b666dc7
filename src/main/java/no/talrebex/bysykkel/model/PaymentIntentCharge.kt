package no.talrebex.bysykkel.model

/**
 * Sealed class model to reflect a payment intent charge.
 */
sealed class PaymentIntentCharge
