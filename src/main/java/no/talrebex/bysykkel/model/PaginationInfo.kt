/*
 * Carries a single flag that says whether another page of results exists.
 */
package no.talrebex.bysykkel.model

data class PaginationInfo(val hasNextPage: Boolean)
