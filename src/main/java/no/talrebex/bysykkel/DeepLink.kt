/*
 * Wraps a navigation URI taken from an ACTION_VIEW intent's data or from a string extra, and maps
 * its text after the last ':' to one of four destinations, or null.
 */
package no.talrebex.bysykkel

import android.content.Intent

class DeepLink(val uri: String) {
    enum class DeepLinkDestination {
        STATION_MAP, SINGLE_STATION_DETAIL, TRIP_HISTORY, PROFILE
    }

    companion object {
        fun fromViewIntent(intent: Intent) = if (Intent.ACTION_VIEW == intent.action) {
            intent.data?.let { DeepLink(it.toString()) }
        } else {
            null
        }

        fun fromIntentExtra(intent: Intent) =
            intent.getStringExtra("DEEPLINK_INTENT_KEY")?.let {
                // Removing the extra makes a later call on the same intent return null, so one
                // link is not handled twice.
                intent.removeExtra("DEEPLINK_INTENT_KEY")
                DeepLink(it)
            }
    }

    /**
     * Text after the last '/', e.g. "app:stations/42" gives "42"; with no '/' it is the whole URI.
     */
    val lastPathSegment: String
        get() = uri.split("/").last()

    // The part after the last ':' selects the destination.
    val destination: DeepLinkDestination?
        get() {
            val action = uri.split(":").last()
            return when {
                action == "stations" -> DeepLinkDestination.STATION_MAP
                action.startsWith("stations/") -> DeepLinkDestination.SINGLE_STATION_DETAIL
                action == "trips" -> DeepLinkDestination.TRIP_HISTORY
                action == "profile" -> DeepLinkDestination.PROFILE
                else -> {
                    timber.log.Timber.d("No deeplink handling of: %s", action)
                    null
                }
            }
        }
}
