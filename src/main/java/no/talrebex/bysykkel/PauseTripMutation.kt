/*
 * Builds the GraphQL PauseTrip mutation, which pauses a trip by ID and can also send a location.
 * It parses the server's reply into typed objects. On the request side, the variables object feeds
 * tripID and location both to the marshaller and to valueMap, and OperationRequestBodyComposer
 * turns them into the request body. On the response side, DataMapper calls PauseTripData, then
 * PauseTrip, then Fragments, and finally TripFields. The marshallers walk that same tree to write
 * it back out. The minified document and the operation name live in the companion and are shared
 * by every instance.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import no.talrebex.bysykkel.fragments.TripFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.LocationInput
import java.io.IOException
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName as o

data class PauseTripMutation(val tripID: String, val location : Input<LocationInput>) : GraphQLMutation<PauseTripMutation.PauseTripData, PauseTripMutation.PauseTripData, Operation.Variables> {
  companion object {
    /**
     * The document is minified once, when the companion is initialised. The fields it requests
     * through the tripFields fragment must cover whatever TripFields reads, because the reply only
     * holds the fields asked for here.
     */
    private val OPERATION_DOCUMENT: String = QueryDocumentMinifier.minify("mutation PauseTrip(\$tripID: ID!, \$location: Location) {\n  pauseTrip(id: \$tripID, location: \$location) {\n    __typename\n    ...tripFields\n  }\n}\nfragment tripFields on Trip {\n  __typename\n  id\n  startedAt\n  startDock {\n    __typename\n    number\n    type\n    dockGroup {\n      __typename\n      id\n    }\n  }\n  vehicle {\n    __typename\n    ...vehicleFields\n  }\n  subscription {\n    __typename\n    product {\n      __typename\n      ...productFieldsPM\n    }\n  }\n  freePeriodMins\n  endedAt\n  endDock {\n    __typename\n    dockGroup {\n      __typename\n      id\n    }\n  }\n  paymentDocument {\n    __typename\n    ... on Order {\n      ...tripOrderFields\n    }\n    ... on InvoiceTrip {\n      token\n      status\n    }\n  }\n  userVehicleState\n  duration\n  rentalDetails {\n    __typename\n    ...rentalDetailsFields\n  }\n}\nfragment vehicleFields on Vehicle {\n  __typename\n  id\n  name\n  number\n  batteryCharge\n  category\n}\nfragment rentalDetailsFields on RentalDetails {\n  __typename\n  totalCostIncurred\n  duration\n  tripAdditionalMinutesPeriodCount\n  tripAdditionalMinutesSettings {\n    __typename\n    enabled\n    maxTripAdditionaMinutesPeriodCount\n    tripAdditionalMinutesPeriod\n    timeToRequestAdditionalMinutes\n  }\n}\nfragment productFieldsPM on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  connectionPriceMatrixes {\n    __typename\n    priceMatrix {\n      __typename\n      matrix {\n        __typename\n        type\n        price\n        quantity\n        minutes\n      }\n      lastStepInfinite\n    }\n    vehicleCategory\n  }\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}\nfragment tripOrderFields on Order {\n  __typename\n  token\n  amount\n  currency\n  ...orderLinesFields\n}\nfragment orderLinesFields on Order {\n  __typename\n  orderLines {\n    __typename\n    totalAmount\n    orderLineTitle\n  }\n}")
    /**
     * The name "PauseTrip" matches the mutation name declared in the document text.
     */
    private val OPERATION_NAME: o = object : o {
      override fun name(): String {
        return "PauseTrip"
      }
    }
  }

  override fun name(): OperationName = OPERATION_NAME

  override fun operationId(): String = "5e4e5d73f13c4400e11515524f9e0c2fd3dbc8ca99018adb2569d052fdf30be6"

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller {
      return object : f_2 {
        @Throws(IOException::class)
        override fun marshal(writer: InputFieldWriter) {
          // tripID is written as the ID custom scalar, so the scalar type adapters decide how it
          // is encoded.
          writer.writeCustom("tripID", CustomScalarType.ID, tripID)
          // The location is only written when it was explicitly set
          if (location.defined) {
            // The cast is to a nullable type, so a location that is defined but null passes a null
            // marshaller. That sends location as null, which is different from leaving the field
            // out.
            writer.writeObject("location", (location.value as LocationInput?)?.marshaller())
          }
        }
      }
    }

    // This map mirrors the marshaller above. With Input.absent() it holds one entry, tripID. With
    // Input.fromNullable(null) it holds two entries, and location maps to null.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["tripID"] = tripID
      if (location.defined) result["location"] = location.value
      return result
    }
  }

  override fun variables(): Operation.Variables = variables

  /**
   * Both flags and the adapters are passed through unchanged; this operation adds no handling of
   * its own.
   */
  override fun composeRequestBody(withNulls: Boolean, withDefaults: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
    OperationRequestBodyComposer.compose(this, withNulls, withDefaults, scalarTypeAdapters)

  override fun queryDocument(): String = OPERATION_DOCUMENT

  /**
   * The parsed data is returned as is, so the operation's data type and its wrapped type are the
   * same class.
   */
  override fun wrapData(response: PauseTripData?): PauseTripData? = response

  override fun responseFieldMapper(): ResponseFieldMapper<PauseTripData> = DataMapper()

  /**
   * This is the root of the reply. It holds exactly one non-null pauseTrip object.
   */
  data class PauseTripData(val pauseTrip: PauseTrip) : Operation.Data {

    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeObject(RESPONSE_FIELDS[0], pauseTrip.marshaller())
      }
    }

    override fun toString(): String = "Data(pauseTrip=$pauseTrip)"

    companion object Companion {
      /**
       * The argument map links the pauseTrip field's id argument to the tripID variable and its
       * location argument to the location variable, by name. The false flag marks the field as
       * non-nullable.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("pauseTrip", "pauseTrip", mapOf("id" to mapOf(
          "kind" to "Variable",
          "variableName" to "tripID"
      ),
          "location" to mapOf(
              "kind" to "Variable",
              "variableName" to "location"
          )), false, null))

      operator fun invoke(reader: ResponseReader): PauseTripData {
        // The non-null assertion throws if pauseTrip is missing or null in the reply.
        val pauseTripData = reader.readObject(RESPONSE_FIELDS[0], { PauseTrip.Companion.invoke(it) })!!
        return PauseTripData(pauseTripData)
      }
    }
  }

  /**
   * Holds the __typename of the pauseTrip object together with the fragment data read from that
   * same object.
   */
  data class PauseTrip(val __typename: String, val fragments: Fragments) {

    companion object Companion {
      private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null))

      operator fun invoke(reader: ResponseReader): PauseTrip {
        // Fragments is given the same reader rather than a nested one, because the fragment's
        // fields sit beside __typename in the pauseTrip object.
        return PauseTrip(reader.readString(FIELDS[0])!!, reader.run { Fragments.invoke(reader) })
      }
    }

    /**
     * Writes __typename first, then lets the fragment write its own fields into the same object.
     */
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    data class Fragments(val tripFields: TripFields) {

      companion object Companion {
        /**
         * The fragment entry is keyed on __typename, and readFragment uses it to let TripFields
         * read the current object.
         */
        private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

        operator fun invoke(reader: ResponseReader): Fragments {
          // The non-null assertion throws if the fragment read returns null.
          return Fragments(reader.readFragment(FIELDS[0], { TripFields.Companion.invoke(it) })!!)
        }
      }

      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          // TripFields writes into the current writer, so its fields end up beside __typename
          // rather than in a nested object.
          writer.writeFragment(tripFields.toMarshaller())
        }
      }
    }
  }

  class DataMapper : ResponseFieldMapper<PauseTripData> {
    /**
     * Apollo calls this to turn a response reader into PauseTripData; it only delegates to the
     * companion's invoke.
     */
    override fun map(responseReader: ResponseReader): PauseTripData {
      return PauseTripData.Companion.invoke(responseReader)
    }
  }
}
