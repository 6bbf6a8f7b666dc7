/*
 * Holds one availability row's counts, text and type; the icon comes from the type, and any
 * nonzero available count means available.
 */
package no.talrebex.bysykkel.stationdetails

data class AvailabilityInfoItem (
    val availableCount: Int,
    val availableItemsText: String,
    val unavailableCount: Int,
    val availabilityItemType: AvailabilityItemType)
{
    val iconResId: Int
        get() = availabilityItemType.iconResId

    val isAvailable: Boolean
        get() = availableCount != 0
}
