package no.talrebex.bysykkel.stationmap

/**
 * Holds available data for a small map marker view.
 */
data class SmallMarkerViewInfo(
        val fillColorResId: Int,
        val strokeColorResId: Int
)
