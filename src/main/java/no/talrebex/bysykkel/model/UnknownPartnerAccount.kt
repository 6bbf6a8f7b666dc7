/*
 * A PartnerAccount whose partner id defaults to PartnerId.UNKNOWN.
 */
package no.talrebex.bysykkel.model

data class UnknownPartnerAccount(val partnerId: PartnerId = PartnerId.UNKNOWN) : PartnerAccount()
