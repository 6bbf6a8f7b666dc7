/*
 * Tests the notification consent screen and the push flag held on the server. The first test turns
 * system notifications off through the shadow NotificationManager and checks the screen's status
 * text. It then checks that the settings button opens the app's notification settings, and that
 * calling onResume again rereads the system state. The second test checks that pausing and
 * resuming the main screen sends the current system state to the server user.
 */
package no.talrebex.bysykkel.ui.profile.notifications

import android.app.NotificationManager
import android.content.Context
import android.widget.TextView
import no.talrebex.bysykkel.Backend
import no.talrebex.bysykkel.logIn
import no.talrebex.bysykkel.openMain
import no.talrebex.bysykkel.openProfile
import no.talrebex.bysykkel.serverUser
import no.talrebex.bysykkel.settle
import no.talrebex.bysykkel.skrova.production.R
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationConsentsFragmentTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Backend.server }
    }

    @Test
    fun showsTheSystemStateAndOpensItsSettings() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The system state is set before the screen opens, so the first status reads disabled.
        shadowOf(manager).setNotificationsEnabled(false)
        logIn("+4790000031")
        val activity = openProfile("")
        activity.findViewById<android.view.View>(R.id.account_notifications).performClick(); settle()
        val status = activity.findViewById<TextView>(R.id.notifications_status)
        assertEquals(activity.getString(R.string.profile_notifications_status_disabled), status.text)
        activity.findViewById<android.view.View>(R.id.notification_settings_btn).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        // The settings intent names this app through EXTRA_APP_PACKAGE.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(activity.packageName, settings.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE))
        shadowOf(manager).setNotificationsEnabled(true)
        // onResume is called directly to make the fragment reread the state after it was changed
        // from outside.
        activity.supportFragmentManager.findFragmentByTag("ProfileNotifications")!!.onResume()
        assertEquals(activity.getString(R.string.profile_notifications_status_enabled), status.text)
    }

    @Test
    fun theSystemStateReachesTheServerWhenTheMainScreenResumes() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(manager).setNotificationsEnabled(true)
        val main = openMain("+4790000032")
        // Opening the main screen has already reported true to the server.
        assertEquals(true, serverUser().enabledPushNotifications)
        shadowOf(manager).setNotificationsEnabled(false)
        // Only the pause and resume report the new false state; until then the server still held
        // true.
        main.pause().resume(); settle(600)
        assertEquals(false, serverUser().enabledPushNotifications)
    }
}
