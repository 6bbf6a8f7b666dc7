/*
 * Describes a saved card for display, with placeholder expiry text "--/--" until one is given.
 */
package no.talrebex.bysykkel.model

data class CardPaymentMethod(

        val displayBrand: String = "",

        val expiryText: String = "--/--",
        val isExpired: Boolean = false,
        val last4Digits: String = "",
        val isRemovable: Boolean = true

) : PaymentMethod()
