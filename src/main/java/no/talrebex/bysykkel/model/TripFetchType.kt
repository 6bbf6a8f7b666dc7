/*
 * Chosen by Trip.tripFetchType: a partial or a full trip fetch.
 */
package no.talrebex.bysykkel.model

enum class TripFetchType {
  PARTIAL,
  FULL
}
