/*
 * Holds one row of a price matrix as two display strings.
 */
package no.talrebex.bysykkel.model

data class PriceMatrixLine(val itemInfoText: String, val itemPriceText: String)
