/*
 * Turns a Trip's state into notification text and Android notifications for the trip.
 * buildTripNotificationMessage maps each TripStatus to a title and subtitle, using string
 * resources and Gestalt translations; for IN_PROGRESS it also looks at the active state.
 * buildTripNotification wraps a message the caller passes in as an ongoing notification.
 * buildImportantTripNotification builds its own message and posts it as a short-lived, dismissible
 * alert. Each builder pairs its Notification with a fixed id in TripNotification; the ongoing and
 * placeholder builders share one id, and the important builder uses another.
 */
package no.talrebex.bysykkel

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import java.util.Locale
import java.util.concurrent.TimeUnit

import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.state.TripCostFormatter
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.main.TripStateSheetView
import no.talrebex.bysykkel.util.DateFormatter

/**
 * Factory class to construct Notifications for trip state changes.
 */
internal object TripNotificationFactory {

    /**
     * Builds the persistent trip notification from a message the caller has already built; here
     * the trip is read only to choose the channel.
     */
    fun buildTripNotification(
        context: Context,
        trip: Trip,
        tripNotificationMessage: TripNotificationMessage
    ): TripNotification {
        val contentIntent = createContentIntent(context)
        // Only ON_HOLD selects the important channel; every other status uses the ongoing channel,
        // including CANCELLED and COMPLETED.
        val channelId = if (trip.tripStatus == Trip.TripStatus.ON_HOLD) {
            "skrova-bike-trip-important"
        } else {
            "skrova-bike-trip-ongoing"
        }
        // Priority is derived from the chosen channel, so changing the channel rule above also
        // changes the priority. On Android versions without channels, this priority is what sets
        // how prominent the notification is.
        val priority = if (channelId == "skrova-bike-trip-important") {
            NotificationCompat.PRIORITY_DEFAULT
        } else {
            NotificationCompat.PRIORITY_LOW
        }

        // setOngoing(true) with setAutoCancel(false) keeps the notification up when the user taps
        // it. It stays until code replaces or cancels it.
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.vehicle_icon)
            .setContentTitle(tripNotificationMessage.title)
            .setContentText(tripNotificationMessage.subtitle)
            .setAutoCancel(false)
            .setOngoing(true)
            .setContentIntent(contentIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // Shows up on lockscreen
            .setPriority(priority)
            .build()

        // This id is the same one buildPlaceholderNotification uses, so whichever of the two is
        // posted last replaces the other.
        return TripNotification(-1583930446, notification)

    }

    /**
     * Derives its own text through buildTripNotificationMessage and always uses the important
     * channel. It cancels itself when tapped and alerts only once while it stays visible under its
     * id.
     */
    fun buildImportantTripNotification(context: Context, trip: Trip): TripNotification {
        val tripNotificationMessage = buildTripNotificationMessage(context, trip)
        val contentIntent = createContentIntent(context)
        val notification = NotificationCompat.Builder(context, "skrova-bike-trip-important")
            .setSmallIcon(R.drawable.vehicle_icon)
            .setContentTitle(tripNotificationMessage.title)
            .setContentText(tripNotificationMessage.subtitle)
            .setAutoCancel(true)
            .setOngoing(false)
            .setContentIntent(contentIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setVibrate(longArrayOf(100L))
            .setOnlyAlertOnce(true)
            .setTimeoutAfter(TimeUnit.SECONDS.toMillis(20)) // Disappear after 20 seconds if not touched
            .build()

        // The id differs from the ongoing notification's id, so this alert shows next to the
        // persistent trip notification instead of replacing it.
        return TripNotification(-1820667239, notification)
    }

    /**
     * Sets no title, text or content intent, and reuses the ongoing id, so a later
     * buildTripNotification result posted with that id replaces it.
     */
    fun buildPlaceholderNotification(context: Context): TripNotification {
        // Builds an empty notification on the ongoing channel.
        val notification = NotificationCompat.Builder(context, "skrova-bike-trip-ongoing")
            .build()

        return TripNotification(-1583930446, notification)
    }

    /**
     * Title and subtitle shown in a trip notification.
     */
    data class TripNotificationMessage(
        val title: String,
        val subtitle: String
    )

    /**
     * Container for the currently displayed trip notification.
     */
    data class TripNotification(val notificationId: Int, val notification: Notification)

    /**
     * The reason for a cancellation of a trip.
     */
    private fun resolveCancelReason(): TripStateSheetView.CancelReason {
        /**
         * The reason depends on TripStateTracker's view of the last trip. If that trip was still
         * waiting for unlock, the cancellation is reported as not picked up; otherwise it is
         * reported as another reason.
         */
        return if (TripStateTracker.isLastTripAwaitingUnlock()) {
            TripStateSheetView.CancelReason.CANCEL_BECAUSE_NOT_PICKED_UP
        } else {
            TripStateSheetView.CancelReason.CANCELED_BY_OTHER_REASON
        }
    }

    /**
     * Each call uses the same request code and an equal MainActivity intent. As a result, every
     * notification from this object resolves to the same PendingIntent.
     */
    private fun createContentIntent(context: Context): PendingIntent {
        val notificationIntent = Intent(context, MainActivity::class.java)
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK drops
        // any existing task, so MainActivity opens as its root.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        return PendingIntent.getActivity(context, 4, notificationIntent, 0)
    }

    /**
     * Fills the riding-time translation's format argument with the trip's
     * activeTripDurationSeconds, formatted by DateFormatter with its boolean flag set to false.
     */
    private fun formatRidingDuration(context: Context, trip: Trip): String {
        return context.getString(
                Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.TRIP_RIDING_FOR_SOME_TIME),
                DateFormatter.formatDuration(context, trip.activeTripDurationSeconds, false)
        )
    }

    /**
     * Returns the cost prefixed with ": " so it can be appended straight after the duration. When
     * the formatter returns empty text, nothing is appended and no stray colon appears.
     */
    private fun formatMeteredCost(trip: Trip): String {
        val costText = TripCostFormatter.formatMeteredCost(trip)
        return if (costText.isNotEmpty()) ": $costText" else ""
    }

    private fun formatBikeTitle(context: Context, trip: Trip): String {
        val vehicleIdentifier = getVehicleIdentifier(trip)
        // Uses the quantity-1 form of the bikes plural, then capitalizes its first letter in the
        // default locale before adding a space and the identifier.
        val plural = context.resources.getQuantityString(R.plurals.bikes, 1)
        return "${plural.capitalize(Locale.getDefault())} $vehicleIdentifier"
    }

    private fun getVehicleIdentifier(trip: Trip): String {
        val vehicleName = trip.bikeName
        var vehicleNumber = trip.bikeNumber
        // A null or blank name falls back to the number alone, or to "?" when the number is also
        // null. For example, name "Blue" with number 42 gives "Blue (42)", and a blank name with a
        // null number gives "?".
        return if ((vehicleName == null) || (vehicleName.isBlank())) {
            vehicleNumber ?: "?"
        } else {
            "$vehicleName ($vehicleNumber)"
        }
    }

    /**
     * Callers can pass the result to buildTripNotification; buildImportantTripNotification calls
     * this directly.
     */
    fun buildTripNotificationMessage(context: Context, trip: Trip): TripNotificationMessage {
        // These defaults hold wherever a branch leaves a field unset.
        // AWAITING_INTERACTION_CONFIRMATION, AWAITING_VEHICLE_RESUME and
        // AWAITING_VEHICLE_SELECTION never set the subtitle, so it stays "...". A null Gestalt
        // lookup written with "?: title" keeps the initial title.
        var title = ""
        var subtitle = "..."

        when (trip.tripStatus) {
            Trip.TripStatus.BOLT_JAM_DURING_CLOSING -> {
                title = context.getString(R.string.ringlock_issue_please_check)
                subtitle = context.getString(R.string.ringlock_issue_during_lock)
            }
            Trip.TripStatus.BOLT_JAM_DURING_OPENING -> {
                title = context.getString(R.string.ringlock_issue_please_check)
                subtitle = context.getString(R.string.ringlock_issue_during_unlock)
            }
            Trip.TripStatus.CANCELLED -> {
                title = context.getString(R.string.error_trip_cancelled_title)
                // Used as an expression with no else, this when must cover every CancelReason;
                // resolveCancelReason returns only the two values listed.
                subtitle = when (resolveCancelReason()) {
                    TripStateSheetView.CancelReason.CANCEL_BECAUSE_NOT_PICKED_UP -> context.getString(R.string.error_vehicle_not_picked_up_description)
                    TripStateSheetView.CancelReason.CANCELED_BY_OTHER_REASON -> context.getString(R.string.error_trip_cancelled_description)
                }
            }
            Trip.TripStatus.AWAITING_BOLT_LOCKED -> {
                // A missing translation leaves the title empty, and the subtitle is cleared so
                // only the lock prompt is shown.
                title = Gestalt.current().form(context, Gestalt.TranslationId.TRIP_LOCK_NOW) ?: ""
                subtitle = ""
            }
            Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED -> {
                title = Gestalt.current().form(context, Gestalt.TranslationId.TRIP_LOCK_WHEN_READY) ?: ""
                subtitle = context.getString(R.string.lights_will_animate_when_ready)
            }
            Trip.TripStatus.AWAITING_INTERACTION_CONFIRMATION -> {
                title = Gestalt.current().form(context, Gestalt.TranslationId.TALKING_TO_VEHICLE) ?: title
            }
            Trip.TripStatus.AWAITING_UNLOCK_INTERACTION -> {
                // A virtual-station start names the bike in the title. A dock start instead points
                // the user to a dock, with trip.dockNumber as the translation's format argument.
                if (trip.startingAtVirtualStation) {
                    title = formatBikeTitle(context, trip)
                    subtitle = Gestalt.current().form(context, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON) ?: ""
                } else {
                    title = context.getString(R.string.press_the_button_short)
                    subtitle = context.getString(
                        Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON),
                        trip.dockNumber
                    )
                }
            }
            Trip.TripStatus.AWAITING_VEHICLE_RESUME -> {
                title = Gestalt.current().form(context, Gestalt.TranslationId.TALKING_TO_VEHICLE) ?: title
            }
            Trip.TripStatus.AWAITING_VEHICLE_SELF_LOCK -> {
                title = formatBikeTitle(context, trip)
                subtitle = context.getString(R.string.locking) // Vehicle is undergoing self lock
            }
            Trip.TripStatus.AWAITING_VEHICLE_SELECTION -> {
                title = Gestalt.current().form(context, Gestalt.TranslationId.SELECTING_VEHICLE) ?: title
            }
            Trip.TripStatus.AWAITING_VEHICLE_UNLOCK -> {
                // A virtual-station start names the vehicle in the subtitle. A dock start puts the
                // dock number in the title and the vehicle identifier in the subtitle.
                if (trip.startingAtVirtualStation) {
                    title = formatBikeTitle(context, trip)
                    subtitle = context.getString(
                        Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE),
                        getVehicleIdentifier(trip)
                    )
                } else {
                    title = context.getString(
                        Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK),
                        trip.dockNumber
                    )
                    subtitle = getVehicleIdentifier(trip)
                }
            }
            Trip.TripStatus.AWAITING_WAKE_EVENT -> {
                if (trip.startingAtVirtualStation) {
                    title = formatBikeTitle(context, trip)
                    subtitle = Gestalt.current().form(context, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON) ?: ""
                } else {
                    title = context.getString(R.string.wake_up_bike)
                    subtitle = context.getString(
                        Gestalt.current().translationIdToStringRes(Gestalt.TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON),
                        trip.dockNumber
                    )
                }
            }
            // Unlike AWAITING_WAKE_EVENT, this branch does not check startingAtVirtualStation; it
            // always shows the bike title with the hold-button prompt.
            Trip.TripStatus.AWAITING_WAKE_EVENT_ON_RESUME -> {
                title = formatBikeTitle(context, trip)
                subtitle = Gestalt.current().form(context, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON) ?: ""
            }
            Trip.TripStatus.COMPLETED -> {
                title = Gestalt.current().form(context, Gestalt.TranslationId.TRIP_VEHICLE_RETURNED) ?: title
                subtitle = context.getString(R.string.thanks_for_the_ride)
            }
            Trip.TripStatus.DOCKING_JAMMED -> {
                title = context.getString(R.string.retry_docking_title)
                subtitle = context.getString(R.string.retry_docking_paragraph)
            }
            Trip.TripStatus.IN_PROGRESS -> {
                title = Gestalt.current().form(context, Gestalt.TranslationId.TRIP_YOU_HAVE_A_VEHICLE) ?: title
                // Any active state not listed here leaves the subtitle at its "..." default.
                when (trip.currentActiveState) {
                    // A positive metered cost gives the duration text followed by ": " and the
                    // cost. A cost of zero or below shows only the duration.
                    Trip.ActiveState.ACTIVE ->
                        subtitle = if (trip.meteredCost > 0.0) {
                            "${formatRidingDuration(context, trip)}${formatMeteredCost(trip)}" // Riding duration followed by the metered cost
                        } else {
                            formatRidingDuration(context, trip) // Riding for a while
                        }
                    Trip.ActiveState.ACTIVE_JUST_STARTED ->
                        subtitle = context.getString(R.string.enjoy_your_trip)
                }
            }
            Trip.TripStatus.ON_HOLD -> {
                title = Gestalt.current().form(context, Gestalt.TranslationId.TRIP_YOU_HAVE_A_VEHICLE) ?: title
                // Unlike IN_PROGRESS, this appends the cost part without checking meteredCost.
                // formatMeteredCost adds nothing when the formatter returns empty text.
                subtitle = "${context.getString(R.string.paused)}. ${formatRidingDuration(context, trip)}${formatMeteredCost(trip)}" // Paused. Riding duration followed by the metered cost
            }
            Trip.TripStatus.REMOVED_JAMMED -> {
                title = context.getString(R.string.retry_undock_title)
                subtitle = context.getString(R.string.retry_undock_paragraph)
            }
            else -> {
                // Every status without its own branch shows the enjoy-your-trip title with the
                // support description as subtitle.
                title = context.getString(R.string.enjoy_your_trip)
                subtitle = context.getString(R.string.profile_support_description)
            }
        }

        return TripNotificationMessage(title, subtitle)
    }
}
