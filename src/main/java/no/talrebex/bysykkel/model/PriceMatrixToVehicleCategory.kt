/*
 * Converts remote price-matrix connections into pairs of a domain PriceMatrix and the
 * VehicleCategory it applies to, one at a time or as a whole list.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragments.ProductFieldsPM

data class PriceMatrixToVehicleCategory(
    val priceMatrix: PriceMatrix,
    val vehicleCategory: VehicleCategory
) {
    companion object {
        /**
         * Each half is converted by its own factory, PriceMatrix.from and
         * VehicleCategory.fromRemote, and the two results are then paired.
         */
        fun from(connectionPriceMatrix: ProductFieldsPM.ConnectionPriceMatrix): PriceMatrixToVehicleCategory {
            val priceMatrix = PriceMatrix.from(connectionPriceMatrix.priceMatrix)
            val vehicleCategory =
                VehicleCategory.fromRemote(connectionPriceMatrix.vehicleCategory)
            return PriceMatrixToVehicleCategory(priceMatrix, vehicleCategory)
        }

        /**
         * Keeps the input order and length, so an empty list gives an empty list.
         */
        fun from(connectionPriceMatrices: List<ProductFieldsPM.ConnectionPriceMatrix>): List<PriceMatrixToVehicleCategory> {
            return connectionPriceMatrices.map { from(it) }
        }
    }
}
