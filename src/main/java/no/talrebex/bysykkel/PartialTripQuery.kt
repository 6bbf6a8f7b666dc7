/*
 * Describes a single GraphQL query that fetches one trip by system id and trip id, together with
 * that trip's vehicle battery charge and rental cost details. The two constructor values feed the
 * variables object and the request body built from the minified query document. A response flows
 * from responseFieldMapper into Data.map, then into Trip.map, which calls Vehicle.map and
 * RentalDetails.map. Each type's marshaller writes the same fields back out in the order of its
 * own FIELDS array. Equality and hashing depend only on the two ids.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import okio.ByteString
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.RentalState
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o

class PartialTripQuery(val systemId : String, val id : String) : GraphQLQuery<PartialTripQuery.Data, PartialTripQuery.Data, Operation.Variables> {
    /**
     * Marks the backing field transient, so Java serialization of the query skips this anonymous
     * object while the two ids stay in the constructor properties.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller =
            object : f_2 {
                // Both values go through the ID custom scalar, so the registered scalar adapters
                // decide their wire form rather than plain string writing.
                override fun marshal(writer: InputFieldWriter) {
                    writer.writeCustom("systemId", CustomScalarType.ID, systemId)
                    writer.writeCustom("id", CustomScalarType.ID, id)
                }
            }

        // Keys must match the variable names declared in the query document ($systemId and $id),
        // or the server cannot bind them.
        override fun valueMap(): Map<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["systemId"] = systemId
            result["id"] = id
            return result
        }
    }

    /**
     * Returns the shared OPERATION object, whose name "PartialTrip" matches the operation name in
     * QUERY_DOCUMENT.
     */
    override fun name(): OperationName = OPERATION

    /**
     * Passes this query and the flags unchanged to Apollo's composer, which reads the name,
     * document, variables and operation id from this instance.
     */
    override fun composeRequestBody(autoPersist: Boolean, optimized: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
        this,
        autoPersist,
        optimized,
        scalarTypeAdapters
    )

    /**
     * Each call returns a new mapper, and every mapping starts at Data.map with the root reader.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        override fun map(responseReader: ResponseReader): Data = Data.map(responseReader)
    }

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun variables(): Operation.Variables = variables

    /**
     * A fixed string, not computed from QUERY_DOCUMENT at runtime, so editing the document leaves
     * this value unchanged.
     */
    override fun operationId(): String =
        "6ca9a900ecbba255ddbb2423fe7259c0dd48e94ee31d90c518e65e7b5b3b5efc"

    /**
     * The data type and the wrapped type are the same, so the data is returned as is.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Two queries are equal when both systemId and id match; the variables object is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PartialTripQuery) return false

        if (systemId != other.systemId) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Combines the two id hashes with the usual 31 multiplier, so equal queries always hash alike.
     */
    override fun hashCode(): Int {
        var result = systemId.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }

    override fun toString(): String {
        return "PartialTripQuery(systemId=$systemId, id=$id)"
    }

    /**
     * The document is built once per class load: trimMargin strips each line up to its '|', then
     * the minifier compacts the text. The selected fields must stay in step with the FIELDS arrays
     * below, since mapping reads only the keys listed there.
     */
    companion object {
        /**
         * The `query` document.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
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
            override fun name(): String = "PartialTrip"
        }
    }

    /**
     * The root of the response, where trip is null when the server returns no trip.
     */
    data class Data(val trip : Trip?) : Operation.Data {
        companion object {
            /**
             * The argument maps mark systemId and id as "Variable" kinds, so Apollo resolves them
             * from the operation variables by name rather than as literals; the true flag makes
             * the field optional.
             */
            private val FIELDS = arrayOf(
                ResponseField.forObject(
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
             * readObject invokes Trip.map only for a present object and yields null otherwise.
             */
            fun map(reader: ResponseReader): Data = Data(
                trip = reader.readObject(
                    FIELDS[0]
                ) { reader ->
                    Trip.map(reader)
                }
            )
        }

        override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                // When trip is null, a null marshaller is passed, so the field is written as null.
                writer.writeObject(FIELDS[0], trip?.marshaller())
            }
        }
    }

    /**
     * Every field here is declared non-optional (false flag), so the server must always send all
     * four.
     */
    data class RentalDetails(
        val __typename: String,
        val totalCostIncurred: Double,
        val duration: Int,
        val tripAdditionalMinutesPeriodCount: Int
    ) {
        companion object {
            /**
             * map and marshaller both address these entries by index, so reordering them changes
             * which field each index reads and writes.
             */
            private val FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType(
                    "totalCostIncurred",
                    "totalCostIncurred",
                    null, false, CustomScalarType.MONEY, null
                ),
                ResponseField.forInt("duration", "duration", null, false, null),
                ResponseField.forInt(
                    "tripAdditionalMinutesPeriodCount",
                    "tripAdditionalMinutesPeriodCount",
                    null, false, null
                )
            )

            /**
             * Each !! throws a NullPointerException if the server sends null. totalCostIncurred is
             * read through the MONEY scalar and taken as a Double, so the adapter for MONEY has to
             * produce one.
             */
            fun map(reader: ResponseReader): RentalDetails {
                return RentalDetails(
                    __typename = reader.readString(FIELDS[0])!!,
                    totalCostIncurred = reader.readCustomType<Double>(
                        FIELDS[1] as ResponseField.CustomTypeField
                    )!!,
                    duration = reader.readInt(FIELDS[2])!!,
                    tripAdditionalMinutesPeriodCount = reader.readInt(
                        FIELDS[3]
                    )!!
                )
            }
        }

        /**
         * Writes the fields in FIELDS order, with the MONEY value going back through the custom
         * scalar writer.
         */
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(RentalDetails.FIELDS[0], this@RentalDetails.__typename)
                writer.writeCustom(
                    RentalDetails.FIELDS[1] as ResponseField.CustomTypeField,
                    this@RentalDetails.totalCostIncurred
                )
                writer.writeInt(RentalDetails.FIELDS[2], this@RentalDetails.duration)
                writer.writeInt(RentalDetails.FIELDS[3], this@RentalDetails.tripAdditionalMinutesPeriodCount)
            }
        }
    }

    /**
     * rentalDetails is non-null, while userVehicleState, duration and vehicle may be null; this
     * matches the optional flags in FIELDS.
     */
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
             * The true flag on entries 2 to 4 marks the nullable fields, and the false flag on the
             * others marks fields that map unwraps with !!.
             */
            private val FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
                ResponseField.forEnum("userVehicleState", "userVehicleState", null, true, null),
                ResponseField.forInt("duration", "duration", null, true, null),
                ResponseField.forObject("vehicle", "vehicle", null, true, null),
                ResponseField.forObject("rentalDetails", "rentalDetails", null, false, null)
            )

            /**
             * userVehicleState arrives as a string and goes through RentalState.safeValueOf only
             * when present. A missing rentalDetails object makes the final !! throw.
             */
            fun map(reader: ResponseReader): Trip {
                return Trip(
                    __typename = reader.readString(FIELDS[0])!!,
                    id = (reader.readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField))!! as String,
                    userVehicleState = reader.readString(FIELDS[2])
                        ?.let { RentalState.safeValueOf(it) },
                    duration = reader.readInt(FIELDS[3]),
                    vehicle = reader.readObject(
                        FIELDS[4]
                    ) { reader ->
                        Vehicle.map(reader)
                    },
                    rentalDetails = reader.readObject(
                        FIELDS[5]
                    ) { reader ->
                        RentalDetails.map(reader)
                    }!!
                )
            }
        }

        /**
         * The enum is written back as its rawValue string, or as null when there is no state,
         * which is the reverse of how map reads it.
         */
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(Trip.FIELDS[0], this@Trip.__typename)
                writer.writeCustom(Trip.FIELDS[1] as ResponseField.CustomTypeField, this@Trip.id)
                writer.writeString(
                    Trip.FIELDS[2],
                    this@Trip.userVehicleState?.rawValue
                )
                writer.writeInt(Trip.FIELDS[3], this@Trip.duration)
                writer.writeObject(
                    Trip.FIELDS[4],
                    this@Trip.vehicle?.marshaller()
                )
                writer.writeObject(
                    Trip.FIELDS[5],
                    this@Trip.rentalDetails.marshaller()
                )
            }
        }
    }

    /**
     * batteryCharge is nullable, so a vehicle may report no charge.
     */
    data class Vehicle(val __typename: String, val batteryCharge : Int?) {
        companion object {
            private val FIELDS = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("batteryCharge", "batteryCharge", null, true, null)
            )

            /**
             * Only __typename is unwrapped with !!, and a null batteryCharge passes through
             * unchanged.
             */
            fun map(reader: ResponseReader): Vehicle {
                return Vehicle(
                    __typename = reader.readString(FIELDS[0])!!,
                    batteryCharge = reader.readInt(FIELDS[1])
                )
            }
        }

        /**
         * Writes the two fields in FIELDS order, with a null charge written as null.
         */
        fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(Vehicle.FIELDS[0], this@Vehicle.__typename)
                writer.writeInt(Vehicle.FIELDS[1], this@Vehicle.batteryCharge)
            }
        }
    }
}
