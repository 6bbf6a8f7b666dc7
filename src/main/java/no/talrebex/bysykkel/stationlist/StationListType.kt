package no.talrebex.bysykkel.stationlist

/**
 * The names are persisted in fragment arguments and parsed with valueOf.
 */
enum class StationListType {
    /**
     * Nearby stations
     */
    ALL_STATIONS,
    /**
     * The user's suggested stations
     */
    MY_STATIONS,
}
