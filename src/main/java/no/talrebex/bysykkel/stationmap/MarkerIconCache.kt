/*
 * Builds marker bitmaps through a MarkerIconGenerator and reuses them by key, so markers that
 * share a key share one bitmap.
 */
package no.talrebex.bysykkel.stationmap

import android.graphics.Bitmap

/**
 * Cache used to store bitmaps for the different map marker icons.
 */
class MarkerIconCache(private val markerIconGenerator: MarkerIconGenerator) {

    private val bitmapCache = hashMapOf<String, Bitmap>()

    fun getIcon(data: StationMarkerData): Pair<String, Bitmap> {
        val key = data.cacheKey
        // Key covers type, riding and availability, not text; SMALL markers make createBitmap
        // return null, so the !! throws for them.
        val bitmap = bitmapCache[key] ?: createBitmap(data)!!.also { bitmapCache[key] = it }
        return Pair(key, bitmap)
    }

    private fun createBitmap(data: StationMarkerData): Bitmap? {
        return when (data.markerType) {
            MarkerType.LARGE -> markerIconGenerator.createLargeIcon(MarkerStyles.getMarkerLabelInfo(data))
            MarkerType.SELECTED ->
                markerIconGenerator.createSelectedIcon(MarkerStyles.getMarkerDrawableInfo(data))
            else -> null
        }
    }

    interface MarkerIconGenerator {
        fun createLargeIcon(markerLabelInfo: MarkerLabelInfo): Bitmap
        fun createSelectedIcon(markerDrawableInfo: MarkerDrawableInfo): Bitmap
    }
}
