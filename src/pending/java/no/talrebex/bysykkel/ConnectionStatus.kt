package no.talrebex.bysykkel

import androidx.lifecycle.u
import java.util.concurrent.atomic.AtomicBoolean

object ConnectionStatus {
    val statusLiveData = u<Boolean>()

    private var state = AtomicBoolean(false)

    val isConnected: Boolean
        get() = state.get()

    /**
     * getAndSet makes the compare and the update atomic, so only a real change is posted and
     * repeated equal calls are ignored.
     */
    fun setConnected(connected: Boolean) {
        val oldValue = state.getAndSet(connected)
        if (oldValue != connected) {
            statusLiveData.n(connected)
        }
    }
}
