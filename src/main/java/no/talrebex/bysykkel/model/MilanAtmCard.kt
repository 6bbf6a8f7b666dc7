/*
 * Extends PartnerAccount with a partner id, validity flag, sale device id, serial number and UUID.
 */
package no.talrebex.bysykkel.model

data class MilanAtmCard(
    val partnerId: PartnerId,
    val isValid: Boolean,
    val saleDeviceId: Int,
    val serialNumber: String,
    val UUID: String
) : PartnerAccount()
