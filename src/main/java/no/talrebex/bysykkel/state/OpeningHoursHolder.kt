/*
 * Keeps opening-hours state, seeded from DataModelStore on first use and refreshed by update with
 * each system metadata update. Logged-in sessions take openness from the last reported flag; other
 * sessions check the working hours against the current time. Changes to the flag reach observers
 * through a LiveData.
 */
package no.talrebex.bysykkel.state

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.model.SystemMetadataUpdate
import no.talrebex.bysykkel.util.DateFormatter

object OpeningHoursHolder {
    val overrideOpen: AtomicBoolean = AtomicBoolean(false)

    private var insideOpeningHours = DataModelStore.instance.isInsideOpeningHours()
    var workingHours = DataModelStore.instance.workingHours
        private set
    var closedReason = DataModelStore.instance.closedReason
        private set
    var statusText = DataModelStore.instance.timezone
        private set

    /**
     * Holds no value until update sees a change, because the seed from DataModelStore is never
     * posted here.
     */
    private val insideOpeningHoursLive = MutableLiveData<Boolean>()
    val insideOpeningHoursLive2: LiveData<Boolean>
        get() = insideOpeningHoursLive

    val isOpen: Boolean
        get() = when {
            SessionState.isLoggedIn() -> insideOpeningHours
            else -> DateFormatter.isWithinHours(Date(), workingHours)

        }

    fun setOverrideOpen(value: Boolean) {
        overrideOpen.set(value)
    }

    internal fun update(systemMetadataUpdate: SystemMetadataUpdate) {
        val previousInsideOpeningHours = insideOpeningHours
        insideOpeningHours = systemMetadataUpdate.insideOpeningHours
        // Only a real change is published, so observers do not fire on every update; setValue must
        // run on the main thread.
        if (insideOpeningHours != previousInsideOpeningHours) {
            Timber.d("insideOpeningHours changed: $insideOpeningHours")
            insideOpeningHoursLive.setValue(insideOpeningHours)
        }

        closedReason = systemMetadataUpdate.closedReason

        var previousWorkingHours = workingHours
        workingHours = systemMetadataUpdate.workingHours
        if (workingHours != previousWorkingHours) {
            Timber.d("Working hours changed: $workingHours")
        }
    }

}
