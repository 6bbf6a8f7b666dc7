/*
 * A singleton UserLocation subtype with no state of its own, shared by all references.
 */
package no.talrebex.bysykkel.model

object UnknownUserLocation : UserLocation()
