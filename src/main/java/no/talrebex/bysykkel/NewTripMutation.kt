/*
 * Defines the GraphQL mutation NewTrip, which starts a trip from system, subscription and
 * dock-group IDs plus an optional vehicle ID, vehicle category and location, and parses the trip
 * that comes back. The constructor values reach the client in two forms: a value map, and
 * VariablesMarshaller, which writes the three required IDs on every call and each optional one
 * only when its Input is defined. A response is read from the top down: DataMapper builds Data,
 * Data reads the startTrip object into StartTrip, and StartTrip reads __typename and then passes
 * the same reader to Fragments to build TripFields. Each response class also has a marshaller that
 * writes the same shape back out. The query text, operation name and document ID are shared
 * constants in the companion object.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter

import okio.ByteString

import java.util.LinkedHashMap

import no.talrebex.bysykkel.fragments.TripFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.LocationInput
import no.talrebex.bysykkel.type.VehicleCategory2
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ScalarTypeAdapters as t

/**
 * Two instances are equal when all six constructor values are equal, and hashCode combines the
 * same six values, so instances can serve as map keys.
 */
class NewTripMutation(
  val systemId: String,
  val subscriptionId: String,
  val dockGroupId: String,
  val vehicleID: Input<String>,
  val vehicleCategory: Input<VehicleCategory2>,
  val location: Input<LocationInput>
) : GraphQLMutation<NewTripMutation.Data, NewTripMutation.Data, Operation.Variables> {
  @Transient
  private val wrapper: Operation.Variables = object : Operation.Variables() {
    // Serialization is handed to VariablesMarshaller, which reads the properties of the enclosing
    // mutation rather than this map.
    override fun marshaller(): InputFieldMarshaller = VariablesMarshaller(this@NewTripMutation)

    // A new LinkedHashMap is built on every call and keeps insertion order, so the three required
    // IDs come first and the optional entries follow in declaration order.
    override fun valueMap(): Map<String, Any?> = LinkedHashMap<String, Any?>().apply {
      this["systemId"] = systemId
      this["subscriptionId"] = subscriptionId
      this["dockGroupId"] = dockGroupId
      // An Input that is defined but holds null still adds the key with a null value; an undefined
      // Input leaves the key out entirely.
      if (vehicleID.defined) {
        this["vehicleID"] = vehicleID.value
      }
      if (vehicleCategory.defined) {
        this["vehicleCategory"] = vehicleCategory.value
      }
      if (location.defined) {
        this["location"] = location.value
      }
    }
  }

  override fun name(): OperationName = OPERATION_NAME

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The raw Data and the wrapped Data are the same type here, so the parsed data is returned
   * unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = DataMapper()

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun operationId(): String = DOCUMENT_ID

  override fun variables(): Operation.Variables = wrapper

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NewTripMutation) return false
    return systemId == other.systemId &&
        subscriptionId == other.subscriptionId &&
        dockGroupId == other.dockGroupId &&
        vehicleID == other.vehicleID &&
        vehicleCategory == other.vehicleCategory &&
        location == other.location
  }

  override fun hashCode(): Int {
    // Uses the usual 31-multiplier fold in the same field order as equals.
    var result = systemId.hashCode()
    result = result * 31 + subscriptionId.hashCode()
    result = result * 31 + dockGroupId.hashCode()
    result = result * 31 + vehicleID.hashCode()
    result = result * 31 + vehicleCategory.hashCode()
    result = result * 31 + location.hashCode()
    return result
  }

  override fun toString(): String =
      "NewTripMutation(systemId=$systemId, subscriptionId=$subscriptionId, dockGroupId=$dockGroupId, vehicleID=$vehicleID, vehicleCategory=$vehicleCategory, location=$location)"

  class DataMapper : ResponseFieldMapper<Data> {
    /**
     * Each call builds a new Data from the reader through the companion invoke operator.
     */
    override fun map(responseReader: ResponseReader): Data = Data(responseReader)
  }

  class Data(
    val startTrip: StartTrip
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // Writes startTrip under the same ResponseField that was used to read it, so it serializes
        // with the same response name and arguments.
        writer.writeObject(RESPONSE_FIELDS[0], startTrip.marshaller())
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Data) return false
      return startTrip == other.startTrip
    }

    override fun hashCode(): Int {
      var result = startTrip.hashCode()
      return result
    }

    override fun toString(): String = "Data(startTrip=$startTrip)"

    companion object {
      /**
       * The argument map links each startTrip argument to a variable; the argument vehicleId takes
       * its value from the variable named vehicleID, which matches the query text.
       */
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forObject("startTrip", "startTrip", mapOf<String, Any?>("systemId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "systemId"), "subscriptionId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "subscriptionId"), "dockGroupId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "dockGroupId"), "vehicleId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "vehicleID"), "vehicleCategory" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "vehicleCategory"), "location" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "location")), false, null)
      )

      /**
       * The !! makes a null or missing startTrip throw a NullPointerException instead of producing
       * Data with a null field, because the field is declared non-nullable.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          startTrip = reader.readObject<StartTrip> ( RESPONSE_FIELDS[0]) {reader ->
            StartTrip(reader)
          }!!
      )
    }
  }

  class StartTrip(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // __typename is written first, then the fragment fields are written to the same writer,
        // matching the read order in invoke.
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is StartTrip) return false
      return __typename == other.__typename &&
          fragments == other.fragments
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = result * 31 + fragments.hashCode()
      return result
    }

    override fun toString(): String = "StartTrip(__typename=$__typename, fragments=$fragments)"

    companion object {
      private val RESPONSE_FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename must be read before Fragments, because Fragments consumes the same reader for
       * the fragment fields.
       */
      operator fun invoke(reader: ResponseReader): StartTrip = StartTrip(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          fragments = Fragments.invoke(reader)
      )
    }

    /**
     * Fragments wraps the tripFields fragment that the query spreads into startTrip.
     */
    class Fragments(
      val tripFields: TripFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          // The fragment writes its own fields straight into the enclosing writer, so they appear
          // at the same level as __typename.
          writer.writeFragment(tripFields.toMarshaller())
        }
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Fragments) return false
        return tripFields == other.tripFields
      }

      override fun hashCode(): Int {
        var result = tripFields.hashCode()
        return result
      }

      override fun toString(): String = "Fragments(tripFields=$tripFields)"

      companion object {
        /**
         * The fragment is looked up through a __typename field, which lets the reader apply the
         * fragment according to the object's type name.
         */
        private val RESPONSE_FIELDS = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments = Fragments(
            tripFields = reader.readFragment<TripFields>(RESPONSE_FIELDS[0]) {reader ->
              TripFields.invoke(reader)
            }!!
        )
      }
    }
  }

  /**
   * The three IDs and vehicleID are written as the custom ID scalar, so the configured scalar
   * adapters decide how they are encoded.
   */
  class VariablesMarshaller(private val tripMutation: NewTripMutation) : f_2 {
    override fun marshal(writer: InputFieldWriter) {
      writer.writeCustom("systemId", CustomScalarType.ID, tripMutation.systemId)
      writer.writeCustom("subscriptionId", CustomScalarType.ID, tripMutation.subscriptionId)
      writer.writeCustom("dockGroupId", CustomScalarType.ID, tripMutation.dockGroupId)
      if (tripMutation.vehicleID.defined) {
        writer.writeCustom("vehicleID", CustomScalarType.ID, tripMutation.vehicleID.value)
      }
      if (tripMutation.vehicleCategory.defined) {
        // The category enum is sent as its rawValue string; a defined Input with a null value
        // writes null.
        writer.writeString("vehicleCategory", tripMutation.vehicleCategory.value?.rawValue)
      }
      if (tripMutation.location.defined) {
        // The location object writes its own fields through its marshaller; when the value is
        // null, null is passed to writeObject.
        writer.writeObject("location", tripMutation.location.value?.marshaller())
      }
    }
  }

  companion object {
    /**
     * The query is minified once, when the companion object is initialized, and the same string is
     * returned by queryDocument().
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
        "mutation NewTrip(\$systemId: ID!, \$subscriptionId: ID!, \$dockGroupId: ID!, \$vehicleID: ID, \$vehicleCategory: VehicleCategory2, \$location: Location) {\n" +
        "  startTrip(systemId: \$systemId, subscriptionId: \$subscriptionId, dockGroupId: \$dockGroupId, vehicleId: \$vehicleID, vehicleCategory: \$vehicleCategory, location: \$location) {\n" +
        "    __typename\n" +
        "    ...tripFields\n" +
        "  }\n" +
        "}\n" +
        "fragment tripFields on Trip {\n" +
        "  __typename\n" +
        "  id\n" +
        "  startedAt\n" +
        "  startDock {\n" +
        "    __typename\n" +
        "    number\n" +
        "    type\n" +
        "    dockGroup {\n" +
        "      __typename\n" +
        "      id\n" +
        "    }\n" +
        "  }\n" +
        "  vehicle {\n" +
        "    __typename\n" +
        "    ...vehicleFields\n" +
        "  }\n" +
        "  subscription {\n" +
        "    __typename\n" +
        "    product {\n" +
        "      __typename\n" +
        "      ...productFieldsPM\n" +
        "    }\n" +
        "  }\n" +
        "  freePeriodMins\n" +
        "  endedAt\n" +
        "  endDock {\n" +
        "    __typename\n" +
        "    dockGroup {\n" +
        "      __typename\n" +
        "      id\n" +
        "    }\n" +
        "  }\n" +
        "  paymentDocument {\n" +
        "    __typename\n" +
        "    ... on Order {\n" +
        "      ...tripOrderFields\n" +
        "    }\n" +
        "    ... on InvoiceTrip {\n" +
        "      token\n" +
        "      status\n" +
        "    }\n" +
        "  }\n" +
        "  userVehicleState\n" +
        "  duration\n" +
        "  rentalDetails {\n" +
        "    __typename\n" +
        "    ...rentalDetailsFields\n" +
        "  }\n" +
        "}\n" +
        "fragment vehicleFields on Vehicle {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "  number\n" +
        "  batteryCharge\n" +
        "  category\n" +
        "}\n" +
        "fragment rentalDetailsFields on RentalDetails {\n" +
        "  __typename\n" +
        "  totalCostIncurred\n" +
        "  duration\n" +
        "  tripAdditionalMinutesPeriodCount\n" +
        "  tripAdditionalMinutesSettings {\n" +
        "    __typename\n" +
        "    enabled\n" +
        "    maxTripAdditionaMinutesPeriodCount\n" +
        "    tripAdditionalMinutesPeriod\n" +
        "    timeToRequestAdditionalMinutes\n" +
        "  }\n" +
        "}\n" +
        "fragment productFieldsPM on Product {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "  descriptionText\n" +
        "  price\n" +
        "  validFrom\n" +
        "  validTo\n" +
        "  durationMethod\n" +
        "  durationMins\n" +
        "  purchasable\n" +
        "  renewOptMethod\n" +
        "  connectionPriceMatrixes {\n" +
        "    __typename\n" +
        "    priceMatrix {\n" +
        "      __typename\n" +
        "      matrix {\n" +
        "        __typename\n" +
        "        type\n" +
        "        price\n" +
        "        quantity\n" +
        "        minutes\n" +
        "      }\n" +
        "      lastStepInfinite\n" +
        "    }\n" +
        "    vehicleCategory\n" +
        "  }\n" +
        "  partners {\n" +
        "    __typename\n" +
        "    ...partnerFields\n" +
        "  }\n" +
        "}\n" +
        "fragment partnerFields on Partner {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "}\n" +
        "fragment tripOrderFields on Order {\n" +
        "  __typename\n" +
        "  token\n" +
        "  amount\n" +
        "  currency\n" +
        "  ...orderLinesFields\n" +
        "}\n" +
        "fragment orderLinesFields on Order {\n" +
        "  __typename\n" +
        "  orderLines {\n" +
        "    __typename\n" +
        "    totalAmount\n" +
        "    orderLineTitle\n" +
        "  }\n" +
        "}"
    )

    /**
     * The name NewTrip matches the operation name declared in the query text.
     */
    val OPERATION_NAME: o = object : o {
      override fun name(): String = "NewTrip"
    }

    /**
     * operationId() returns this fixed string when the request body is composed.
     */
    const val DOCUMENT_ID: String =
        "04b102a5447e02704ca5ea0a1551ba75194282fa331fb047cdce5b66a4dfc7af"
  }
}
