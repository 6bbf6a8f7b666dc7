/*
 * Callback with a single no-argument onUpdate notification.
 */
package no.talrebex.bysykkel.stationmap

interface MarkerUpdateListener {
    fun onUpdate()
}
