/*
 * Holds the notification-enabled flag as LiveData so the fragment's view can observe it across
 * configuration changes.
 */
package no.talrebex.bysykkel.ui.profile.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationConsentsViewModel : ViewModel() {
    /**
     * Starts with no value, so observers receive nothing until setEnabled is first called.
     */
    private val enabledState = MutableLiveData<Boolean>()
    val enabled: LiveData<Boolean> = enabledState

    fun setEnabled(enabled: Boolean) {
        enabledState.value = enabled
    }
}
