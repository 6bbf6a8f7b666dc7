/*
 * Describes a GraphQL query that takes no variables and fetches the signed-in user, their optional
 * current trip, and the fields of the userFields and tripFields fragments. A request starts with
 * the operation's name, identifier and minified document, and composeRequestBody turns these into
 * the request body. The response comes back through QueryResponseParser. It builds Data, which
 * builds CurrentUser, which builds CurrentTrip, each through a companion invoke(reader). Every
 * class also has a marshaller that writes its fields back in the same order its reader consumed
 * them. Fragment contents are parsed and written by TripFields and UserFields.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import okio.ByteString
import no.talrebex.bysykkel.fragments.TripFields
import no.talrebex.bysykkel.fragments.UserFields
import com.apollographql.apollo.api.internal.ResponseFieldMapper as m
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField as r
import com.apollographql.apollo.api.ScalarTypeAdapters as t

/**
 * Data serves as both the parsed type and the wrapped type, so no conversion happens between
 * parsing and what callers receive.
 */
class CurrentUserQuery : GraphQLQuery<CurrentUserQuery.Data, CurrentUserQuery.Data, Operation.Variables> {
  override fun name(): OperationName = operation

  /**
   * Constant identifier returned unchanged on every call; with no variables, it is the same for
   * every instance of this query.
   */
  override fun operationId(): String =
      "28e94228b496d10b73bb07bcfb7dabbc311505ced5679586390c9676234fcb37"

  /**
   * Returns the shared companion string, so the document is minified once for all instances, not
   * per request.
   */
  override fun queryDocument(): String = queryDocument

  /**
   * Identity wrap: parsed Data reaches callers as-is, and a null response stays null.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * A new parser is built per call, but it holds no state, so sharing one would behave the same.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = QueryResponseParser()

  /**
   * Passes this operation and both flags straight to the library composer, which decides whether
   * the document text goes into the body.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): ByteString = OperationRequestBodyComposer.compose(
      this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * The query declares no variables, so the shared empty instance is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Holds the trip's __typename next to the tripFields fragment data.
   */
  data class CurrentTrip(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val tripFields: TripFields
    ) {
      /**
       * Writes only the fragment; __typename is written by the enclosing CurrentTrip marshaller
       * before this runs.
       */
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(tripFields.toMarshaller())
        }
      }

      companion object {
        /**
         * A single fragment entry keyed on __typename tells the reader where the tripFields
         * fragment applies.
         */
        private val fields = arrayOf<r>(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // If the reader yields null for the fragment, !! throws NullPointerException, so a trip
          // can't be built without its fragment data.
          val tripFields = reader.readFragment<TripFields>(fields[0]) { TripFields(it) }!!
          return Fragments(
            tripFields = tripFields
          )
        }
      }
    }

    /**
     * Write order matches invoke's read order: __typename first, then the fragment.
     */
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(fields[0], __typename)
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      // The second entry belongs to the tripFields fragment spread
      private val fields = arrayOf<r>(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * __typename is required (optional flag false) and !! throws if it is missing. Fragments
       * then reads from the same reader, so the fragment sees the same trip object.
       */
      operator fun invoke(reader: ResponseReader): CurrentTrip {
        val __typename = reader.readString(fields[0])!!
        val fragments = Fragments(reader)
        return CurrentTrip(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

  /**
   * currentTrip is nullable, matching the optional flag on its field entry below.
   */
  data class CurrentUser(
    val __typename: String,
    val currentTrip: CurrentTrip?,
    val fragments: Fragments
  ) {
    data class Fragments(
      val userFields: UserFields
    ) {
      /**
       * Writes only the userFields fragment; the enclosing CurrentUser marshaller writes the other
       * fields first.
       */
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(userFields.marshaller())
        }
      }

      companion object {
        private val fields = arrayOf<r>(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // As for trips: a null fragment result makes !! throw instead of producing a user
          // without userFields.
          val userFields = reader.readFragment<UserFields>(fields[0]) { UserFields(it) }!!
          return Fragments(
            userFields = userFields
          )
        }
      }
    }

    /**
     * Mirrors invoke's order. A null currentTrip makes currentTrip?.marshaller() null, so the
     * field is written as null, not skipped.
     */
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(fields[0], __typename)
        writer.writeObject(fields[1], currentTrip?.marshaller())
        fragments.marshaller().marshal(writer)
      }
    }

    companion object {
      // The last entry belongs to the userFields fragment spread
      private val fields = arrayOf<r>(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("currentTrip", "currentTrip", null, true, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename, then currentTrip, then the fragment, in the order the marshaller writes
       * them.
       */
      operator fun invoke(reader: ResponseReader): CurrentUser {
        val __typename = reader.readString(fields[0])!!
        // A null currentTrip in the response passes through as null, and the lambda builds
        // CurrentTrip only from a present object.
        val currentTrip = reader.readObject<CurrentTrip>(fields[1]) {
          CurrentTrip(it)
        }
        val fragments = Fragments(reader)
        return CurrentUser(
          __typename = __typename,
          currentTrip = currentTrip,
          fragments = fragments
        )
      }
    }
  }

  /**
   * Root of the parsed response and the only type the parser returns.
   */
  data class Data(
    val currentUser: CurrentUser?
  ) : Operation.Data {
    /**
     * With currentUser null, the safe call passes null and the field is written as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeObject(fields[0], currentUser?.marshaller())
      }
    }

    companion object {
      /**
       * The optional flag is true, so a null currentUser is accepted, not treated as an error.
       */
      private val fields = arrayOf<r>(
        ResponseField.forObject("currentUser", "currentUser", null, true, null)
      )

      /**
       * Entry point called by QueryResponseParser; building CurrentUser here cascades down to
       * CurrentTrip and the fragments.
       */
      operator fun invoke(reader: ResponseReader): Data {
        val currentUser = reader.readObject<CurrentUser>(fields[0]) {
          CurrentUser(it)
        }
        return Data(
          currentUser = currentUser
        )
      }
    }
  }

  /**
   * Shared state for every instance: the minified document, the operation name and the parser
   * type.
   */
  companion object {
    // Minified GraphQL document sent with the request
    private val queryDocument: String = QueryDocumentMinifier.minify(
      "query CurrentUser {\n" +
      "  currentUser {\n" +
      "    __typename\n" +
      "    ...userFields\n" +
      "    currentTrip {\n" +
      "      __typename\n" +
      "      ...tripFields\n" +
      "    }\n" +
      "  }\n" +
      "}\n" +
      "fragment userFields on User {\n" +
      "  __typename\n" +
      "  id\n" +
      "  name\n" +
      "  email\n" +
      "  gender\n" +
      "  birthYear\n" +
      "  phoneNumber\n" +
      "  email\n" +
      "  postalCode\n" +
      "  superpowers\n" +
      "  agreedToTerms\n" +
      "  requiresAddingPaymentCard\n" +
      "  enabledExtendedRentalTrips\n" +
      "  penaltyStatus\n" +
      "  remainingGiveaways {\n" +
      "    __typename\n" +
      "    id\n" +
      "  }\n" +
      "  isObosMember\n" +
      "  currentSubscription {\n" +
      "    __typename\n" +
      "    ...subscriptionFields\n" +
      "  }\n" +
      "  paymentMethod {\n" +
      "    __typename\n" +
      "    ... on Card {\n" +
      "      displayBrand\n" +
      "      last4\n" +
      "      expiresAt\n" +
      "      expired\n" +
      "      removable\n" +
      "    }\n" +
      "  }\n" +
      "  agreedToReceiveEmail\n" +
      "  agreedToReceiveExternalPromotions\n" +
      "  agreedToSendDataToThirdParties\n" +
      "  ...productRenewalFields\n" +
      "  partnerAccounts {\n" +
      "    __typename\n" +
      "    ... on MilanATMCard {\n" +
      "      partnerId\n" +
      "      identificationNumber\n" +
      "      serialNumber\n" +
      "      isValid\n" +
      "      UUID\n" +
      "    }\n" +
      "  }\n" +
      "  hasUnpaidOrders\n" +
      "  hasUnpaidInvoices\n" +
      "  enabledPushNotifications\n" +
      "}\n" +
      "fragment productRenewalFields on User {\n" +
      "  __typename\n" +
      "  productRenewals {\n" +
      "    __typename\n" +
      "    ... on ProductRenewalPending {\n" +
      "      product {\n" +
      "        __typename\n" +
      "        ...productFields\n" +
      "      }\n" +
      "    }\n" +
      "    ... on ProductRenewalScheduled {\n" +
      "      product {\n" +
      "        __typename\n" +
      "        ...productFields\n" +
      "      }\n" +
      "      scheduledAt\n" +
      "    }\n" +
      "    ... on ProductRenewalFailed {\n" +
      "      product {\n" +
      "        __typename\n" +
      "        ...productFields\n" +
      "      }\n" +
      "    }\n" +
      "  }\n" +
      "}\n" +
      "fragment subscriptionFields on ProductSubscription {\n" +
      "  __typename\n" +
      "  id\n" +
      "  systemId\n" +
      "  state\n" +
      "  validFrom\n" +
      "  validTo\n" +
      "  product {\n" +
      "    __typename\n" +
      "    ...productFieldsPM\n" +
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
      "fragment productFields on Product {\n" +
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
      "  partners {\n" +
      "    __typename\n" +
      "    ...partnerFields\n" +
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
      "}")

    /**
     * The name must match the operation name in the document above ("query CurrentUser").
     */
    private val operation: o = object : o {
      override fun name(): String = "CurrentUser"
    }

    /**
     * Stateless mapper: each map call builds a fresh Data from the given reader and keeps nothing
     * between calls.
     */
    class QueryResponseParser : m<Data> {
      override fun map(responseReader: ResponseReader): Data = Data(responseReader)
    }
  }
}
