/*
 * Translates a dock group's remote access type into the app's station type.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.DockGroupsQuery
import no.talrebex.bysykkel.type.AccessType

enum class StationType {
  VIRTUAL,
  PHYSICAL,
  HYBRID,
  UNKNOWN;

  companion object {
    fun fromRemote(dockGroup: DockGroupsQuery.DockGroup): StationType {
      // Access types other than the three listed fall back to UNKNOWN.
      return when (dockGroup.type) {
        AccessType.PHYSICAL -> PHYSICAL
        AccessType.VIRTUAL -> VIRTUAL
        AccessType.HYBRID -> HYBRID
        else -> UNKNOWN
      }
    }
  }
}
