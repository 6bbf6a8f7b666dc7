/*
 * Mutable form data: an integer identification number plus serial number and fiscal code strings.
 */
package no.talrebex.bysykkel.model

data class MilanAtmInput(
    var identificationNumber: Int,
    var serialNumber: String,
    var fiscalCode: String
)
