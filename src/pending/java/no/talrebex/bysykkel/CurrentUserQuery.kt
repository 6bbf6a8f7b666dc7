package no.talrebex.bysykkel

import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.p
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import j.i_2
import no.talrebex.bysykkel.fragments.TripFields
import no.talrebex.bysykkel.fragments.UserFields

class CurrentUserQuery : p<CurrentUserQuery.Data, CurrentUserQuery.Data, n.c_2> {
  override fun a(): o = operation

  /**
   * This hash identifies the query when queries are persisted and the document is not sent; it
   * must change whenever the query document text changes, or the server may resolve a different
   * query.
   */
  override fun c(): String =
      "28e94228b496d10b73bb07bcfb7dabbc311505ced5679586390c9676234fcb37"

  override fun e(): String = queryDocument

  /**
   * The parsed data is returned unchanged; Data is used as both the parsed and the wrapped type.
   */
  override fun f(data: Data?): Data? = data

  override fun d(): m<Data> = QueryResponseParser()

  /**
   * Both flags are passed through unchanged, so the caller decides whether to send the hash, the
   * full document, or both.
   */
  override fun b(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): i_2 = h_2.a(
      this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * Variables are the fixed empty set because the query takes no arguments.
   */
  override fun g(): n.c_2 = n.b_4

  data class CurrentTrip(
    val __typename: String,
    val fragments: Fragments
  ) {
    data class Fragments(
      val tripFields: TripFields
    ) {
      fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
        override fun a(writer: e.a.a.h.v.p) {
          writer.g(tripFields.toMarshaller())
        }
      }

      companion object {
        private val fields = arrayOf<r>(
          r.a.e("__typename", "__typename", null)
        )

        operator fun invoke(reader: e.a.a.h.v.o): Fragments {
          // The fragment is read through the same "__typename" entry as the outer object, so it
          // sees this object's fields rather than a nested one; the non-null assertion means a
          // response missing the trip fragment throws here.
          val tripFields = reader.b<TripFields>(fields[0]) { TripFields(it) }!!
          return Fragments(
            tripFields = tripFields
          )
        }
      }
    }

    fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: e.a.a.h.v.p) {
        // The typename must be written before the fragment so the output keeps the same field
        // order the parser reads in.
        writer.f(fields[0], __typename)
        fragments.marshaller().a(writer)
      }
    }

    companion object {
      // The second entry belongs to the tripFields fragment spread
      private val fields = arrayOf<r>(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.i("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): CurrentTrip {
        // The "__typename" value is required; a missing one fails the non-null assertion.
        val __typename = reader.f(fields[0])!!
        // The fragment reads from the same reader because tripFields applies to the trip object
        // itself.
        val fragments = Fragments(reader)
        return CurrentTrip(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

  data class CurrentUser(
    val __typename: String,
    val currentTrip: CurrentTrip?,
    val fragments: Fragments
  ) {
    data class Fragments(
      val userFields: UserFields
    ) {
      fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
        override fun a(writer: e.a.a.h.v.p) {
          writer.g(userFields.marshaller())
        }
      }

      companion object {
        private val fields = arrayOf<r>(
          r.a.e("__typename", "__typename", null)
        )

        operator fun invoke(reader: e.a.a.h.v.o): Fragments {
          // Like the trip fragment, the user fragment is required; a missing one fails the
          // non-null assertion.
          val userFields = reader.b<UserFields>(fields[0]) { UserFields(it) }!!
          return Fragments(
            userFields = userFields
          )
        }
      }
    }

    fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: e.a.a.h.v.p) {
        writer.f(fields[0], __typename)
        // A null currentTrip is written as null through the nullable field entry, so the
        // marshalled shape matches what the parser accepts.
        writer.c(fields[1], currentTrip?.marshaller())
        // The fragment is written last into the same writer, so its fields merge into this object
        // instead of forming a nested one.
        fragments.marshaller().a(writer)
      }
    }

    companion object {
      // The last entry belongs to the userFields fragment spread
      private val fields = arrayOf<r>(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.h("currentTrip", "currentTrip", null, true, null),
        r.a.i("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): CurrentUser {
        // Reads run in the order of the fields array: typename first, then the nullable
        // currentTrip, then the fragment that spans the same object.
        val __typename = reader.f(fields[0])!!
        // currentTrip is declared nullable, so a null in the response yields a null CurrentTrip
        // instead of throwing.
        val currentTrip = reader.d<CurrentTrip>(fields[1]) {
          CurrentTrip(it)
        }
        // Fragments reads from this same reader, not a child one, because the userFields spread
        // sits on the User object itself.
        val fragments = Fragments(reader)
        return CurrentUser(
          __typename = __typename,
          currentTrip = currentTrip,
          fragments = fragments
        )
      }
    }
  }

  data class Data(
    val currentUser: CurrentUser?
  ) : n.b_2 {
    override fun a(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: e.a.a.h.v.p) {
        // The field is written as null when there is no current user, matching the nullable read
        // in the parser.
        writer.c(fields[0], currentUser?.marshaller())
      }
    }

    companion object {
      private val fields = arrayOf<r>(
        r.a.h("currentUser", "currentUser", null, true, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): Data {
        // currentUser is nullable, so a response with no signed-in user parses into Data with a
        // null currentUser rather than failing.
        val currentUser = reader.d<CurrentUser>(fields[0]) {
          CurrentUser(it)
        }
        return Data(
          currentUser = currentUser
        )
      }
    }
  }

  companion object {
    // Minified GraphQL document sent with the request
    private val queryDocument: String = k_2.a(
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

    private val operation: o = object : o {
      // This name must match the operation name in the query document.
      override fun a(): String = "CurrentUser"
    }

    class QueryResponseParser : m<Data> {
      /**
       * Parsing starts at the root Data object; every nested object is built from the reader
       * passed down through the companion invoke functions.
       */
      override fun a(responseReader: e.a.a.h.v.o): Data = Data(responseReader)
    }
  }
}
