/*
 * Turns a discount fragment from the server into a local value, picking absolute or relative type
 * from the amount's GraphQL type name and reading the amount as a Double.
 */
package no.talrebex.bysykkel.model

import java.math.BigDecimal
import no.talrebex.bysykkel.fragments.DiscountFields

data class Discount(
    val discountType: DiscountType,
    val discountAmount: Double,
    val discountedCost: Double,
    val code: String?,
    val partnerId: PartnerId?
) {
    companion object {
        fun from(remoteDiscount: DiscountFields.Discount): Discount {
            // These defaults stay when the type name matches neither branch, so the result is then
            // ABSOLUTE with an amount of 0.0.
            var discountType = DiscountType.ABSOLUTE
            val discountAmount = remoteDiscount.discountAmount
            var discountValue = 0.0

            // The amount scalar may arrive as Double or BigDecimal
            if (discountAmount.__typename == "AbsoluteDiscountAmount") {
                // The !! throws if the type name says absolute but the absolute view is null.
                val absoluteDiscount = remoteDiscount.discountAmount.asAbsoluteDiscountAmount!!
                // Any other type, or null, gives 0.0 rather than failing.
                discountValue = absoluteDiscount.amount as? Double
                    ?: (absoluteDiscount.amount as? BigDecimal)?.toDouble() ?: 0.0
            } else if (discountAmount.__typename == "RelativeDiscountAmount") {
                val relativeDiscount = remoteDiscount.discountAmount.asRelativeDiscountAmount!!
                discountValue = relativeDiscount.amount as? Double
                    ?: (relativeDiscount.amount as? BigDecimal)?.toDouble() ?: 0.0
                discountType = DiscountType.RELATIVE
            }

            val totalAmountDiscounted = remoteDiscount.totalAmountDiscounted
            val code = remoteDiscount.code
            val partnendId = remoteDiscount.partner?.id

            return Discount(
                discountType = discountType,
                discountAmount = discountValue,
                discountedCost = totalAmountDiscounted,
                code = code,
                partnerId = partnendId?.let {
                    // Runs only for a non-null id, so a missing partner leaves partnerId null.
                    PartnerId.from(it)
                }
            )
        }
    }
}
