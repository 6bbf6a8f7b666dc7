package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p
import j.i_2
import no.talrebex.bysykkel.fragments.TripFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.LocationInput

/**
 * Operation object for the ResumeTrip mutation. Equality and hashing come from tripID and
 * location, the two variables sent with the request.
 */
data class ResumeTripMutation(val tripID: String, val location: e.a.a.h.k_2<LocationInput>) :
        m<ResumeTripMutation.Data, ResumeTripMutation.Data, n.c_2> {

    data class Data(val resumeTrip: ResumeTrip) : n.b_2 {
        companion object DataMapper {

            /**
             * The arguments map ties the field's id and location arguments to the operation
             * variables tripID and location. The keys must match the names used in the variables
             * block and QUERY_DOCUMENT.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    r.h("resumeTrip",
                            "resumeTrip",
                            mapOf("id" to
                                    mapOf("kind" to "Variable",
                                          "variableName" to "tripID"),
                                  "location" to
                                          mapOf("kind" to "Variable",
                                                "variableName" to "location")),
                            false,
                            null))

            fun fromReader(reader: e.a.a.h.v.o): Data {
                // The !! makes a null resumeTrip fail here, matching the non-null flag (false) in
                // RESPONSE_FIELDS.
                val resumeTrip = reader.d(RESPONSE_FIELDS[0]) { reader -> ResumeTrip.ResumeTripMapper.fromReader(reader) }!!
                return Data(resumeTrip)
            }
        }

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.c(RESPONSE_FIELDS[0], resumeTrip.marshaller())
                }
            }
        }
    }

    data class ResumeTrip(val __typename: String, val fragments: Fragments) {
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    // The fragment fields are written inline into the same object after
                    // __typename. This mirrors the way fromReader reads them.
                    fragments.marshaller().a(writer)
                }
            }
        }

        companion object ResumeTripMapper {

            private val RESPONSE_FIELDS = arrayOf(
                    r.i("__typename", "__typename", null, false, null),
                    r.i("__typename", "__typename", null, false, null)
            )

            fun fromReader(reader: e.a.a.h.v.o): ResumeTrip {
                val typename = reader.f(RESPONSE_FIELDS[0])!!
                // The fragment is read from the same reader as __typename, not from a nested
                // field. TripFields therefore sees this object's own fields.
                val fragments = Fragments.FragmentsMapper.fromReader(reader)
                return ResumeTrip(typename, fragments)
            }
        }

        data class Fragments(val tripFields: TripFields) {
            fun marshaller(): e.a.a.h.v.n {
                return object : e.a.a.h.v.n {
                    override fun a(writer: p) {
                        writer.g(tripFields.toMarshaller())
                    }
                }
            }

            companion object FragmentsMapper {

                private val RESPONSE_FIELDS = arrayOf(
                        r.e("__typename", "__typename", null)
                )

                fun fromReader(reader: e.a.a.h.v.o): Fragments {
                    // The !! throws if the fragment comes back null. A trip without tripFields is
                    // treated as an invalid response.
                    val tripFields = reader.b(RESPONSE_FIELDS[0]) { reader -> TripFields.fromReader(reader) }!!
                    return Fragments(tripFields)
                }
            }
        }

    }

    override fun b(optimistic: Boolean, compact: Boolean, scalarTypeAdapters: t): i_2 {
        return h_2.a(this, optimistic, compact, scalarTypeAdapters)
    }

    override fun d(): e.a.a.h.v.m<Data> {
        return e.a.a.h.v.m.a { reader -> Data.fromReader(reader) }
    }

    override fun f(data: Data): Data {
        return data
    }

    override fun c(): String {
        return OPERATION_ID
    }

    override fun e(): String {
        return QUERY_DOCUMENT
    }

    override fun g(): n.c_2 {
        return variables
    }

    override fun a(): o {
        return OPERATION_NAME
    }

    /**
     * Built from tripID and location when the object is created. It is excluded from
     * serialization, and because it is not a constructor property it plays no part in equals or
     * hashCode.
     */
    @Transient
    private val variables: n.c_2 = object : n.c_2 {
        override fun b(): f_2 {
            return object : f_2 {
                override fun a(writer: g_2) {
                    writer.d("tripID", CustomScalarType.ID, tripID)
                    // location is sent only when location.c is true. Otherwise the "location" key
                    // is left out entirely rather than being written as null.
                    if (location.c) {
                        writer.b("location", location.b?.marshaller())
                    }
                }
            }
        }

        override fun c(): Map<String, Any?> {
            val builder = LinkedHashMap<String, Any?>()
            builder["tripID"] = tripID
            // This follows the same rule as the writer above, so the map and the serialized
            // variables always hold the same keys. "tripID" is always present and comes first,
            // because the map keeps insertion order.
            if (location.c) {
                builder["location"] = location.b
            }
            return builder
        }
    }


    companion object {
        /**
         * Must stay paired with QUERY_DOCUMENT. Changing the document text without updating this
         * id makes the two disagree.
         */
        const val OPERATION_ID: String = "8e5eb2a6c7bf2722a00acc6249033ce4312fd93184eaba5728783f6f4098a445"
        /**
         * The mutation plus every fragment it uses, directly or through nested spreads. The
         * response mappers expect exactly this shape.
         */
        val QUERY_DOCUMENT: String = k_2.a(
                "mutation ResumeTrip(\$tripID: ID!, \$location: Location) {\n" + "  resumeTrip(id: \$tripID, location: \$location) {\n" + "    __typename\n" + "    ...tripFields\n" + "  }\n" + "}\n" + "fragment tripFields on Trip {\n" + "  __typename\n" + "  id\n" + "  startedAt\n" + "  startDock {\n" + "    __typename\n" + "    number\n" + "    type\n" + "    dockGroup {\n" + "      __typename\n" + "      id\n" + "    }\n" + "  }\n" + "  vehicle {\n" + "    __typename\n" + "    ...vehicleFields\n" + "  }\n" + "  subscription {\n" + "    __typename\n" + "    product {\n" + "      __typename\n" + "      ...productFieldsPM\n" + "    }\n" + "  }\n" + "  freePeriodMins\n" + "  endedAt\n" + "  endDock {\n" + "    __typename\n" + "    dockGroup {\n" + "      __typename\n" + "      id\n" + "    }\n" + "  }\n" + "  paymentDocument {\n" + "    __typename\n" + "    ... on Order {\n" + "      ...tripOrderFields\n" + "    }\n" + "    ... on InvoiceTrip {\n" + "      token\n" + "      status\n" + "    }\n" + "  }\n" + "  userVehicleState\n" + "  duration\n" + "  rentalDetails {\n" + "    __typename\n" + "    ...rentalDetailsFields\n" + "  }\n" + "}\n" + "fragment vehicleFields on Vehicle {\n" + "  __typename\n" + "  id\n" + "  name\n" + "  number\n" + "  batteryCharge\n" + "  category\n" + "}\n" + "fragment rentalDetailsFields on RentalDetails {\n" + "  __typename\n" + "  totalCostIncurred\n" + "  duration\n" + "  tripAdditionalMinutesPeriodCount\n" + "  tripAdditionalMinutesSettings {\n" + "    __typename\n" + "    enabled\n" + "    maxTripAdditionaMinutesPeriodCount\n" + "    tripAdditionalMinutesPeriod\n" + "    timeToRequestAdditionalMinutes\n" + "  }\n" + "}\n" + "fragment productFieldsPM on Product {\n" + "  __typename\n" + "  id\n" + "  name\n" + "  descriptionText\n" + "  price\n" + "  validFrom\n" + "  validTo\n" + "  durationMethod\n" + "  durationMins\n" + "  purchasable\n" + "  renewOptMethod\n" + "  connectionPriceMatrixes {\n" + "    __typename\n" + "    priceMatrix {\n" + "      __typename\n" + "      matrix {\n" + "        __typename\n" + "        type\n" + "        price\n" + "        quantity\n" + "        minutes\n" + "      }\n" + "      lastStepInfinite\n" + "    }\n" + "    vehicleCategory\n" + "  }\n" + "  partners {\n" + "    __typename\n" + "    ...partnerFields\n" + "  }\n" + "}\n" + "fragment partnerFields on Partner {\n" + "  __typename\n" + "  id\n" + "  name\n" + "}\n" + "fragment tripOrderFields on Order {\n" + "  __typename\n" + "  token\n" + "  amount\n" + "  currency\n" + "  ...orderLinesFields\n" + "}\n" + "fragment orderLinesFields on Order {\n" + "  __typename\n" + "  orderLines {\n" + "    __typename\n" + "    totalAmount\n" + "    orderLineTitle\n" + "  }\n" + "}")
        val OPERATION_NAME: o = object : o {
            override fun a(): String {
                return "ResumeTrip"
            }
        }
    }
}
