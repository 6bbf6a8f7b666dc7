package no.talrebex.bysykkel.util

import android.app.Activity
import android.content.Intent

/**
 * Starts the app's screens from an activity.
 */
object ActivityNavigator {

    /** Starts [intent] and finishes [activity], so Back does not return to it. */
    fun navigate(activity: Activity, intent: Intent) {
        activity.startActivity(intent)
        // The new screen is started before this one finishes, so Back from it skips this screen.
        activity.finish()
    }

    /** Like [navigate], for a screen given by its class. */
    fun navigateTo(activity: Activity, screen: Class<out Activity>) = navigate(activity, Intent(activity, screen))

    /** Starts [intent] on top of [activity]. */
    fun start(activity: Activity, intent: Intent) = activity.startActivity(intent)

    /**
     * Same as [start].
     */
    fun startActivity(activity: Activity, intent: Intent) = activity.startActivity(intent)

    /** Starts [intent] as the only screen of a new task; every screen below is closed. */
    fun startActivityNewTask(activity: Activity, intent: Intent) =
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))

    /**
     * Same as [startActivityNewTask].
     */
    fun startAndClearStack(activity: Activity, intent: Intent) = startActivityNewTask(activity, intent)
}
