/*
 * Resolves a color resource for the view's context and applies it as color filter.
 */
package no.talrebex.bysykkel.stationmap

import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat as a

fun ImageView.tintImage(@ColorRes colorResId: Int) {
    setColorFilter(a.getColor(context, colorResId))
}
