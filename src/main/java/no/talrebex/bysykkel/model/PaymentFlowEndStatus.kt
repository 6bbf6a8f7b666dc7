/*
 * Possible outcomes at the end of a payment flow: success, cancellation or unspecified.
 */
package no.talrebex.bysykkel.model

enum class PaymentFlowEndStatus {
    SUCCESS,
    CANCELLED,
    UNSPECIFIED
}
