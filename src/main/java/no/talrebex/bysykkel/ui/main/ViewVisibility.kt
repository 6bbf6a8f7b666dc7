package no.talrebex.bysykkel.ui.main

import android.view.View

/**
 * Visibility shorthands for the main screen's views.
 */
internal fun View.show() {
    visibility = View.VISIBLE
}

internal fun View.gone() {
    visibility = View.GONE
}

internal fun View.invisible() {
    visibility = View.INVISIBLE
}
