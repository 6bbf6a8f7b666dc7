/*
 * Turns a product's remote price matrix into PriceMatrixItem steps in the same order, plus a flag
 * taken from lastStepInfinite.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.ProductFieldsPM

data class PriceMatrix(
    val items: List<PriceMatrixItem>,
    val isLastPeriodInfinite: Boolean
) {
    companion object {
        fun from(priceMatrix: ProductFieldsPM.PriceMatrix): PriceMatrix {
            // Inside run, it still refers to the matrix element, so each element is mapped once.
            val items = priceMatrix.matrix.map { it.run { PriceMatrixItem.from(it) } }
            val isLastPeriodInfinite = priceMatrix.lastStepInfinite

            return PriceMatrix(items, isLastPeriodInfinite)
        }
    }
}
