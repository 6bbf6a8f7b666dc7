/*
 * Marker roles; only LARGE and SELECTED get cached icon bitmaps.
 */
package no.talrebex.bysykkel.stationmap

enum class MarkerType { SMALL, LARGE, SELECTED }
