/*
 * Manages a connection to a Custom Tabs browser service and a session created on demand, plus a
 * static helper that launches URLs. bindCustomTabs binds to the package found by CustomTabsHelper.
 * On connect it stores the client, warms it up, notifies serviceCallback and creates the session,
 * while a disconnect clears the client. unbind releases the binding and drops both client and
 * session.
 */
package no.talrebex.bysykkel.browser

import android.app.Activity
import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

class ActivityLifecycleTracker {

    interface ServiceCallback {
        fun onDisconnected()
        fun onConnected()
    }

    interface FallbackOpener {
        fun openUrl(activity: Activity, uri: Uri)
    }

    private var session: CustomTabsSession? = null
    private var client: CustomTabsClient? = null
    private var connection: CustomTabsServiceConnection? = null
    private var serviceCallback: ServiceCallback? = null

    fun bindCustomTabs(activity: Activity) {
        // Returns early once a client is connected, and binds nothing when no Custom Tabs package
        // is found.
        if (client != null) return
        val packageName = CustomTabsHelper.findCustomTabsPackage(activity) ?: return
        connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                this@ActivityLifecycleTracker.client = client
                this@ActivityLifecycleTracker.client!!.warmup(0L)
                if (serviceCallback != null) {
                    serviceCallback!!.onConnected()
                }
                this@ActivityLifecycleTracker.getSession()
            }

            override fun onServiceDisconnected(name: ComponentName) {
                client = null
                if (serviceCallback != null) {
                    serviceCallback!!.onDisconnected()
                }
            }
        }
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection!!)
    }

    /**
     * Returns null and clears any old session whenever no client is connected, and otherwise
     * reuses one session.
     */
    fun getSession(): CustomTabsSession? {
        if (client == null) {
            session = null
        } else if (session == null) {
            session = client!!.newSession(null)
        }
        return session
    }

    fun unbind(activity: Activity) {
        if (connection == null) return
        activity.unbindService(connection!!)
        client = null
        session = null
    }

    companion object {
        fun openCustomTab(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: FallbackOpener?) {
            val packageName = CustomTabsHelper.findCustomTabsPackage(activity)
            if (packageName != null && !uri.toString().endsWith("/")) {
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(activity, uri)
                return
            }

            fallback?.openUrl(activity, uri)
        }
    }
}
