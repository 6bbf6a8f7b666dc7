/*
 * Carries the redirect URL of a checkout session as its only value.
 */
package no.talrebex.bysykkel.model

data class CheckoutSession(
        val redirectUrl: String
)
