/*
 * Wraps Firebase Cloud Messaging: fetchToken asks asynchronously for the registration token and
 * hands it to the given callback, and subscribeToBikeTopic joins a fixed topic and only logs the
 * outcome.
 */
package no.talrebex.bysykkel

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

class FcmRegistration {
    companion object {
        fun fetchToken(sendToCore: (String) -> Unit) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                onTokenFetched(sendToCore, task)
            }
        }

        private fun onTokenFetched(sendToCore: (String) -> Unit, task: Task<String>) {
            // On failure the callback is not invoked; only a warning with the task's exception is
            // logged.
            if (!task.isSuccessful) {
                timber.log.Timber.w(task.exception, "Fetching FCM registration token failed")
                return
            }
            val token = task.result
            sendToCore(token ?: "")
        }

        fun subscribeToBikeTopic() {
            FirebaseMessaging.getInstance().subscribeToTopic("broadcast_skrova-bike")
                .addOnCompleteListener { task -> onTopicSubscribed(task) }
        }

        private fun onTopicSubscribed(task: Task<Void>) {
            // Runs whether or not the subscription worked; only the log level and message differ,
            // and nothing retries.
            if (task.isSuccessful) {
                timber.log.Timber.i("Successfully subscribed to firebase push message topic")
            } else {
                timber.log.Timber.w("Failed to subscribe to firebase push message topic")
            }
        }
    }
}
