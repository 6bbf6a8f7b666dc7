/*
 * Builds an immutable product model from a remote product fragment, filling defaults for missing
 * fields, and answers questions about it. from parses the duration method first, then maps each
 * nested part through its own from function, while mock builds a fixed sample with one bike price
 * matrix. Once built, getPriceMatrixDurationLimitInMin reads the per-category price matrices and
 * isRenewable reads the renewal opt method, and neither changes any state.
 */
package no.talrebex.bysykkel.model

import java.util.Date
import java.util.Locale

import timber.log.Timber

import no.talrebex.bysykkel.fragments.ProductFieldsPM
import no.talrebex.bysykkel.util.DateFormatter

data class ProductPM(
    val id: String,
    val name: String,
    val description: String?,
    val price: Double,
    val durationInMinutes: Long,
    val productType: ProductType?,
    val validFrom: Date?,
    val validTo: Date?,
    val isPurchasable: Boolean,
    val renewOptMethod: ProductRenewalOptMethod,
    val connectionPriceMatrices: List<PriceMatrixToVehicleCategory>?,
    val partners: List<Partner>
) {

    /**
     * Pairs the two values that are derived together from the duration method, so from can
     * destructure them in one step.
     */
    private data class DurationAndProductType(
        val durationInMinutes: Long,
        val productType: ProductType?
    )

    companion object {
        private const val PRODUCT_NAME_DEFAULT = ""
        private const val PRODUCT_PRICE_DEFAULT = 0.0
        private const val DURATION_IN_MINUTES_DEFAULT = 0L
        const val UNLOCK_CHARGE_DEFAULT = 0.0
        const val METERED_PRICE_PER_PERIOD_DEFAULT = 0.0

        /**
         * The method is compared after its string form is lowercased, so "ABSOLUTE" and "absolute"
         * both match. An absolute product keeps duration 0 and ignores durationMins, and a
         * relative one takes durationMins, or 0 when that is null. Any other method logs an error
         * and yields 0 with a null type.
         */
        private fun durationAndProductType (productFields: ProductFieldsPM): DurationAndProductType {
            var durationInMinutes = DURATION_IN_MINUTES_DEFAULT
            val productType: ProductType?
            when (productFields.durationMethod.toString().lowercase(Locale.getDefault())) {
                "absolute" -> {
                    productType = ProductType.ABSOLUTE
                }
                "relative" -> {
                    durationInMinutes = productFields.durationMins?.toLong() ?: DURATION_IN_MINUTES_DEFAULT
                    productType = ProductType.RELATIVE
                }
                else -> {
                    productType = null
                    Timber.e("Got a product without duration, setting it to 0")
                }
            }
            return DurationAndProductType(durationInMinutes, productType)
        }

        /**
         * A null name or price falls back to the companion defaults, and a null purchasable flag
         * becomes false. Null price matrices and partners become empty lists before mapping, so
         * partners is never null. The description and validity dates pass through as given.
         */
        fun from(productFields: ProductFieldsPM): ProductPM {
            val productDurationAndType = durationAndProductType(productFields)
            val (
                durationInMinutes, productType
            ) = productDurationAndType

            return ProductPM(
                id = productFields.id,
                name = productFields.name ?: PRODUCT_NAME_DEFAULT,
                description = productFields.descriptionText,
                price = productFields.price ?: PRODUCT_PRICE_DEFAULT,
                durationInMinutes = durationInMinutes,
                productType = productType,
                validFrom = productFields.validFrom,
                validTo = productFields.validTo,
                isPurchasable = productFields.purchasable ?: false,
                renewOptMethod = ProductRenewalOptMethod.from(productFields.renewOptMethod),
                connectionPriceMatrices = PriceMatrixToVehicleCategory.from(productFields.connectionPriceMatrixes ?: emptyList()),
                partners = productFields.partners?.map { Partner.from(it.fragments.partnerFields) } ?: emptyList(),
            )
        }

        /**
         * Fixed sample product. Its single bike matrix has isLastPeriodInfinite false, so
         * getPriceMatrixDurationLimitInMin(BIKE) sums only its two PERIOD items and skips the
         * UNLOCK item, while any other category returns -1.
         */
        fun mock(): ProductPM {
            val priceMatrixes = mutableListOf<PriceMatrixToVehicleCategory>()
            val unlockFeeMinutePricePeriod = PriceMatrixItem(PriceMatrixItemType.UNLOCK, 0.0, 1, 0)
            val chargePeriodFirstPeriod = PriceMatrixItem(PriceMatrixItemType.PERIOD, 0.0, 4, 15)
            val chargePeriodNextPeriod = PriceMatrixItem(PriceMatrixItemType.PERIOD, 5.0, 4, 30)
            priceMatrixes.add(
                PriceMatrixToVehicleCategory(
                    priceMatrix = PriceMatrix(
                        items = listOf(
                            unlockFeeMinutePricePeriod,
                            chargePeriodFirstPeriod,
                            chargePeriodNextPeriod
                        ),
                        isLastPeriodInfinite = false
                    ),
                    VehicleCategory.BIKE
                )
            )

            return ProductPM(
                id = "3",
                name = "Mock product",
                description = "Test product (mock)",
                price = 1000.0,
                durationInMinutes = 0,
                productType = ProductType.ABSOLUTE,
                validFrom = DateFormatter.minutesAgo(99999),
                validTo = DateFormatter.minutesAgo(99999),
                isPurchasable = true,
                renewOptMethod = ProductRenewalOptMethod.DISABLED,
                connectionPriceMatrices = priceMatrixes,
                partners = emptyList(),
            )
        }
    }

    /**
     * Gives the minutes covered by one item, e.g. 4 periods of 15 minutes give 60.
     */
    private fun getItemDuration(item: PriceMatrixItem) =
        item.numberOfPeriods * item.periodDurationInMin

    // Maximum duration for this specific vehicle category
    // Sums the minutes of all PERIOD items; -1 when the last period is infinite or no price matrix is found
    fun getPriceMatrixDurationLimitInMin(vehicleCategory: VehicleCategory): Int {
        // Only the first entry for the category counts, and a null list or no match leaves
        // priceMatrix null.
        val priceMatrix = this.connectionPriceMatrices
            ?.firstOrNull { it.vehicleCategory == vehicleCategory }
            ?.priceMatrix
        // This is checked before the items, so an infinite last period returns -1 even when items
        // exist.
        if (priceMatrix?.isLastPeriodInfinite == true) {
            return -1
        }

        val items = priceMatrix?.items ?: return -1

        var duration = 0
        for (item in items) {
            // UNLOCK and other non-period items add no time. With PERIOD items of 4×15 and 4×30
            // minutes, the result is 60 + 120 = 180.
            if (item.type == PriceMatrixItemType.PERIOD) {
                duration += this.getItemDuration(item)
            }
        }
        return duration
    }

    /**
     * OUT counts as renewable too, and only DISABLED and UNKNOWN give false.
     */
    fun isRenewable(): Boolean {
        return when (renewOptMethod) {
            ProductRenewalOptMethod.IN,
            ProductRenewalOptMethod.OUT,
            ProductRenewalOptMethod.FORCED -> true
            else -> false
        }
    }
}
