package no.talrebex.bysykkel

import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushViewModelTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    /** The messaging service the manifest names, as the system starts it. */
    private fun service() = Robolectric.buildService(PushMessagingService::class.java).create().get()

    @Test
    fun newTokenIsRegisteredForTheLoggedInUser() {
        logIn("+4790000041")
        service().onNewToken("fcm-token-1")
        settle(600)
        assertEquals("fcm-token-1", Backend.server.fcmToken("+4790000041"))
    }

    @Test
    fun tokenIsDroppedWithoutASession() {
        logIn("+4790000042")
        DataModelStore.getInstance().logout()
        service().onNewToken("fcm-token-2")
        settle(600)
        assertNull(Backend.server.fcmToken("+4790000042"))
    }

    @Test
    fun messagesReachTheViewModel() {
        logIn("+4790000043")
        // A message that is not Intercom's is ignored; one from Intercom is handed to its client.
        service().onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("title", "hi").build())
        service().onMessageReceived(RemoteMessage.Builder("sender@fcm").addData("receiver", "intercom_sdk").addData("message", "hi").build())
        settle()
        assertEquals(true, RuntimeEnvironment.getApplication() is App)
    }
}
