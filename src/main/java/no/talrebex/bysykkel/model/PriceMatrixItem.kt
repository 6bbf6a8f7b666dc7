/*
 * Copies one remote price step into a type, a price per period, a number of periods and a period
 * length in minutes.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.ProductFieldsPM

data class PriceMatrixItem(
    val type: PriceMatrixItemType,
    val pricePerPeriod: Double,
    val numberOfPeriods: Int,
    val periodDurationInMin: Int
) {
    companion object {
        fun from(priceMatrixItem: ProductFieldsPM.Matrix): PriceMatrixItem {
            val type = priceMatrixItem.run { PriceMatrixItemType.from(type) }
            val price = priceMatrixItem.price
            // quantity becomes numberOfPeriods and minutes becomes periodDurationInMin, so
            // quantity 3 with minutes 15 gives three periods of 15 minutes each.
            val numberOfPeriods = priceMatrixItem.quantity
            val duration = priceMatrixItem.minutes

            return PriceMatrixItem(
                type,
                price,
                numberOfPeriods,
                duration
            )
        }
    }
}
