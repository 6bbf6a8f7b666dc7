/*
 * Builds station updates from a dock group updates query result, one per non-null dock group,
 * converting each group's state and availability.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.DockGroupUpdatesQuery

data class StationUpdate(val remoteId: String,
    val isEnabled: Boolean,
    val state: StationState,
    val availability: StationAvailability) {

  companion object {

    fun from(data: DockGroupUpdatesQuery.Data) = data.dockGroups.filterNotNull().map { from(it) }

    private fun from(e: DockGroupUpdatesQuery.DockGroup): StationUpdate {
      // Each dock group must carry availability info, since a null one throws at the !! below.
      return StationUpdate(
          e.id,
          e.enabled,
          StationState.fromRemoteDockGroupState(e.state),
          StationAvailability.from(e.availabilityInfo!!))
    }
  }
}
