/*
 * Maps the generated PeriodType onto a local enum of unlock, period and unknown steps.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.PeriodType

enum class PriceMatrixItemType {
    UNLOCK, PERIOD, UNKNOWN;

    companion object {
        fun from(priceMatrixItemType: PeriodType): PriceMatrixItemType {
            // The when has no else branch, so a new PeriodType constant breaks compilation until
            // it is mapped here. UNKNOWN__ becomes UNKNOWN.
            return when (priceMatrixItemType) {
                PeriodType.UNLOCK -> UNLOCK
                PeriodType.PERIOD -> PERIOD
                PeriodType.UNKNOWN__ -> UNKNOWN
            }
        }
    }
}
