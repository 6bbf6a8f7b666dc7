/*
 * Pairs one availability row with its pricing text. The row's counts, availability flag and its
 * type's icon and plurals resources are read from the wrapped item, so they always match it.
 */
package no.talrebex.bysykkel.stationdetails

data class VehicleCategorySelectionItem (val availabilityInfoItem: AvailabilityInfoItem, val pricingDetails: String){

    val availableCount: Int
        get() = availabilityInfoItem.availableCount

    val iconResId: Int
        get() = availabilityInfoItem.availabilityItemType.iconResId

    val pluralsResId: Int
        get() = availabilityInfoItem.availabilityItemType.pluralsResId

    val unavailableCount: Int
        get() = availabilityInfoItem.unavailableCount

    val isAvailable: Boolean
        get() = availabilityInfoItem.isAvailable
}
