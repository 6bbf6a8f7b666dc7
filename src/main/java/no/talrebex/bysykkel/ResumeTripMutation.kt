/*
 * Builds a GraphQL mutation that resumes a trip, sending the trip id and an optional location and
 * reading the resumed trip back. The variables object captures tripID and location when the
 * mutation is created, and valueMap and marshaller both use it to put them into the request. A
 * response is parsed from Data into ResumeTrip, and then into Fragments, which hands the trip
 * object to TripFields. The companion object holds the minified mutation text with every fragment
 * it spreads, the operation id and the operation name.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import no.talrebex.bysykkel.fragments.TripFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.LocationInput
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o

/**
 * Being a data class, two mutations are equal when their tripID and location are equal. A location
 * whose Input is not defined is left out of the request entirely.
 */
data class ResumeTripMutation(val tripID: String, val location: Input<LocationInput>) :
        GraphQLMutation<ResumeTripMutation.Data, ResumeTripMutation.Data, Operation.Variables> {

    data class Data(val resumeTrip: ResumeTrip) : Operation.Data {
        companion object DataMapper {

            /**
             * The arguments map ties the field argument id to the variable tripID and location to
             * location. These variable names must match the keys written in variables.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forObject("resumeTrip",
                            "resumeTrip",
                            mapOf("id" to
                                    mapOf("kind" to "Variable",
                                          "variableName" to "tripID"),
                                  "location" to
                                          mapOf("kind" to "Variable",
                                                "variableName" to "location")),
                            false,
                            null))

            fun fromReader(reader: ResponseReader): Data {
                // The nested reader passed to the lambda reads the resumeTrip object, and the !!
                // makes a null result throw.
                val resumeTrip = reader.readObject(RESPONSE_FIELDS[0]) { reader -> ResumeTrip.ResumeTripMapper.fromReader(reader) }!!
                return Data(resumeTrip)
            }
        }

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeObject(RESPONSE_FIELDS[0], resumeTrip.marshaller())
                }
            }
        }
    }

    /**
     * The trip's own data lives only in fragments, and this class adds just the typename.
     */
    data class ResumeTrip(val __typename: String, val fragments: Fragments) {
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    // The fragment is written into the same writer, so its fields end up at the
                    // same level as __typename, mirroring how fromReader reads them.
                    fragments.marshaller().marshal(writer)
                }
            }
        }

        companion object ResumeTripMapper {

            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * The typename and the fragment are both read from the same reader, because the
             * fragment's fields sit in the same object.
             */
            fun fromReader(reader: ResponseReader): ResumeTrip {
                val typename = reader.readString(RESPONSE_FIELDS[0])!!
                val fragments = Fragments.FragmentsMapper.fromReader(reader)
                return ResumeTrip(typename, fragments)
            }
        }

        data class Fragments(val tripFields: TripFields) {
            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        writer.writeFragment(tripFields.toMarshaller())
                    }
                }
            }

            companion object FragmentsMapper {

                private val RESPONSE_FIELDS = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)
                )

                fun fromReader(reader: ResponseReader): Fragments {
                    // TripFields.invoke builds the fragment from the reader, and the !! rejects a
                    // null fragment.
                    val tripFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader -> TripFields.invoke(reader) }!!
                    return Fragments(tripFields)
                }
            }
        }

    }

    /**
     * The composer builds the body from this operation's document, name and variables.
     */
    override fun composeRequestBody(optimistic: Boolean, compact: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, optimistic, compact, scalarTypeAdapters)
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return ResponseFieldMapper.invoke { reader -> Data.fromReader(reader) }
    }

    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun operationId(): String {
        return OPERATION_ID
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    /**
     * As a JVM field marked transient, it is skipped by Java serialization. It is built when the
     * mutation is constructed.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                override fun marshal(writer: InputFieldWriter) {
                    // tripID is written through the ID custom scalar to match the ID! type
                    // declared in the mutation text.
                    writer.writeCustom("tripID", CustomScalarType.ID, tripID)
                    // Only a defined Input is sent. A defined Input with a null value writes
                    // location as null, and an undefined one omits the key.
                    if (location.defined) {
                        writer.writeObject("location", location.value?.marshaller())
                    }
                }
            }
        }

        // The LinkedHashMap keeps tripID ahead of location. For example, tripID "42" with an
        // undefined location gives {tripID=42}, while a defined location loc gives {tripID=42,
        // location=loc}.
        override fun valueMap(): Map<String, Any?> {
            val builder = LinkedHashMap<String, Any?>()
            builder["tripID"] = tripID
            if (location.defined) {
                builder["location"] = location.value
            }
            return builder
        }
    }


    companion object {
        const val OPERATION_ID: String = "8e5eb2a6c7bf2722a00acc6249033ce4312fd93184eaba5728783f6f4098a445"
        /**
         * The tripFields spread pulls in vehicleFields, productFieldsPM, partnerFields,
         * rentalDetailsFields and tripOrderFields, which in turn spreads orderLinesFields. Each
         * spread fragment must be defined in this same string for the server to accept it.
         * Fragment fields changed here also need matching changes in the TripFields parsing.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "mutation ResumeTrip(\$tripID: ID!, \$location: Location) {\n" + "  resumeTrip(id: \$tripID, location: \$location) {\n" + "    __typename\n" + "    ...tripFields\n" + "  }\n" + "}\n" + "fragment tripFields on Trip {\n" + "  __typename\n" + "  id\n" + "  startedAt\n" + "  startDock {\n" + "    __typename\n" + "    number\n" + "    type\n" + "    dockGroup {\n" + "      __typename\n" + "      id\n" + "    }\n" + "  }\n" + "  vehicle {\n" + "    __typename\n" + "    ...vehicleFields\n" + "  }\n" + "  subscription {\n" + "    __typename\n" + "    product {\n" + "      __typename\n" + "      ...productFieldsPM\n" + "    }\n" + "  }\n" + "  freePeriodMins\n" + "  endedAt\n" + "  endDock {\n" + "    __typename\n" + "    dockGroup {\n" + "      __typename\n" + "      id\n" + "    }\n" + "  }\n" + "  paymentDocument {\n" + "    __typename\n" + "    ... on Order {\n" + "      ...tripOrderFields\n" + "    }\n" + "    ... on InvoiceTrip {\n" + "      token\n" + "      status\n" + "    }\n" + "  }\n" + "  userVehicleState\n" + "  duration\n" + "  rentalDetails {\n" + "    __typename\n" + "    ...rentalDetailsFields\n" + "  }\n" + "}\n" + "fragment vehicleFields on Vehicle {\n" + "  __typename\n" + "  id\n" + "  name\n" + "  number\n" + "  batteryCharge\n" + "  category\n" + "}\n" + "fragment rentalDetailsFields on RentalDetails {\n" + "  __typename\n" + "  totalCostIncurred\n" + "  duration\n" + "  tripAdditionalMinutesPeriodCount\n" + "  tripAdditionalMinutesSettings {\n" + "    __typename\n" + "    enabled\n" + "    maxTripAdditionaMinutesPeriodCount\n" + "    tripAdditionalMinutesPeriod\n" + "    timeToRequestAdditionalMinutes\n" + "  }\n" + "}\n" + "fragment productFieldsPM on Product {\n" + "  __typename\n" + "  id\n" + "  name\n" + "  descriptionText\n" + "  price\n" + "  validFrom\n" + "  validTo\n" + "  durationMethod\n" + "  durationMins\n" + "  purchasable\n" + "  renewOptMethod\n" + "  connectionPriceMatrixes {\n" + "    __typename\n" + "    priceMatrix {\n" + "      __typename\n" + "      matrix {\n" + "        __typename\n" + "        type\n" + "        price\n" + "        quantity\n" + "        minutes\n" + "      }\n" + "      lastStepInfinite\n" + "    }\n" + "    vehicleCategory\n" + "  }\n" + "  partners {\n" + "    __typename\n" + "    ...partnerFields\n" + "  }\n" + "}\n" + "fragment partnerFields on Partner {\n" + "  __typename\n" + "  id\n" + "  name\n" + "}\n" + "fragment tripOrderFields on Order {\n" + "  __typename\n" + "  token\n" + "  amount\n" + "  currency\n" + "  ...orderLinesFields\n" + "}\n" + "fragment orderLinesFields on Order {\n" + "  __typename\n" + "  orderLines {\n" + "    __typename\n" + "    totalAmount\n" + "    orderLineTitle\n" + "  }\n" + "}")
        /**
         * The returned name matches the operation name in the mutation text.
         */
        val OPERATION_NAME: o = object : o {
            override fun name(): String {
                return "ResumeTrip"
            }
        }
    }
}
