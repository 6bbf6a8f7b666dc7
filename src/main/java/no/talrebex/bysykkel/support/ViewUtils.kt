package no.talrebex.bysykkel.support

import android.view.View

object ViewUtils {
    /** Sets every view in [views] to GONE; a null list does nothing. */
    fun hide(views: List<View>?) {
        // GONE also removes the views from layout; show undoes this and INVISIBLE alike.
        views?.forEach { it.visibility = View.GONE }
    }

    /** Sets every view in [views] to VISIBLE; a null list does nothing. */
    fun show(views: List<View>?) {
        views?.forEach { it.visibility = View.VISIBLE }
    }
}
