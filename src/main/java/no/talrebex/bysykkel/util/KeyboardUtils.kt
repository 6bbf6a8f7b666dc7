package no.talrebex.bysykkel.util

import android.os.IBinder
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    /** Hides the soft keyboard shown for the window of [windowToken]. */
    fun hideSoftInput(inputMethodManager: InputMethodManager?, windowToken: IBinder?) {
        // A null manager does nothing. Flags 0 hide the keyboard even when it was shown
        // explicitly.
        inputMethodManager?.hideSoftInputFromWindow(windowToken, 0)
    }
}
