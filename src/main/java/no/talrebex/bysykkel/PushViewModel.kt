/*
 * Handles Firebase Cloud Messaging callbacks for the app. Incoming messages meant for Intercom are
 * handed to the Intercom push client, and a refreshed token is sent both to Intercom and, through
 * apiService, to the backend. The token path runs only when the data store holds an API token and
 * SessionState reports a logged-in user. The backend call is kept as a disposable so that
 * onCleared can cancel it.
 */
package no.talrebex.bysykkel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.observers.DisposableObserver
import io.intercom.android.sdk.push.IntercomPushClient
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.di.viewmodel.TripRepository
import no.talrebex.bysykkel.state.SessionState
import io.reactivex.disposables.Disposable as b_2

class PushViewModel(application: Application) : AndroidViewModel(application) {
    private var subscription: b_2? = null
    private val intercomPushClient = IntercomPushClient()


    /**
     * Fetched from the App's tripStore on each access rather than being held by the view model.
     */
    private val analytics: Analytics
        get() = getApplication<App>().tripStore

    private val apiService: TripRepository
        get() = getApplication<App>().bysykkelService

    fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // Messages that are not recognised as Intercom pushes are ignored here.
        if (intercomPushClient.isIntercomPush(data)) {
            timber.log.Timber.d("Received Intercom push via FCM")
            intercomPushClient.handlePush(getApplication(), data)

            val user = DataModelStore.getInstance().user
            // The event is tracked only when a known user has declined both email and external
            // promotions; a null user is skipped.
            if (user != null && !user.agreedToReceiveEmail && !user.agreedToReceiveExternalPromotions) {
                timber.log.Timber.w("User haven't agreed to push communications, just logging for now")
                analytics.trackEvent("Notifications", "operatorMisuse")
            }
        }
    }

    fun onNewToken(token: String) {
        if (DataModelStore.getInstance().hasApiToken()) {
            if (SessionState.isLoggedIn()) {
                timber.log.Timber.d("Sending FCM token to Intercom")
                intercomPushClient.sendTokenToIntercom(getApplication(), token)
                updateFcmToken(token)
            } else {
                timber.log.Timber.d("No network. Cannot update FCM token.")
            }
        } else {
            timber.log.Timber.d("Not logged in to update FCM token")
        }
    }

    private fun updateFcmToken(token: String) {
        timber.log.Timber.d("Sending FCM token to Core")
        // The result is only logged; an error goes to onError and does not propagate further.
        subscription = apiService.updateFcmToken(token).subscribeWith(object : DisposableObserver<Boolean>() {
            public override fun onNext(tokenUpdated: Boolean) {
                timber.log.Timber.i("updateFCMToken: $tokenUpdated")
            }

            public override fun onError(e: Throwable) {
                timber.log.Timber.w(e, "Error during updateFCMToken op")
            }

            public override fun onComplete() {}
        })
    }

    override fun onCleared() {
        super.onCleared()
        subscription?.dispose()
    }

}
