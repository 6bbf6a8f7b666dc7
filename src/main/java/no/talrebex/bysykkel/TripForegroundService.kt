/*
 * Runs a started foreground service and posts trip notifications. startTripService and
 * stopTripService start and stop the service. onStartCommand promotes the service to the
 * foreground with a placeholder notification. showImportantNotification and updateNotificationText
 * post notifications that TripNotificationFactory builds from a Trip. Every path that posts a
 * notification first calls createChannels, because from Android O a notification needs an existing
 * channel to be shown.
 */
package no.talrebex.bysykkel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import javax.inject.Inject
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.model.Trip

/**
 * Foreground service that keeps the ongoing-trip notification while a trip is active. The
 * presenter starts and stops it and updates its notification text from each polled trip.
 */
class TripForegroundService : Service() {

    @Inject
    lateinit var bysykkelService: TripRepository

    override fun onCreate() {
        super.onCreate()
        (application as App).serviceComponent.injectTripService(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createChannels(this)
        val placeholder = TripNotificationFactory.buildPlaceholderNotification(this)
        // On Android O and later, a service started with startForegroundService must call
        // startForeground soon after, or the system stops the app. This runs on every start
        // command.
        startForeground(placeholder.notificationId, placeholder.notification)
        // If the process is killed, the system does not restart the service until it is started
        // again.
        return START_NOT_STICKY
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Changing an id creates a new channel, and the old channel keeps the user's settings.
         */
        private const val ONGOING_CHANNEL_ID = "skrova-bike-trip-ongoing"
        private const val IMPORTANT_CHANNEL_ID = "skrova-bike-trip-important"

        fun startTripService(context: Context) {
            // ContextCompat calls startForegroundService on Android O and later, and startService
            // before that.
            ContextCompat.startForegroundService(context, Intent(context, TripForegroundService::class.java))
        }

        fun stopTripService(context: Context) {
            // Stopping the service also ends its foreground state.
            context.stopService(Intent(context, TripForegroundService::class.java))
        }

        fun showImportantNotification(context: Context, trip: Trip) {
            createChannels(context)
            val tripNotification = TripNotificationFactory.buildImportantTripNotification(context, trip)
            // notify with an id already shown replaces that notification instead of adding one.
            NotificationManagerCompat.from(context).notify(tripNotification.notificationId, tripNotification.notification)
        }

        fun updateNotificationText(context: Context, trip: Trip) {
            createChannels(context)
            val message = TripNotificationFactory.buildTripNotificationMessage(context, trip)
            val tripNotification = TripNotificationFactory.buildTripNotification(context, trip, message)
            NotificationManagerCompat.from(context).notify(tripNotification.notificationId, tripNotification.notification)
        }

        private fun createChannels(context: Context) {
            // Notification channels exist only from API 26, so earlier versions need no setup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            // Once a channel exists, calling createNotificationChannel again leaves its importance
            // unchanged, so calling it before every post keeps the user's choices.
            manager.createNotificationChannel(
                NotificationChannel(ONGOING_CHANNEL_ID, "Ongoing trip", NotificationManager.IMPORTANCE_LOW)
            )
            manager.createNotificationChannel(
                NotificationChannel(IMPORTANT_CHANNEL_ID, "Trip updates", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }
}
