/*
 * Sealed base type for payment methods, so its subclasses form a closed set.
 */
package no.talrebex.bysykkel.model

sealed class PaymentMethod
