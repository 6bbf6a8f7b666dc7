/*
 * Base activity that builds its content view either from a layout id or from a view made by the
 * subclass, and keeps SessionState's connection flag up to date. onStart seeds the flag from
 * App.isOnline. onResume registers a network callback that updates the flag as networks change,
 * and onPause unregisters it, so updates arrive only while the activity is resumed. Each true
 * value observed from loggedInLiveData asks the App to force a sync. The home button pops the
 * fragment back stack when it has entries.
 */
package no.talrebex.bysykkel.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.state.SessionState
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Connectivity manager for inspecting and observing network states.
     */
    private lateinit var connectivityManager: ConnectivityManager

    /**
     * Session state, that keeps track of the network connectivity,
     * and provides LiveData accordingly.
     */
    private val networkState = SessionState

    /**
     * Network callback which monitors network status changes.
     */
    private val networkCallback = NetworkStateCallback()

    /**
     * Used when creating the contentView, in case we need to inflate the layout
     * or create a different View.
     */
    protected abstract val layoutId: Int

    /**
     * Called from onCreate only when layoutId is 0.
     */
    protected abstract fun createContentView() : View

    /**
     * Only a true value triggers a sync and false is ignored. If the application is not an App,
     * nothing happens.
     */
    private fun onNetworkChanged(activity: BaseActivity, connected: Boolean) {
        if (connected) {
            (activity.application as? App)?.forceSync()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Zero means there is no layout resource, so the subclass builds the view itself.
        if (layoutId != 0) {
            setContentView(layoutId)
        } else {
            setContentView(createContentView())
        }

        connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // The observer is tied to this activity as lifecycle owner.
        networkState.loggedInLiveData.observe(this) { onNetworkChanged(this, it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is always consumed here, so with an empty back stack nothing happens and the
        // activity does not finish.
        if (item.itemId == android.R.id.home) {
            supportFragmentManager.apply {
                if (backStackEntryCount > 0) {
                    popBackStack()
                }
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, and the same callback instance is reused on
        // each resume.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    override fun onResume() {
        super.onResume()
        // API 24 and above follow the system default network, while older versions listen to any
        // network that has the internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
        }
    }

    public override fun onStart(){
        super.onStart()

        (application as? App)?.let { app ->
            app.startDeviceFeatures()
            // Initially set network state.
            networkState.setLoggedIn(app.isOnline())
        }
    }

    /**
     * Device features are stopped before the superclass call, the reverse of onStart, which starts
     * them after it.
     */
    public override fun onStop() {
        (application as? App)?.stopDeviceFeatures()
        super.onStop()
    }

    /**
     * Writes straight to the shared SessionState object, so it holds no reference to the activity.
     */
    class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Timber.d("On network available")
            SessionState.setLoggedIn(true)
        }

        override fun onLost(network: Network) {
            Timber.d("On network lost")
            SessionState.setLoggedIn(false)
        }

        override fun onUnavailable() {
            Timber.d("On network unavailable")
            SessionState.setLoggedIn(false)
        }

        /**
         * On API 23 and above a network must also be validated to count as connected. For example,
         * a network with internet capability but no validation reports false there, but true below
         * API 23.
         */
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            var isConnected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isConnected = isConnected && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            }

            Timber.d("On network capabilities changed, isConnected: $isConnected")
            SessionState.setLoggedIn(isConnected)
        }
    }
}
