/*
 * Declares the display, navigation and state operations that a station-details or rental screen
 * must provide, so the code driving it can update the screen through plain calls. Only getContext
 * is documented as nullable, and it returns null after the view is detached. Callers that resolve
 * resources must therefore check it for null first.
 */
package no.talrebex.bysykkel.stationdetails

import android.content.Context
import android.net.Uri
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.model.VehicleCategory

interface BikeRentalView {
    /**
     * Context for the view, such as for resolving resources; null once the view is detached.
     */
    fun getContext(): Context?

    fun showTermsDialog()
    fun closeScreen()
    fun finishScreen()

    fun showEmptyState()
    fun hideDetails()
    fun showDetails()
    fun navigateBack()

    fun setProgress(progress: Int)
    fun enableButtons()
    fun disableButtons()
    fun showExtraTime(trip: ExtraTime)

    fun showNameAndCode(name: String, code: String)
    fun showCategory(name: String, type: VehicleCategory)
    /**
     * The priority is one of the two DisplayPriority levels.
     */
    fun showBanner(bannerMessage: String, priority: DisplayPriority)
    fun hideBanner()
    fun setBusy(isBusy: Boolean)

    fun showError()
    fun showUnlockError()
    fun showRideStarted()
    fun showRideEnded()
    fun showConfirmation()
    fun showSpinner()
    fun hideSpinner()
    fun showWarning()
    fun hideWarning()
    fun showBalance()
    fun hideBalance()

    fun clearMap()
    fun onOpenMap()
    fun scrollToTop()

    fun showMap()
    fun hideMap()
    fun hideHelp()
    fun showHelp()
    /**
     * The price text is passed separately from the item's own pricingDetails, so the caller
     * decides which text is shown.
     */
    fun showItemDetail(categoryItem: VehicleCategorySelectionItem, priceText: String)
    fun hideSearch()

    fun showNotice(errorMessage: String)

    fun showTitle(title: String)
    fun showSubtitle(distance: String)

    fun resetForm()
    fun setCounter(count: Int, isModifiable: Boolean)
    fun showLabel(labelId: Int, text: String)
    fun showCount(count: Int)

    fun showNoPricing()
    fun showPriceLine(priceMatrixLine: PriceMatrixLine)

    fun openLink(uri: Uri)


    /**
     * The view can read the icon and plurals resources directly from the given type.
     */
    fun showAvailabilityType(availabilityItemType: AvailabilityItemType)

    /**
     * Receives the whole list in one call, and each item carries its own icon through its type.
     */
    fun showAvailabilityItems(availabilityInfoItems: List<AvailabilityInfoItem>)


    fun showSelectionItem(position: Int, item: VehicleCategorySelectionItem, topText: String, bottomText: String)


    fun highlightType(type: AvailabilityItemType)

    fun showStatus()

    fun showRetry()

    fun showLoadingIndicator()
    fun hideLoadingIndicator()

    fun showOffline()
}
