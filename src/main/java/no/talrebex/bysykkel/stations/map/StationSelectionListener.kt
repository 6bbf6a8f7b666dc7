/*
 * Callback contract for selecting a station by its string ID.
 */
package no.talrebex.bysykkel.stations.map

interface StationSelectionListener {
    fun selectStation(stationId: String)
}
