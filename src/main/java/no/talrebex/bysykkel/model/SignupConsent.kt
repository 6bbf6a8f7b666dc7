/*
 * Records one renewProduct consent flag, which is false unless given.
 */
package no.talrebex.bysykkel.model

class SignupConsent(val renewProduct: Boolean = false)
