/*
 * Holds a country's English and Norwegian names and exposes them read-only as english and
 * norwegian.
 */
package no.talrebex.bysykkel.model

open class CountryName {
    var en: String? = null
    var no: String? = null

    val english: String?
        get() = en

    val norwegian: String?
        get() = no
}
