package no.talrebex.bysykkel.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.u

import java.util.concurrent.atomic.AtomicBoolean

object SessionState {
    private val loggedIn = AtomicBoolean()
    val loggedInLiveData: LiveData<Boolean> = u()

    fun isLoggedIn(): Boolean = loggedIn.get()

    fun setLoggedIn(logged: Boolean) {
        // getAndSet updates the flag and reads the old value in one step, so LiveData is posted
        // only on a real change.
        if (loggedIn.getAndSet(logged) != logged) {
            (loggedInLiveData as u).l(logged)
        }
    }
}
