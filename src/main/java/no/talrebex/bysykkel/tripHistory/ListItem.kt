/*
 * Common sealed base for entries shown in the trip history list.
 */
package no.talrebex.bysykkel.tripHistory

sealed class ListItem
