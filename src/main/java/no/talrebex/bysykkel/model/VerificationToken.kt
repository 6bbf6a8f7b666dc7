/*
 * Holds a verification token string, which may be null.
 */
package no.talrebex.bysykkel.model

class VerificationToken(val token: String?)
