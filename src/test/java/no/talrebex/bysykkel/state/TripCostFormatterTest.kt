/*
 * Checks the texts TripCostFormatter builds from a month product whose bike price matrix has an
 * unlock price of NOK 10, 60 free minutes, then NOK 15 per 15 minutes. formatTripSummary finds the
 * period the trip's duration falls in and names what follows it. formatMeteredCost shows the
 * trip's cost. formatIncludedSummary reads the product from the store's user.
 */
package no.talrebex.bysykkel.state

import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.PriceMatrix
import no.talrebex.bysykkel.model.PriceMatrixItem
import no.talrebex.bysykkel.model.PriceMatrixItemType.PERIOD
import no.talrebex.bysykkel.model.PriceMatrixItemType.UNLOCK
import no.talrebex.bysykkel.model.PriceMatrixToVehicleCategory
import no.talrebex.bysykkel.model.ProductPM
import no.talrebex.bysykkel.model.ProductRenewalOptMethod
import no.talrebex.bysykkel.model.RentalDetails
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.VehicleCategory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TripCostFormatterTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The stand-in's month pass for bikes: NOK 10 to start, 60 free minutes, then NOK 15 per 15 minutes. */
    private fun product(infinite: Boolean = true) = ProductPM("month", "Month", null, 149.0, 43200, null, null, null, true,
        ProductRenewalOptMethod.IN, listOf(PriceMatrixToVehicleCategory(PriceMatrix(listOf(PriceMatrixItem(UNLOCK, 10.0, 1, 0),
            PriceMatrixItem(PERIOD, 0.0, 1, 60), PriceMatrixItem(PERIOD, 15.0, 1, 15)), infinite), VehicleCategory.BIKE)), emptyList())

    /**
     * The trip carries the product it was subscribed to at start, and its duration in seconds (10
     * min gives 600 s).
     */
    private fun summary(minutes: Long, product: ProductPM? = product(), category: VehicleCategory = VehicleCategory.BIKE) =
        TripCostFormatter.formatTripSummary(context, Trip(vehicleCategory = category, productSubscribedToAtTripStart = product)
            .apply { rentalDetails = RentalDetails(durationInSeconds = minutes * 60) })

    @Test
    fun theSummaryNamesTheCurrentPeriodAndWhatFollows() {
        // 10 min falls in the free 0 - 60 period, so the summary names it and the price after it;
        // 70 min is in the paid period.
        assertEquals("Included: 0 - 60 min, NOK15.00 per 15 minutes", summary(10))
        assertEquals("60+ min: NOK15.00 / 15 min", summary(70))
        // a finite matrix ends: past its last period, and without a price for the category, there is no summary
        assertEquals("", summary(80, product(infinite = false)))
        assertEquals("", summary(10, category = VehicleCategory.EBIKE))
        assertEquals("", summary(10, product = null))
    }

    @Test
    fun meteredCostAndIncludedSummaryLeaveOutWhatIsZeroOrMissing() {
        // A cost of zero gives an empty text, not NOK0.00.
        assertEquals("", TripCostFormatter.formatMeteredCost(Trip().apply { rentalDetails = RentalDetails(cost = 0.0) }))
        assertEquals("NOK22.50", TripCostFormatter.formatMeteredCost(Trip().apply { rentalDetails = RentalDetails(cost = 22.5) }))
        no.talrebex.bysykkel.settle()   // App's start loads the stored state in the background; let it land first
        val store = DataModelStore.getInstance()
        // formatIncludedSummary takes the product from the store's user, so a user holding only a
        // subscription is enough.
        store.setUser(User().apply { subscription = Subscription().apply { product = product() } })
        assertEquals("Start price NOK10.00. 60 min included, NOK15.00/15 min", TripCostFormatter.formatIncludedSummary(context, VehicleCategory.BIKE))
        // The product has no matrix for EBIKE, so the text is empty.
        assertEquals("", TripCostFormatter.formatIncludedSummary(context, VehicleCategory.EBIKE))
    }
}
