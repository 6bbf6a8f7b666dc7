/*
 * Defines a GraphQL mutation that ends a trip at a dock group, optionally with a location, and
 * maps the server's reply into typed Kotlin objects. The outer class gives Apollo the operation
 * id, the minified document and the variables, and Apollo's request body composer builds the
 * request payload from them. A response is parsed top-down: Data.invoke reads the endTrip object
 * and passes a nested reader to EndTrip.invoke, which reads __typename and then passes that same
 * reader to Fragments.invoke. The marshaller methods walk the same tree in reverse to write the
 * data back out.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import okio.ByteString
import no.talrebex.bysykkel.fragments.TripFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.LocationInput

/**
 * The constructor values become the operation variables, and as a data class two mutations with
 * equal trip, dock group and location compare equal.
 */
data class EndTripMutation(val tripID: String, val dockGroupId: String, val location: Input<LocationInput>) : GraphQLMutation<EndTripMutation.Data, EndTripMutation.Data, Operation.Variables> {

    // Operation id (hash of the query document)
    override fun operationId(): String = OPERATION_ID

    // Query document
    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Data is returned unchanged, so the wrapped and parsed types are the same class.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Returns the one variables object created with this instance, which reads the constructor
     * values each time it is asked.
     */
    override fun variables(): Operation.Variables = variables

    /**
     * Each call creates a new mapper that delegates to Data.invoke, so parsing always starts at
     * the root endTrip field.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader -> EndTripMutation.Data.invoke(responseReader) }

    override fun composeRequestBody(autoPersistQueries: Boolean,
                                    withQueryDocument: Boolean,
                                    scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        // Apollo reads the id, document and variables marshaller from this instance, and the two
        // flags choose whether the id, the full document or both go into the body.
        return OperationRequestBodyComposer.compose(this, autoPersistQueries,
                withQueryDocument, scalarTypeAdapters)
    }

    @Transient private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            result["tripID"] = this@EndTripMutation.tripID
            result["dockGroupId"] = this@EndTripMutation.dockGroupId
            // An absent Input leaves the key out, so the map has two entries. A defined Input
            // whose value is null adds location mapped to null, giving three entries.
            if (location.defined) {
            result["location"] = this@EndTripMutation.location.value
            }
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            // Both IDs are written through the ID custom scalar, so the configured scalar adapters
            // decide how they are serialized.
            return InputFieldMarshaller.invoke { writer ->
                writer.writeCustom("tripID", CustomScalarType.ID, this@EndTripMutation.tripID)
                writer.writeCustom("dockGroupId", CustomScalarType.ID, this@EndTripMutation.dockGroupId)
                if (this@EndTripMutation.location.defined) {
                // A defined but null location still reaches writeObject, with a null marshaller,
                // so an explicit null is kept apart from an omitted field.
                writer.writeObject("location", this@EndTripMutation.location.value?.marshaller())
                }
            }
        }
    }

    /**
     * Root of the parsed response, holding the result of the endTrip field.
     */
    data class Data(val endTrip: EndTrip) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], endTrip.marshaller())
            }
        }

        /**
         * The argument map binds the field's id argument to the tripID variable and the other two
         * arguments to variables of the same name. The false flag marks the field as non-optional.
         */
        companion object {
            // "endTrip" object field
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forObject("endTrip", "endTrip", mapOf(
                            "id" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "tripID"
                            ),
                            "dockGroupId" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "dockGroupId"
                            ),
                            "location" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "location"
                            )
                    ), false, null)
            )

            /**
             * If the reader gives null for endTrip, the !! below throws instead of building a Data
             * with a missing result.
             */
            operator fun invoke(reader: ResponseReader): Data {
                return reader.run {
                    // reads the "endTrip" object
                    val endTripReader = readObject<EndTrip>(RESPONSE_FIELDS[0], {it.run {
// The reader passed in is scoped to the endTrip object, so EndTrip.invoke reads its fields
// relative to that object.
EndTrip.invoke(it)
}})
                    Data(
                            endTrip = endTripReader!!
                    )
                }
            }
        }
    }

    /**
     * Holds the returned object's __typename together with the fields gathered by the tripFields
     * fragment.
     */
    data class EndTrip(
            val __typename: String,
            val fragments: Fragments
    ) {

        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The fragment writes into the same writer, so its fields end up at the same level
                // as __typename rather than nested under a key.
                fragments.marshaller().marshal(writer)
            }
        }

        data class Fragments(
                val tripFields: TripFields
        ) {

            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller.invoke { writer ->
                    writer.writeFragment(tripFields.toMarshaller())
                }
            }

            companion object {
                /**
                 * The one fragment entry is keyed on __typename and has no type conditions.
                 */
                private val RESPONSE_FIELDS = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    return reader.run {
                        // reads the tripFields fragment
                        val tripFields = readFragment<TripFields>(RESPONSE_FIELDS[0], {
                            // TripFields builds the fragment's values from the reader of the
                            // enclosing endTrip object.
                            TripFields(it)
                        })
                        Fragments(
                                tripFields = tripFields!!
                        )
                    }
                }
            }
        }

        companion object {
            // string fields
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): EndTrip {
                return reader.run {
                    // __typename is read first, then the same reader goes to Fragments.invoke, so
                    // both read from one endTrip object.
                    EndTrip(
                            __typename = readString(RESPONSE_FIELDS[0])!!,
                            fragments = Fragments.invoke(this)
                    )
                }
            }
        }
    }
    companion object {
        val OPERATION_ID = "456e39e3ed27eb1fd1e15ebc0db82147b04446822602a5dc2ff6b17986bd4f28"

        /**
         * Minified once when the companion is initialised. The fragments spread inside the
         * mutation are defined in the same string, so the document can be sent on its own.
         */
        val QUERY_DOCUMENT = QueryDocumentMinifier.minify("mutation EndTrip(\$tripID: ID!, \$dockGroupId: ID!, \$location: Location) {\n  endTrip(id: \$tripID, dockGroupId: \$dockGroupId, location: \$location) {\n    __typename\n    ...tripFields\n  }\n}\nfragment tripFields on Trip {\n  __typename\n  id\n  startedAt\n  startDock {\n    __typename\n    number\n    type\n    dockGroup {\n      __typename\n      id\n    }\n  }\n  vehicle {\n    __typename\n    ...vehicleFields\n  }\n  subscription {\n    __typename\n    product {\n      __typename\n      ...productFieldsPM\n    }\n  }\n  freePeriodMins\n  endedAt\n  endDock {\n    __typename\n    dockGroup {\n      __typename\n      id\n    }\n  }\n  paymentDocument {\n    __typename\n    ... on Order {\n      ...tripOrderFields\n    }\n    ... on InvoiceTrip {\n      token\n      status\n    }\n  }\n  userVehicleState\n  duration\n  rentalDetails {\n    __typename\n    ...rentalDetailsFields\n  }\n}\nfragment vehicleFields on Vehicle {\n  __typename\n  id\n  name\n  number\n  batteryCharge\n  category\n}\nfragment rentalDetailsFields on RentalDetails {\n  __typename\n  totalCostIncurred\n  duration\n  tripAdditionalMinutesPeriodCount\n  tripAdditionalMinutesSettings {\n    __typename\n    enabled\n    maxTripAdditionaMinutesPeriodCount\n    tripAdditionalMinutesPeriod\n    timeToRequestAdditionalMinutes\n  }\n}\nfragment productFieldsPM on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  connectionPriceMatrixes {\n    __typename\n    priceMatrix {\n      __typename\n      matrix {\n        __typename\n        type\n        price\n        quantity\n        minutes\n      }\n      lastStepInfinite\n    }\n    vehicleCategory\n  }\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}\nfragment tripOrderFields on Order {\n  __typename\n  token\n  amount\n  currency\n  ...orderLinesFields\n}\nfragment orderLinesFields on Order {\n  __typename\n  orderLines {\n    __typename\n    totalAmount\n    orderLineTitle\n  }\n}")

        /**
         * A single shared name object, reused by every instance through name().
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "EndTrip"
            }
        }
    }

    /**
     * Returns the companion's shared name object rather than building a new one for each call.
     */
    override fun name(): OperationName = EndTripMutation.OPERATION_NAME

}
