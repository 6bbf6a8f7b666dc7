/*
 * Callback through which the adapter reports which country row was tapped.
 */
package no.talrebex.bysykkel.ui.authentication.selectcountry

import no.talrebex.bysykkel.model.Country

interface OnCountryClickListener {
    fun onCountrySelected(country: Country)
}
