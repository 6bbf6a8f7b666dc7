package no.talrebex.bysykkel

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** The messaging service the manifest names: hands each message and new token on to PushViewModel. */
class PushMessagingService : FirebaseMessagingService() {
    /**
     * Lazy because the service has no application until it is attached, which happens after
     * construction.
     */
    private val pushViewModel by lazy { PushViewModel(application) }

    override fun onMessageReceived(remoteMessage: RemoteMessage) = pushViewModel.onMessageReceived(remoteMessage)

    override fun onNewToken(token: String) = pushViewModel.onNewToken(token)
}
