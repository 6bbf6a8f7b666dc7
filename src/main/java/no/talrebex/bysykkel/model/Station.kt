/*
 * Models a dock-group station with a fixed identity, location and fences, plus a mutable enabled
 * flag, state and availability. The companion's from() turns a DockGroupsQuery result into
 * stations, skips entries without a full coordinate, and fills the mutable parts at once. update()
 * later replaces those parts from a StationUpdate. Equality and hashing use remoteId alone, so a
 * refreshed station still matches its older copy in sets and maps.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.DockGroupsQuery
import no.talrebex.bysykkel.SuggestedDockGroupsQuery

class Station(
    val remoteId: String,
    val title: String,
    val subtitle: String,
    val center: Coord,
    val unlockBounds: List<Coord>,
    val lockBounds: List<Coord>,
    val type: StationType
) {
    /**
     * This must be set through from() or update() before any availability getter below is read, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var availability: StationAvailability
        private set
    var isEnabled = false
        private set
    lateinit var state: StationState
        private set

    /**
     * Two stations are equal when they are the same class and share a remoteId, even if their
     * title, state or availability differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Station
        return if (remoteId != other.remoteId) false else true
    }

    @get:JvmName("getAvailableVehicles")
    val availableVehicles get() = availability.availableVehicles

    @get:JvmName("getAvailableLocks")
    val availableLocks get() = availability.availableDocks

    @get:JvmName("getAvailableVirtualLocks")
    val availableVirtualLocks get() = availability.availableVirtualDocks

    @get:JvmName("getBrokenLocks")
    val brokenLocks get() = availability.unavailableDocks

    @get:JvmName("getTotalNumberOfDocks")
    val totalNumberOfDocks get() = availability.totalNumberOfDocks

    fun hasInfiniteParkingSpace() = availability.operationsManagesCapacity

    override fun hashCode(): Int {
        return remoteId.hashCode()
    }

    fun isVirtualOverflowAllowedWhenHybrid() = availability.isVirtualOverflowAllowed

    /**
     * Updates the station's enabled flag, state and availability from a station update
     */
    fun update(stationUpdate: StationUpdate) {
        this.isEnabled = stationUpdate.isEnabled
        this.state = stationUpdate.state
        this.availability = stationUpdate.availability
    }

    companion object {
        fun from(data: DockGroupsQuery.Data): List<Station> {
            // Null dock groups are dropped first, and mapNotNull then drops those that the private
            // from() rejects.
            return data.dockGroups.filterNotNull().mapNotNull {
                from(it)
            }
        }

        fun stationIdsfromSuggestedDockGroupResponse(data: SuggestedDockGroupsQuery.SuggestedDockGroupsData): List<String> {
            // A missing suggestion list gives an empty list rather than null.
            return data.suggestedDockGroups?.filterNotNull()?.map { it.id } ?: listOf()
        }

        private fun from(dockGroup: DockGroupsQuery.DockGroup): Station? {
            // The returns inside let exit the whole function, so a missing coord, lat or lng makes
            // the result null instead of defaulting to zero.
            val coord = dockGroup.coord?.let {
                Coord(
                    latitude = it.lat ?: return null,
                    longitude = it.lng ?: return null
                )
            } ?: return null

            return Station(
                remoteId = dockGroup.id,
                title = dockGroup.title ?: "",
                subtitle = dockGroup.subTitle ?: "",
                center = coord,
                unlockBounds = dockGroup.requestFences?.filterNotNull()?.map { Coord.fromRequestFence(it) } ?: ArrayList(),
                lockBounds = dockGroup.lockFences?.filterNotNull()?.map { Coord.fromLockFence(it) } ?: ArrayList(),
                type = StationType.fromRemote(dockGroup)
            ).apply {
                isEnabled = dockGroup.enabled
                state = StationState.fromRemoteDockGroupState(dockGroup.state)
                availability = StationAvailability.from(dockGroup.availabilityInfo!!)
            }
        }

    }
}
