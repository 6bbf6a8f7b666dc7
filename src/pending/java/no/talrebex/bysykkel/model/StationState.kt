package no.talrebex.bysykkel.model

import l.a.a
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
        // Maps by constant name, so a remote state only resolves when a constant here has the
        // identical spelling; otherwise it is logged and becomes UNKNOWN.
        valueOf(remoteState.name)
      } catch (e: IllegalArgumentException) {
        a.h("Unknown DockGroupState: ${remoteState.name}")
        return UNKNOWN
      }
    }
  }

}
