/*
 * A payment intent charge outcome that carries a redirect URL for confirming the payment.
 */
package no.talrebex.bysykkel.model

data class ConfirmationSessionStripe(
    val redirectUrl: String
): PaymentIntentCharge()
