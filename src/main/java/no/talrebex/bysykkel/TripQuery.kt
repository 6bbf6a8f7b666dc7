/*
 * Fetches one trip by system id and trip id as a GraphQL query and maps the response into nested
 * data classes. The two constructor values feed both the variables map and VariablesMarshaller
 * under the names the query text uses. ResponseMapper calls Data.read, which reads the nullable
 * trip; Trip.read takes __typename, then Fragments.read hands the same reader to TripFields. Each
 * marshaller writes fields back in that same order.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.fragments.TripFields
import okio.ByteString

data class TripQuery(
  val systemId: String,
  val id: String
) : GraphQLQuery<TripQuery.Data, TripQuery.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Identity, because Data is declared as both the response type and the wrapped type, so there is
   * nothing to unwrap.
   */
  override fun wrapData(data: TripQuery.Data?): TripQuery.Data? = data

  override fun name(): OperationName = OPERATION_NAME

  override fun variables(): Operation.Variables = variables

  /**
   * A fresh mapper per call; it keeps no state and only forwards to Data.read.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<TripQuery.Data> = ResponseMapper()

  /**
   * Passes this operation and both flags unchanged to Apollo's composer, which uses them to choose
   * whether the query text and operation id go into the body.
   */
  override fun composeRequestBody(
    autoPersist: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersist, withQueryDocument, scalarTypeAdapters)

  /**
   * Kept out of Java serialization and, being outside the constructor, out of equals and hashCode;
   * valueMap reads systemId and id afresh on every call.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      put("systemId", systemId)
      put("id", id)
    }

    // Passes the enclosing query, so the marshaller writes the same two properties that valueMap
    // reports.
    override fun marshaller(): InputFieldMarshaller = VariablesMarshaller(this@TripQuery)
  }

  data class Data(
    val trip: Trip?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(FIELDS[0], trip?.marshaller())
    }

    companion object Mapper {
      /**
       * Each argument of trip is a Variable reference resolved by name against the query's
       * variables; the true marks the field optional, which is why Data.trip is nullable.
       */
      val FIELDS = arrayOf(ResponseField.forObject("trip", "trip", mapOf<String, Any?>(
          "systemId" to mapOf<String, Any?>(
            "kind" to "Variable",
            "variableName" to "systemId"),
          "id" to mapOf<String, Any?>(
            "kind" to "Variable",
            "variableName" to "id")), true, null)
          )
      fun read(reader: ResponseReader): Data {
        // Yields null when the response has no trip; otherwise the nested reader is parsed by
        // Trip.read.
        val trip = reader.readObject(FIELDS[0]) { Trip.read(it) }
        return Data(trip = trip)
      }
    }
  }

  data class Trip(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * Writes __typename first, then the fragment fields into the same writer, mirroring the order
     * Trip.read consumes them.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(FIELDS[0], __typename)
      fragments.marshaller().marshal(it)
    }

    companion object Mapper {
      val FIELDS = arrayOf(ResponseField.forString("__typename", "__typename", null, false,
          null),ResponseField.forString("__typename", "__typename", null, false, null))
      fun read(reader: ResponseReader): Trip {
        // __typename is non-optional, so a missing value fails here with a NullPointerException
        // instead of producing a Trip.
        val __typename = reader.readString(FIELDS[0])!!
        // Reads from the same reader, not a nested one, because tripFields is spread directly into
        // the trip selection.
        val fragments = Fragments.Mapper.read(reader)
        return Trip(__typename = __typename, fragments = fragments)
      }
    }
  }

  data class Fragments(
    val tripFields: TripFields
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeFragment(tripFields.toMarshaller())
    }

    companion object Mapper {
      val FIELDS = arrayOf(ResponseField.forFragment("__typename", "__typename", null)
          )
      fun read(reader: ResponseReader): Fragments {
        // A null fragment result throws here, so every Fragments holds a TripFields.
        val tripFields = reader.readFragment(FIELDS[0]) { TripFields.invoke(it) }!!
        return Fragments(tripFields = tripFields)
      }
    }
  }

  companion object {
    const val OPERATION_ID: String = "75393bc14c9e6c6bf8933f06b52a2ce9d692e252489f5467dc1c3619d4df2467"

    /**
     * Minified once when the companion is initialized; it carries every fragment the query
     * spreads, directly or nested, since GraphQL rejects a spread of an undefined fragment.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query Trip(\$systemId: ID!, \$id: ID!) {\n  trip(systemId: \$systemId, id: \$id) {\n    __typename\n    ...tripFields\n  }\n}\nfragment tripFields on Trip {\n  __typename\n  id\n  startedAt\n  startDock {\n    __typename\n    number\n    type\n    dockGroup {\n      __typename\n      id\n    }\n  }\n  vehicle {\n    __typename\n    ...vehicleFields\n  }\n  subscription {\n    __typename\n    product {\n      __typename\n      ...productFieldsPM\n    }\n  }\n  freePeriodMins\n  endedAt\n  endDock {\n    __typename\n    dockGroup {\n      __typename\n      id\n    }\n  }\n  paymentDocument {\n    __typename\n    ... on Order {\n      ...tripOrderFields\n    }\n    ... on InvoiceTrip {\n      token\n      status\n    }\n  }\n  userVehicleState\n  duration\n  rentalDetails {\n    __typename\n    ...rentalDetailsFields\n  }\n}\nfragment vehicleFields on Vehicle {\n  __typename\n  id\n  name\n  number\n  batteryCharge\n  category\n}\nfragment rentalDetailsFields on RentalDetails {\n  __typename\n  totalCostIncurred\n  duration\n  tripAdditionalMinutesPeriodCount\n  tripAdditionalMinutesSettings {\n    __typename\n    enabled\n    maxTripAdditionaMinutesPeriodCount\n    tripAdditionalMinutesPeriod\n    timeToRequestAdditionalMinutes\n  }\n}\nfragment productFieldsPM on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  connectionPriceMatrixes {\n    __typename\n    priceMatrix {\n      __typename\n      matrix {\n        __typename\n        type\n        price\n        quantity\n        minutes\n      }\n      lastStepInfinite\n    }\n    vehicleCategory\n  }\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}\nfragment tripOrderFields on Order {\n  __typename\n  token\n  amount\n  currency\n  ...orderLinesFields\n}\nfragment orderLinesFields on Order {\n  __typename\n  orderLines {\n    __typename\n    totalAmount\n    orderLineTitle\n  }\n}")

    /**
     * Matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "Trip"
    }
  }
}
