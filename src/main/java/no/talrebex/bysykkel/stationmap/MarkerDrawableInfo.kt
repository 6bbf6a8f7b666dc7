package no.talrebex.bysykkel.stationmap

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * Contains the drawables, colors and label of a selected map marker.
 */
class MarkerDrawableInfo(
    @DrawableRes val backgroundRes: Int,
    @DrawableRes val iconRes: Int,
    @ColorRes val strokeColorRes: Int,
    @ColorRes val textColorRes: Int,
    val label: String
)
