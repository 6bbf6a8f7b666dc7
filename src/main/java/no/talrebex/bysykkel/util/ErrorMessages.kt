/*
 * Turns any Throwable into display text: a UipPlatformError's non-empty localized description, or
 * else the given fallback string resource.
 */
package no.talrebex.bysykkel.util

import android.content.Context
import androidx.annotation.StringRes
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.skrova.production.R

/** Get a human readable version of this error. */
fun Throwable.describeError(context: Context, @StringRes fallbackLocalisedMessage: Int = R.string.something_went_wrong): String {
	return (this as? UipPlatformError)
			?.let { orig -> orig.getLocalizedErrorDescription(context).takeIf { it.isNotEmpty() } }
			?: context.getString(fallbackLocalisedMessage)
}
