package no.talrebex.bysykkel

import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.p
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import j.i_2
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.RentalState

/**
 * Operation wrapper for the PartialTrip query. Equality and hash depend only on systemId and id,
 * so two instances with the same arguments compare equal.
 */
class PartialTripQuery(val systemId : String, val id : String) : p<Data, Data, n.c_2> {
    @Transient
    private val variables: n.c_2 = object : n.c_2 {
        override fun b(): f_2 =
            object : f_2 {
                override fun a(writer: g_2) {
                    // Written as the ID custom scalar to match the ID! type declared for both
                    // variables in the query document.
                    writer.d("systemId", CustomScalarType.ID, systemId)
                    writer.d("id", CustomScalarType.ID, id)
                }
            }

        // Plain map form of the same two variables; it must stay in step with the writer above.
        override fun c(): Map<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["systemId"] = systemId
            result["id"] = id
            return result
        }
    }

    override fun a(): o = OPERATION

    override fun b(autoPersist: Boolean, optimized: Boolean, scalarTypeAdapters: t): i_2 = h_2.a(
        this,
        autoPersist,
        optimized,
        scalarTypeAdapters
    )

    override fun d(): m<Data> = object : m<Data> {
        override fun a(responseReader: e.a.a.h.v.o): Data = Data.map(responseReader)
    }

    override fun e(): String = QUERY_DOCUMENT

    override fun g(): n.c_2 = variables

    /**
     * Fixed hash string for this operation; it must change whenever the query document text
     * changes.
     */
    override fun c(): String =
        "6ca9a900ecbba255ddbb2423fe7259c0dd48e94ee31d90c518e65e7b5b3b5efc"

    /**
     * Data is both the response type and the wrapped result, so it is passed through unchanged.
     */
    override fun f(data: Data): Data = data

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartialTripQuery) return false

        if (systemId != other.systemId) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = systemId.hashCode()
        // Standard 31-multiplier combination, consistent with equals, which compares the same two
        // fields.
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "PartialTripQuery(systemId=$systemId, id=$id)"
    }

    companion object {
        /**
         * The `query` document.
         */
        private val QUERY_DOCUMENT: String = k_2.a(
            """
    |query PartialTrip(${'$'}systemId: ID!, ${'$'}id: ID!) {
    |  trip(systemId: ${'$'}systemId, id: ${'$'}id) {
    |    __typename
    |    id
    |    userVehicleState
    |    duration
    |    vehicle {
    |      __typename
    |      batteryCharge
    |    }
    |    rentalDetails {
    |      __typename
    |      totalCostIncurred
    |      duration
    |      tripAdditionalMinutesPeriodCount
    |    }
    |  }
    |}
    """.trimMargin()
        )

        private val OPERATION: o = object : o {
            override fun a(): String = "PartialTrip"
        }
    }

    data class Data(val trip : Trip?) : n.b_2 {
        companion object {
            /**
             * Field arguments reference the query variables by name rather than value, matching
             * trip(systemId:, id:) in the document.
             */
            private val FIELDS = arrayOf(
                r.a.h(
                    "trip", "trip",
                    mapOf<String, Any>(
                        "systemId" to mapOf<String, Any?>(
                            "kind" to "Variable",
                            "variableName" to "systemId"
                        ),
                        "id" to mapOf<String, Any?>(
                            "kind" to "Variable",
                            "variableName" to "id"
                        )
                    ),
                    true, null
                )
            )

            /**
             * trip is nullable; a null from the reader yields Data(null) instead of throwing.
             */
            fun map(reader: e.a.a.h.v.o): Data = Data(
                trip = reader.d(
                    FIELDS[0]
                ) { reader ->
                    Trip.map(reader)
                }
            )
        }

        override fun a(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: e.a.a.h.v.p) {
                writer.c(FIELDS[0], trip?.marshaller())
            }
        }
    }

    data class RentalDetails(
        val __typename: String,
        val totalCostIncurred: Double,
        val duration: Int,
        val tripAdditionalMinutesPeriodCount: Int
    ) {
        companion object {
            /**
             * Entry order matters: map and marshaller index these by position, so reordering
             * shifts every field.
             */
            private val FIELDS = arrayOf(
                r.a.i("__typename", "__typename", null, false, null),
                r.a.b(
                    "totalCostIncurred",
                    "totalCostIncurred",
                    null, false, CustomScalarType.MONEY, null
                ),
                r.a.f("duration", "duration", null, false, null),
                r.a.f(
                    "tripAdditionalMinutesPeriodCount",
                    "tripAdditionalMinutesPeriodCount",
                    null, false, null
                )
            )

            fun map(reader: e.a.a.h.v.o): RentalDetails {
                return RentalDetails(
                    __typename = reader.f(FIELDS[0])!!,
                    totalCostIncurred = reader.c<Double>(
                        FIELDS[1] as r.d_2
                    )!!,
                    duration = reader.e(FIELDS[2])!!,
                    tripAdditionalMinutesPeriodCount = reader.e(
                        FIELDS[3]
                    )!!
                )
            }
        }

        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: e.a.a.h.v.p) {
                writer.f(RentalDetails.FIELDS[0], this@RentalDetails.__typename)
                writer.b(
                    RentalDetails.FIELDS[1] as r.d_2,
                    this@RentalDetails.totalCostIncurred
                )
                writer.a(RentalDetails.FIELDS[2], this@RentalDetails.duration)
                writer.a(RentalDetails.FIELDS[3], this@RentalDetails.tripAdditionalMinutesPeriodCount)
            }
        }
    }

    data class Trip(
        val __typename: String,
        val id: String,
        val userVehicleState: RentalState?,
        val duration: Int?,
        val vehicle: Vehicle?,
        val rentalDetails: RentalDetails
    ) {
        companion object {
            /**
             * Only userVehicleState, duration and vehicle are nullable; __typename, id and
             * rentalDetails are required.
             */
            private val FIELDS = arrayOf(
                r.a.i("__typename", "__typename", null, false, null),
                r.a.b("id", "id", null, false, CustomScalarType.ID, null),
                r.a.d("userVehicleState", "userVehicleState", null, true, null),
                r.a.f("duration", "duration", null, true, null),
                r.a.h("vehicle", "vehicle", null, true, null),
                r.a.h("rentalDetails", "rentalDetails", null, false, null)
            )

            fun map(reader: e.a.a.h.v.o): Trip {
                return Trip(
                    __typename = reader.f(FIELDS[0])!!,
                    id = (reader.c(FIELDS[1] as r.d_2))!! as String,
                    userVehicleState = reader.f(FIELDS[2])
                        ?.let { RentalState.safeValueOf(it) },
                    duration = reader.e(FIELDS[3]),
                    vehicle = reader.d(
                        FIELDS[4]
                    ) { reader ->
                        Vehicle.map(reader)
                    },
                    rentalDetails = reader.d(
                        FIELDS[5]
                    ) { reader ->
                        RentalDetails.map(reader)
                    }!!
                )
            }
        }

        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: e.a.a.h.v.p) {
                writer.f(Trip.FIELDS[0], this@Trip.__typename)
                writer.b(Trip.FIELDS[1] as r.d_2, this@Trip.id)
                writer.f(
                    Trip.FIELDS[2],
                    this@Trip.userVehicleState?.rawValue
                )
                writer.a(Trip.FIELDS[3], this@Trip.duration)
                writer.c(
                    Trip.FIELDS[4],
                    this@Trip.vehicle?.marshaller()
                )
                writer.c(
                    Trip.FIELDS[5],
                    this@Trip.rentalDetails.marshaller()
                )
            }
        }
    }

    data class Vehicle(val __typename: String, val batteryCharge : Int?) {
        companion object {
            private val FIELDS = arrayOf(
                r.a.i("__typename", "__typename", null, false, null),
                r.a.f("batteryCharge", "batteryCharge", null, true, null)
            )

            fun map(reader: e.a.a.h.v.o): Vehicle {
                return Vehicle(
                    __typename = reader.f(FIELDS[0])!!,
                    batteryCharge = reader.e(FIELDS[1])
                )
            }
        }

        fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
            override fun a(writer: e.a.a.h.v.p) {
                writer.f(Vehicle.FIELDS[0], this@Vehicle.__typename)
                writer.a(Vehicle.FIELDS[1], this@Vehicle.batteryCharge)
            }
        }
    }
}
