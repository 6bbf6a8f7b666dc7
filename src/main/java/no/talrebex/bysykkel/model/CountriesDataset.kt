package no.talrebex.bysykkel.model

/**
 * Wraps the whole list of countries as one object.
 */
data class CountriesDataset(val countries: List<Country>)
