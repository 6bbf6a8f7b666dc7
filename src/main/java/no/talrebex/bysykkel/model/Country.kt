/*
 * Describes a country by code, localized names, featured flag and prefix, and orders countries by
 * name in the device language.
 */
package no.talrebex.bysykkel.model

import com.google.gson.annotations.SerializedName

import java.util.Locale

import no.talrebex.bysykkel.util.LocaleUtils

open class Country : Comparable<Country> {
    var alpha2code: String? = null
    var countryName: CountryName? = null
    @SerializedName("featured") var featured: Boolean = false
    var prefix: String? = null

    /**
     * Sorts by Norwegian name when the default locale is Norwegian, otherwise by English name; a
     * null countryName or name on either side throws NullPointerException.
     */
    override fun compareTo(other: Country): Int {
        return if (LocaleUtils.isNorwegian(Locale.getDefault())) {
            countryName?.norwegian!!.compareTo(other.countryName?.norwegian!!)
        } else countryName?.english!!.compareTo(other.countryName?.english!!)
    }
}
