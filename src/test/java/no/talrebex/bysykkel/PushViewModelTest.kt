package no.talrebex.bysykkel

import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushViewModelTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** The messaging service the manifest names, as the system starts it. */
    private fun service() = Robolectric.buildService(PushMessagingService::class.java).create().get()

    /**
     * Matches by prefix, so log lines with appended details still count.
     */
    private fun logged(text: String) = org.robolectric.shadows.ShadowLog.getLogs().any { it.msg.startsWith(text) }

    @Test
    fun newTokenIsRegisteredForTheLoggedInUser() {
        logInWithSmsCode("90000041")   // the login asks Firebase for the token and subscribes to the topic
        assertTrue(settleUntil { logged("Fetching FCM registration token failed") })   // the host has no Play services nor Firebase servers
        // The token is handed straight to the service, as Firebase would do on a refresh.
        service().onNewToken("fcm-token-1")
        settle(600)
        assertEquals("fcm-token-1", Backend.server.fcmToken("+4790000041"))
    }

    @Test
    fun tokenIsDroppedWithoutASessionOrNetwork() {
        openMain("+4790000042")
        no.talrebex.bysykkel.state.SessionState.setLoggedIn(false)   // offline, as the network callback sets it
        // Offline: this token must not reach the backend.
        service().onNewToken("fcm-token-2")
        no.talrebex.bysykkel.state.SessionState.setLoggedIn(true)
        // Logged out: the next token must not be sent either.
        DataModelStore.getInstance().logout()
        service().onNewToken("fcm-token-3")
        settle(600)
        // Neither token was stored for this rider.
        assertNull(Backend.server.fcmToken("+4790000042"))
    }

    @Test
    fun onlyIntercomMessagesAreHandedOn() {
        logIn("+4790000043")   // a rider who agreed to neither e-mail nor promotions
        // Drops earlier logs, so only this test's messages are matched.
        org.robolectric.shadows.ShadowLog.clear()
        // No receiver field, so this is not an Intercom message.
        service().onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("title", "hi").build())
        assertEquals(false, logged("Received Intercom push via FCM"))
        service().onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("receiver", "intercom_sdk").addData("intercom_push_type", "notification").addData("message", "hi").build())
        assertEquals(true, logged("Received Intercom push via FCM"))
        // Without consent the Intercom push is only logged.
        assertEquals(true, logged("User haven't agreed to push communications, just logging for now"))
    }
}
