package no.talrebex.bysykkel.support

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import no.talrebex.bysykkel.skrova.production.R

object SnackbarHelper {
	/**
	 * A zero iconResId means no icon; length is one of the Snackbar LENGTH constants.
	 */
	private fun buildSnackbar(view: View, text: String, iconResId: Int, length: Int): Snackbar {
		val snackbar = Snackbar.make(view, text, length)

		val sidePadding = view.context.resources.getDimensionPixelSize(R.dimen.snackbar_icon_padding)

		val snackbarView = snackbar.view
		snackbarView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(view.context, R.color.darkprimary))
		// The text view is found by id inside the snackbar layout; the cast fails if the id is
		// absent.
		val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView


		// insert the drawable resource before the text (If selected)
		if (iconResId != 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
			// Padding is applied only with an icon, separating it from the text.
			textView.setCompoundDrawablePadding(sidePadding)
		}

		// Allows up to three lines, for messages longer than the usual two.
		textView.setMaxLines(3)
		return snackbar
	}

	/**
	 * Builds a snackbar and shows it in the activity's content frame
	 * @param rootActivity activity whose content frame is a CoordinatorLayout
	 * @param text snackbar text
	 * @param iconResId resource ID for new icon (optional, defaults to no drawable)
	 * @param length Snackbar.LENGTH_SHORT|Snackbar.LENGTH_LONG|Snackbar.LENGTH_INDEFINITE (defaults to LENGTH_SHORT)
	 * @return Snackbar created, or null if the content frame was not found
	 */
	fun show(rootActivity: Activity, text: String, iconResId: Int = 0, length: Int = Snackbar.LENGTH_SHORT): Snackbar? {
		// The nullable cast lets a missing content frame reach the null check below, so the call
		// returns null instead of crashing.
		val layout = rootActivity.findViewById(R.id.content_frame) as CoordinatorLayout?
		if (layout == null) {
			timber.log.Timber.e("Can't show snackbar, root CoordinatorLayout was null")
			return null
		}
		val snackbar: Snackbar = buildSnackbar(layout, text, iconResId, length)
		snackbar.show()
		return snackbar
	}

}
