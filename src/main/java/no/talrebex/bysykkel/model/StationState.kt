/*
 * Maps a remote station status onto the app's station states by matching constant names.
 */
package no.talrebex.bysykkel.model

import timber.log.Timber
import no.talrebex.bysykkel.type.StationStatus

enum class StationState {
  PLANNING,
  ACTIVE,
  DECOMMISSIONED,
  MAINTENANCE,
  TESTING,
  NOT_IN_SERVICE,
  UNKNOWN;

  companion object {
    fun fromRemoteDockGroupState(remoteState: StationStatus): StationState {
      return try {
        // Any remote name without a matching constant here throws, which is logged and becomes
        // UNKNOWN.
        valueOf(remoteState.name)
      } catch (e: IllegalArgumentException) {
        Timber.w("Unknown DockGroupState: ${remoteState.name}")
        return UNKNOWN
      }
    }
  }

}
