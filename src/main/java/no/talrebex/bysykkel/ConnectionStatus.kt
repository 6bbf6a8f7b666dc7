/*
 * Holds one process-wide connected flag and publishes it through statusLiveData only when
 * setConnected actually changes the stored value.
 */
package no.talrebex.bysykkel

import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.MutableLiveData as u

object ConnectionStatus {
    val statusLiveData = u<Boolean>()

    private var state = AtomicBoolean(false)

    val isConnected: Boolean
        get() = state.get()

    fun setConnected(connected: Boolean) {
        val oldValue = state.getAndSet(connected)
        if (oldValue != connected) {
            statusLiveData.setValue(connected)
        }
    }
}
