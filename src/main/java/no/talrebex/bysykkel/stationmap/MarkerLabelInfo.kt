package no.talrebex.bysykkel.stationmap

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * Contains information for marker labels.
 */
class MarkerLabelInfo(
    @DrawableRes val backgroundResId: Int,
    @ColorRes private val textColorResId: Int,
    private val text: String
)
