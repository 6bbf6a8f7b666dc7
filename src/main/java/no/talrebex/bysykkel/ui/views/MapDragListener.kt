/*
 * Callbacks DraggableMapView fires on touch down and on pointer release.
 */
package no.talrebex.bysykkel.ui.views

interface MapDragListener {
    fun onMapDragStart()
    fun onMapDragEnd()
}
