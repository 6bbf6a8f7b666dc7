/*
 * Maps a remote trip query result into a compact trip holding only ID, status, duration, rental
 * details and optional battery charge. Status and rental details are converted by TripStatus and
 * PartialRentalDetails.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.PartialTripQuery

/**
 * Partial trip data model that only consists of a subset of the trip attributes.
 *
 */
data class PartialTrip(val id: String,
                       val tripStatus: Trip.TripStatus,
                       val durationInSeconds: Long,
                       val partialRentalDetails: PartialRentalDetails,
                       val vehicleBatteryCharge: Int? = null) {

    companion object {
        fun fromRemote(partialTrip: PartialTripQuery.Trip): PartialTrip = PartialTrip(
                id = partialTrip.id,
                tripStatus = Trip.TripStatus.fromRemote(partialTrip.userVehicleState),
                durationInSeconds = partialTrip.duration?.toLong() ?: 0L,
                partialRentalDetails = PartialRentalDetails.fromRemote(partialTrip.rentalDetails),
                vehicleBatteryCharge = partialTrip.vehicle?.batteryCharge
        )
    }
}
