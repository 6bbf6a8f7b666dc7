/*
 * Station availability as marker styling sees it: vehicles, parking, none.
 */
package no.talrebex.bysykkel.stationmap

enum class AvailabilityState { VEHICLES_AVAILABLE, PARKING_AVAILABLE, UNAVAILABLE }
