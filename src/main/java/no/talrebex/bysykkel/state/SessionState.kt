/*
 * Process-wide login flag: the atomic boolean answers synchronous reads, and LiveData mirrors it
 * for observers.
 */
package no.talrebex.bysykkel.state

import androidx.lifecycle.LiveData

import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.MutableLiveData

object SessionState {
    private val loggedIn = AtomicBoolean()
    val loggedInLiveData: LiveData<Boolean> = MutableLiveData()

    fun isLoggedIn(): Boolean = loggedIn.get()

    fun setLoggedIn(logged: Boolean) {
        // getAndSet returns the previous value, so LiveData is posted only on a real change, and
        // postValue may be called from any thread.
        if (loggedIn.getAndSet(logged) != logged) {
            (loggedInLiveData as MutableLiveData).postValue(logged)
        }
    }
}
