/*
 * Turns price matrices and trips into localized cost text for trip and subscription summaries.
 * formatTripSummary picks the price matrix for the trip's vehicle category.
 * findCurrentAndNextPeriods then finds which PERIOD item the elapsed trip time falls into, and
 * which item follows it. buildPeriodLine renders that item's minute range and price. The
 * extended-cost text for the next item is then appended. formatIncludedSummary instead reads the
 * signed-in user's subscription from DataModelStore and joins the start cost, the free minutes and
 * the first paid rate into one short sentence.
 */
package no.talrebex.bysykkel.state

import android.content.Context
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.PriceMatrix
import no.talrebex.bysykkel.model.PriceMatrixItem
import no.talrebex.bysykkel.model.PriceMatrixItemType
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.util.CurrencyFormatter

internal object TripCostFormatter {
    private fun formatExtendedCost(context: Context, priceMatrixItem: PriceMatrixItem): String {
        val formattedCost = CurrencyFormatter.formatPerSystemCurrency(priceMatrixItem.pricePerPeriod)
        // The period length is both the plural-selection count and the inserted text, so 1 and 15
        // pick different plural forms.
        val minsText = context.resources.getQuantityString(
            R.plurals.x_minutes,
            priceMatrixItem.periodDurationInMin,
            priceMatrixItem.periodDurationInMin.toString()
        )
        return context.getString(R.string.trip_extended_cost, formattedCost, minsText)
    }

    private fun formatExtendedCostShort(context: Context, chargePerPeriod: Pair<Double, Int>): String {
        val formattedCost = CurrencyFormatter.formatPerSystemCurrency(chargePerPeriod.first)
        val minsText = context.resources.getString(R.string.x_minute_short, chargePerPeriod.second)
        return context.getString(R.string.trip_extended_cost_short, formattedCost, minsText)
    }

    private fun formatIncludedFreeTime(context: Context, periodsInfo: String): String =
        context.getString(R.string.trip_included_free_time, periodsInfo)

    private fun formatIncludedFreeTimeShort(context: Context, includedTimeInMinutes: Int): String {
        val minsText = context.resources.getString(R.string.x_minute_short, includedTimeInMinutes)
        return context.getString(R.string.trip_included_free_time_short, minsText)
    }

    private fun getPricePerPeriod(
        context: Context,
        pricePerPeriod: Double,
        periodDurationInMin: Int
    ): String =
        CurrencyFormatter.formatPerSystemCurrency(pricePerPeriod) +
            " / " +
            context.resources.getString(R.string.x_minute_short, periodDurationInMin)

    /**
     * Period boundaries are tracked in minutes and multiplied by 60 to compare with the trip's
     * seconds. Take a free 30 min x1 item, then 15 min x4, and a trip of 2400 s. The first item
     * covers [0, 1800) s, so it is skipped. The second starts at 30 min and is current. If no item
     * matches, currentItem stays null and currentIndex is the last index, so there is no next item
     * either.
     */
    private fun findCurrentAndNextPeriods(tripDurationSeconds: Long, priceMatrix: PriceMatrix): CurrentAndNextPeriodsInfo {
        var currentItem: PriceMatrixItem? = null
        var isCurrentItemLast = false
        var currentItemStarts = 0
        var nextItem: PriceMatrixItem? = null
        var isNextItemLast = false

        // Decide current period
        var periodStart = 0
        var currentIndex = 0
        // Only PERIOD items take part; UNLOCK and other types are ignored when walking time
        // ranges.
        val periodItems = priceMatrix.items.filter { it.type == PriceMatrixItemType.PERIOD }

        for ((index, priceMatrixItem) in periodItems.withIndex()) {
            currentIndex = index
            currentItemStarts = periodStart

            // Treat the last period as infinite if set in the price matrix
            val isInfiniteLastPeriod = index == periodItems.size - 1 && priceMatrix.isLastPeriodInfinite
            // An infinite last period has its upper bound equal to its start, and the range check
            // below then skips the upper test entirely.
            val marginUpperTimeSeconds = if (isInfiniteLastPeriod) {
                periodStart
            } else {
                // An item spans its period length times its number of periods, e.g. 15 min x 4 =
                // 60 min.
                periodStart + (priceMatrixItem.periodDurationInMin * priceMatrixItem.numberOfPeriods)
            }

            val withinItemRange = tripDurationSeconds >= periodStart * 60 &&
                (isInfiniteLastPeriod || tripDurationSeconds < marginUpperTimeSeconds * 60)
            if (withinItemRange) {
                currentItem = priceMatrixItem
                isCurrentItemLast = index == periodItems.size - 1
                break
            }
            // The next item starts where this one ended, so ranges are contiguous from minute 0.
            periodStart = marginUpperTimeSeconds
        }

        // The next item is the one after the current match, or after the last item when nothing
        // matched.
        if (currentIndex + 1 < periodItems.size) {
            nextItem = periodItems[currentIndex + 1]
            isNextItemLast = currentIndex + 1 == periodItems.size - 1
        }
        return CurrentAndNextPeriodsInfo(
            currentItem,
            currentItemStarts,
            isCurrentItemLast,
            nextItem,
            isNextItemLast
        )
    }

    private fun formatTripStartCost(context: Context, tripStartCharge: Double): String =
        context.getString(R.string.trip_start_cost, CurrencyFormatter.formatPerSystemCurrency(tripStartCharge))

    fun formatMeteredCost(trip: Trip): String =
        if (trip.meteredCost > 0) CurrencyFormatter.formatPerSystemCurrency(trip.meteredCost) else ""

    /**
     * Returns the line together with its end minute so a caller can start the next line there. A
     * non-last item starting at 30 with 15 min x 4 gives "30 - 90 <minutes>" and end 90. The last
     * item gives "30+ <minutes>" and end 30.
     */
    fun buildPeriodLine(
        context: Context,
        priceMatrixItem: PriceMatrixItem,
        start: Int,
        isLast: Boolean
    ): Pair<PriceMatrixLine, Int> {
        val end: Int
        val itemInfoText: String
        if (isLast) {
            itemInfoText = start.toString() + "+ " + context.getString(R.string.time_minutes)
            end = start
        } else {
            end = start + priceMatrixItem.periodDurationInMin * priceMatrixItem.numberOfPeriods
            itemInfoText = "$start - $end ${context.getString(R.string.time_minutes) ?: ""}"
        }
        // A zero price is shown as included rather than as a zero amount per period.
        val featureValueText = if (priceMatrixItem.pricePerPeriod == 0.0) {
            context.getString(R.string.price_matrix_included)
        } else {
            getPricePerPeriod(context, priceMatrixItem.pricePerPeriod, priceMatrixItem.periodDurationInMin)
        }
        return PriceMatrixLine(itemInfoText, featureValueText) to end
    }

    fun formatIncludedSummary(
        context: Context,
        vehicleCategory: VehicleCategory
    ): String {
        // Without a signed-in user there is nothing to summarize, so the result is empty.
        val userAccount = DataModelStore.instance.user ?: return ""
        val items = userAccount.subscription
            ?.product
            ?.connectionPriceMatrices
            ?.find { it.vehicleCategory == vehicleCategory }
            ?.priceMatrix
            ?.items
        val startCost = items?.firstOrNull { it.type == PriceMatrixItemType.UNLOCK }?.pricePerPeriod ?: 0.0
        // Free time is one period's length of the first zero-priced PERIOD item, not multiplied by
        // its numberOfPeriods.
        val freeTimeMin = items
            ?.firstOrNull { it.type == PriceMatrixItemType.PERIOD && it.pricePerPeriod == 0.0 }
            ?.periodDurationInMin ?: 0
        val extendedItem = items?.firstOrNull {
            it.type == PriceMatrixItemType.PERIOD && it.pricePerPeriod != 0.0
        }
        val startText = if (startCost != 0.0) formatTripStartCost(context, startCost) else ""
        val freeTimeText = if (freeTimeMin != 0) formatIncludedFreeTimeShort(context, freeTimeMin) else ""
        val extendedText = extendedItem?.let {
            formatExtendedCostShort(context, it.pricePerPeriod to it.periodDurationInMin)
        } ?: ""
        // Parts that are empty are left out; the free time is joined with ". " and the paid rate
        // with ", ". With a start cost and a paid rate but no free time, the result is "start,
        // rate".
        return buildString {
            if (startText.isNotEmpty()) {
                append(startText)
            }
            if (freeTimeText.isNotEmpty()) {
                if (isNotEmpty()) append(". ")
                append(freeTimeText)
            }
            if (extendedText.isNotEmpty()) {
                if (isNotEmpty()) append(", ")
                append(extendedText)
            }
        }
    }

    fun formatTripSummary(context: Context, trip: Trip): String {
        val product = trip.productSubscribedToAtTripStart
        val vehicleCategory = trip.vehicleCategory
        val priceMatrix = product
            ?.connectionPriceMatrices
            ?.find { it.vehicleCategory == vehicleCategory }
            ?.priceMatrix ?: return ""
        val periodsInfo = findCurrentAndNextPeriods(trip.activeTripDurationSeconds, priceMatrix)
        val currentItem = periodsInfo.currentItem ?: return ""
        // Only the line is used; the end minute from the pair is dropped. The open-ended "+" form
        // applies only when the matched item is last and the matrix marks it infinite.
        val (currentPeriodInfo) = buildPeriodLine(
            context,
            currentItem,
            periodsInfo.currentItemStarts,
            periodsInfo.isCurrentItemLast && priceMatrix.isLastPeriodInfinite
        )
        var description = ""
        description += if (currentItem.pricePerPeriod == 0.0) {
            // Current period is included free time
            formatIncludedFreeTime(context, currentPeriodInfo.itemInfoText)
        } else {
            "${currentPeriodInfo.itemInfoText}: ${getPricePerPeriod(
                context,
                currentItem.pricePerPeriod,
                currentItem.periodDurationInMin
            )}"
        }
        // The next item's rate is appended only when one exists, so a trip in the last period
        // shows just its current line.
        periodsInfo.nextItem?.let {
            description += ", ${formatExtendedCost(context, it)}"
        }
        return description
    }

    private data class CurrentAndNextPeriodsInfo(
        val currentItem: PriceMatrixItem?,
        val currentItemStarts: Int,
        val isCurrentItemLast: Boolean,
        val nextItem: PriceMatrixItem?,
        val isNextItemLast: Boolean
    )

}
