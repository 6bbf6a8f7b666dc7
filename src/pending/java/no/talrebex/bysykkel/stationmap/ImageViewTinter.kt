package no.talrebex.bysykkel.stationmap

import android.widget.ImageView
import androidx.annotation.ColorRes
import c.h.e.a

/**
 * The resource id goes through the annotated a.d lookup with the view's own context before it is
 * applied as a color filter.
 */
fun ImageView.tintImage(@ColorRes colorResId: Int) {
    setColorFilter(a.d(context, colorResId))
}
