package no.talrebex.bysykkel

import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import e.a.a.h.v.n
import e.a.a.h.v.o
import e.a.a.h.v.p
import j.i_2
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.PartnerName
import no.talrebex.bysykkel.type.ServiceType
import no.talrebex.bysykkel.fragments.PartnerFields

data class SystemQuery(
  val systemId: String
) : e.a.a.h.p<SystemQuery.Data, SystemQuery.Data, e.a.a.h.n.c_2> {
  /**
   * Marked transient so the anonymous variables object is not serialized with the data class; it
   * is rebuilt from `systemId` on construction.
   */
  @Transient
  private val variables: e.a.a.h.n.c_2 = object : e.a.a.h.n.c_2() {
    override fun b(): f_2 = object : f_2 {
      override fun a(writer: g_2) {
        // Written with the ID custom scalar to match `$systemId: ID!` in the query.
        writer.d("systemId", CustomScalarType.ID, systemId)
      }
    }

    // Returns a fresh map on each call, so callers cannot change the stored variables through it.
    override fun c(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["systemId"] = systemId
      return result
    }
  }

  override fun a(): e.a.a.h.o = OPERATION_NAME

  override fun c(): String = OPERATION_ID

  /**
   * Delegates request body assembly to `h_2.a`. The flags pass through unchanged.
   */
  override fun b(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): i_2 = h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun d(): m<Data> = object : m<Data> {
    override fun a(responseReader: o): Data = SystemQuery.Data(responseReader)
  }

  override fun e(): String = QUERY_DOCUMENT

  /**
   * Returns the parsed data unchanged.
   */
  override fun f(data: Data?): Data? = data

  override fun g(): e.a.a.h.n.c_2 = variables

  data class ParsedContactNumber(
    val __typename: String,
    val formattedNumber: String
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@ParsedContactNumber.__typename)
          writer.f(RESPONSE_FIELDS[1], this@ParsedContactNumber.formattedNumber)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.i("formattedNumber", "formattedNumber", null, false, null)
      )

      /**
       * Both fields are required, and a null for either throws at `!!`.
       */
      operator fun invoke(reader: o): ParsedContactNumber {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        val formattedNumber = reader.f(RESPONSE_FIELDS[1])!!
        return ParsedContactNumber(__typename, formattedNumber)
      }
    }
  }

  /**
   * A graphql type representing a KVP coordinate object.
   */
  data class Coord(
    val __typename: String,
    /**
     * The latitude coordinate.
     */
    val lat: Double?,
    /**
     * The longitude coordinate.
     */
    val lng: Double?
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@Coord.__typename)
          writer.h(RESPONSE_FIELDS[1], this@Coord.lat)
          writer.h(RESPONSE_FIELDS[2], this@Coord.lng)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.c("lat", "lat", null, true, null),
        r.a.c("lng", "lng", null, true, null)
      )

      /**
       * Latitude and longitude may each be missing independently; no check ties the two together.
       */
      operator fun invoke(reader: o): Coord {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        val lat = reader.k(RESPONSE_FIELDS[1])
        val lng = reader.k(RESPONSE_FIELDS[2])
        return Coord(__typename, lat, lng)
      }
    }
  }

  /**
   * The default `__typename` lets callers build the variant without a reader; parsing always
   * replaces it with the value actually received.
   */
  data class AsPaymentProviderPayex(
    val __typename: String = "PaymentProviderPayex"
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@AsPaymentProviderPayex.__typename)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: o): AsPaymentProviderPayex {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        return AsPaymentProviderPayex(__typename)
      }
    }
  }

  data class AsPaymentProviderStripe(
    val __typename: String = "PaymentProviderStripe"
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@AsPaymentProviderStripe.__typename)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: o): AsPaymentProviderStripe {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        return AsPaymentProviderStripe(__typename)
      }
    }
  }

  /**
   * Mirrors PaymentProviders implementation definition object.
   */
  data class PaymentProvider(
    val __typename: String,
    val asPaymentProviderPayex: SystemQuery.AsPaymentProviderPayex?,
    val asPaymentProviderStripe: SystemQuery.AsPaymentProviderStripe?
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@PaymentProvider.__typename)
          // A null variant passes a null marshaller, so only the present subtype contributes
          // fields.
          writer.g(this@PaymentProvider.asPaymentProviderPayex?.marshaller)
          writer.g(this@PaymentProvider.asPaymentProviderStripe?.marshaller)
        }
      }

    companion object {
      /**
       * Entries 1 and 2 reuse the name `__typename` but each carries a type condition, one per
       * concrete provider. That lets one reader yield at most the matching variant and null for
       * the other.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.e("__typename", "__typename",
            listOf(r.c_2.a.a(arrayOf("PaymentProviderPayex")))),
        r.a.e("__typename", "__typename",
            listOf(r.c_2.a.a(arrayOf("PaymentProviderStripe"))))
      )

      /**
       * With a provider of another type, both variant fields stay null and only `__typename` is
       * set.
       */
      operator fun invoke(reader: o): PaymentProvider {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        val asPaymentProviderPayex = reader.b(RESPONSE_FIELDS[1]) { reader ->
          AsPaymentProviderPayex(reader)
        }

        val asPaymentProviderStripe = reader.b(RESPONSE_FIELDS[2]) { reader ->
          AsPaymentProviderStripe(reader)
        }

        return PaymentProvider(__typename, asPaymentProviderPayex, asPaymentProviderStripe)
      }
    }
  }

  /**
   * A graphql type representing an startDate/endDate interval object.
   */
  data class WorkingHours(
    val __typename: String,
    /**
     * The start date of the interval as ISO 8601 datetime.
     */
    val startDate: Date?,
    /**
     * The end date of the interval as ISO 8601 datetime.
     */
    val endDate: Date?
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@WorkingHours.__typename)
          // Dates go through the custom-scalar path with `CustomScalarType.ISODATETIME`, so the
          // registered adapter decides the text format on both write and read.
          writer.b(RESPONSE_FIELDS[1] as r.d_2, this@WorkingHours.startDate)
          writer.b(RESPONSE_FIELDS[2] as r.d_2, this@WorkingHours.endDate)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.b("startDate", "startDate", null, true,
            CustomScalarType.ISODATETIME, null),
        r.a.b("endDate", "endDate", null, true,
            CustomScalarType.ISODATETIME, null)
      )

      operator fun invoke(reader: o): WorkingHours {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        // Both dates are nullable, so an interval can be open at either end.
        val startDate = reader.c<Date>(RESPONSE_FIELDS[1] as r.d_2)
        val endDate = reader.c<Date>(RESPONSE_FIELDS[2] as r.d_2)
        return WorkingHours(__typename, startDate, endDate)
      }
    }
  }

  data class Partner(
    val __typename: String,
    val fragments: Partner.Fragments
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@Partner.__typename)
          // Fragment fields are written into the same writer as `__typename`, so they land on one
          // object rather than a nested one.
          fragments.marshaller.a(writer)
        }
      }

    companion object {
      /**
       * Field 1 duplicates field 0. Only index 0 is read in this class; the fragment data is read
       * through Fragments from the same reader.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.i("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: o): Partner {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        val fragments = Partner.Fragments(reader)
        return Partner(__typename, fragments)
      }
    }

    data class Fragments(
      val partnerFields: PartnerFields
    ) {
      val marshaller: n
        get() = object : n {
          override fun a(writer: p) {
            writer.g(partnerFields.marshaller)
          }
        }

      companion object {
        private val RESPONSE_FIELDS: Array<r> = arrayOf(
          r.a.e("__typename", "__typename",
              null)
        )

        operator fun invoke(reader: o): Fragments {
          // The `!!` makes the fragment mandatory: every Partner must carry the partnerFields
          // selection or parsing throws.
          val partnerFields = reader.b(RESPONSE_FIELDS[0]) { reader ->
            PartnerFields.fromReader(reader)
          }!!

          return Fragments(partnerFields)
        }
      }
    }
  }

  /**
   * A graphql type representing system configurations from system service.
   */
  data class Configuration(
    val __typename: String,
    /**
     * If system should include showAgreedToSendDataToThirdPartiesCheckbox.
     */
    val showAgreedToSendDataToThirdPartiesCheckbox: Boolean?
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@Configuration.__typename)
          writer.e(RESPONSE_FIELDS[1], this@Configuration.showAgreedToSendDataToThirdPartiesCheckbox)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.a("showAgreedToSendDataToThirdPartiesCheckbox",
            "showAgreedToSendDataToThirdPartiesCheckbox", null, true, null)
      )

      operator fun invoke(reader: o): Configuration {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        val showAgreedToSendDataToThirdPartiesCheckbox = reader.j(RESPONSE_FIELDS[1])
        return Configuration(__typename, showAgreedToSendDataToThirdPartiesCheckbox)
      }
    }
  }

  /**
   * A graphql representation of a system and helper objects to gather information to it.
   */
  data class System(
    val __typename: String,
    /**
     * The unique ID of the system.
     */
    val id: String,
    /**
     * The system name.
     */
    val name: String,
    /**
     * The ServiceType of the system represented as an enum.
     */
    val type: ServiceType,
    /**
     * A string representation of the city the system services, as displayed to the user.
     */
    val cityName: String,
    /**
     * The currency used in the system.
     */
    val currency: String?,
    /**
     * The base url of the system.
     */
    val webUrl: String?,
    /**
     * If the system is currently in season.
     */
    val inSeason: Boolean?,
    /**
     * The current inside opening hours status of the system.
     */
    val insideOpeningHours: Boolean?,
    /**
     * The reason a system is closed.
     */
    val closedReason: String?,
    /**
     * Operator of the system.
     */
    val operator: String?,
    /**
     * The contact number of the system.
     */
    val parsedContactNumber: SystemQuery.ParsedContactNumber?,
    /**
     * List of coordinates defining the boundary of the system service area.
     */
    val coords: List<SystemQuery.Coord?>?,
    /**
     * The name of the partner who is the dominant sponsor in the system.
     */
    val sponsor: PartnerName?,
    /**
     * Mirrors PaymentProviders implementation definition object.
     */
    val paymentProvider: SystemQuery.PaymentProvider?,
    /**
     * A graphql type representing an startDate/endDate interval object.
     */
    val workingHours: SystemQuery.WorkingHours?,
    /**
     * A valid java.time ZoneId.
     */
    val timezone: String?,
    val partners: List<SystemQuery.Partner>,
    val suspendDebtorEnabled: Boolean,
    val configuration: SystemQuery.Configuration
  ) {
    val marshaller: n
      get() = object : n {
        override fun a(writer: p) {
          writer.f(RESPONSE_FIELDS[0], this@System.__typename)
          writer.b(RESPONSE_FIELDS[1] as r.d_2, this@System.id)
          writer.f(RESPONSE_FIELDS[2], this@System.name)
          writer.f(RESPONSE_FIELDS[3], this@System.type.rawValue)
          writer.f(RESPONSE_FIELDS[4], this@System.cityName)
          writer.f(RESPONSE_FIELDS[5], this@System.currency)
          writer.f(RESPONSE_FIELDS[6], this@System.webUrl)
          writer.e(RESPONSE_FIELDS[7], this@System.inSeason)
          writer.e(RESPONSE_FIELDS[8], this@System.insideOpeningHours)
          writer.f(RESPONSE_FIELDS[9], this@System.closedReason)
          writer.f(RESPONSE_FIELDS[10], this@System.operator)
          writer.c(RESPONSE_FIELDS[11], this@System.parsedContactNumber?.marshaller)
          // A null coords list writes nothing in the callback, and a null element hands a null
          // marshaller to the item writer, so nulls survive a write and read round trip.
          writer.d(RESPONSE_FIELDS[12], this@System.coords) { it, listItemWriter ->
            it?.forEach { listItemWriter.a(it?.marshaller) }
          }
          writer.f(RESPONSE_FIELDS[13], this@System.sponsor?.rawValue)
          writer.c(RESPONSE_FIELDS[14], this@System.paymentProvider?.marshaller)
          writer.c(RESPONSE_FIELDS[15], this@System.workingHours?.marshaller)
          writer.f(RESPONSE_FIELDS[16], this@System.timezone)
          // Elements are non-null, so `it.marshaller` needs no safe call, but the list passed to
          // the callback is still checked with `?.`.
          writer.d(RESPONSE_FIELDS[17], this@System.partners) { it, listItemWriter ->
            it?.forEach { listItemWriter.a(it.marshaller) }
          }
          writer.e(RESPONSE_FIELDS[18], this@System.suspendDebtorEnabled)
          writer.c(RESPONSE_FIELDS[19], this@System.configuration.marshaller)
        }
      }

    companion object {
      /**
       * The boolean after the field names is nullability. It must agree with the Kotlin property
       * types and with the `!!` unwraps in `invoke`, e.g. `partners` is false here and is non-null
       * in System.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.i("__typename", "__typename", null, false, null),
        r.a.b("id", "id", null, false,
            CustomScalarType.ID, null),
        r.a.i("name", "name", null, false, null),
        r.a.d("type", "type", null, false, null),
        r.a.i("cityName", "cityName", null, false, null),
        r.a.i("currency", "currency", null, true, null),
        r.a.i("webUrl", "webUrl", null, true, null),
        r.a.a("inSeason", "inSeason", null, true, null),
        r.a.a("insideOpeningHours", "insideOpeningHours", null, true, null),
        r.a.i("closedReason", "closedReason", null, true, null),
        r.a.i("operator", "operator", null, true, null),
        r.a.h("parsedContactNumber",
            "parsedContactNumber", null, true, null),
        r.a.g("coords", "coords", null, true, null),
        r.a.d("sponsor", "sponsor", null, true, null),
        r.a.h("paymentProvider", "paymentProvider", null, true, null),
        r.a.h("workingHours", "workingHours", null, true, null),
        r.a.i("timezone", "timezone", null, true, null),
        r.a.g("partners", "partners", null, false, null),
        r.a.a("suspendDebtorEnabled", "suspendDebtorEnabled", null, false, null),
        r.a.h("configuration", "configuration", null, false, null)
      )

      /**
       * Reads the fields strictly in RESPONSE_FIELDS order, indexes 0 to 19, and the marshaller
       * writes them in the same order. Adding or moving a field means updating the array, this
       * reader, the marshaller and QUERY_DOCUMENT together. Fields declared non-nullable in the
       * array are unwrapped with `!!`, so a null there throws instead of building a partial
       * System.
       */
      operator fun invoke(reader: o): System {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        // The id is read through the custom-scalar path, cast to `r.d_2`, because field 1 is
        // declared with `CustomScalarType.ID` rather than as a plain string. The marshaller uses
        // the same cast, so both directions stay symmetric.
        val id = reader.c<String>(RESPONSE_FIELDS[1] as r.d_2)!!
        val name = reader.f(RESPONSE_FIELDS[2])!!
        // Unlike sponsor, type is required, so a missing value fails at `!!` before
        // `ServiceType.rawValue` is reached.
        val type = ServiceType.rawValue(reader.f(RESPONSE_FIELDS[3])!!)
        val cityName = reader.f(RESPONSE_FIELDS[4])!!
        val currency = reader.f(RESPONSE_FIELDS[5])
        val webUrl = reader.f(RESPONSE_FIELDS[6])
        val inSeason = reader.j(RESPONSE_FIELDS[7])
        val insideOpeningHours = reader.j(RESPONSE_FIELDS[8])
        val closedReason = reader.f(RESPONSE_FIELDS[9])
        val operator = reader.f(RESPONSE_FIELDS[10])
        val parsedContactNumber = reader.d(RESPONSE_FIELDS[11]) { reader ->
          ParsedContactNumber(reader)
        }

        // Both the list and its elements may be null, matching `List<Coord?>?`, so no `!!` is
        // applied here.
        val coords = reader.g(RESPONSE_FIELDS[12]) { reader ->
          reader.b { reader ->
            Coord(reader)
          }
        }

        // An absent sponsor stays null and is never passed to `PartnerName.rawValue`; only a
        // present raw string is converted.
        val sponsor = reader.f(RESPONSE_FIELDS[13])?.let {
          PartnerName.rawValue(it)
        }
        val paymentProvider = reader.d(RESPONSE_FIELDS[14]) { reader ->
          PaymentProvider(reader)
        }

        val workingHours = reader.d(RESPONSE_FIELDS[15]) { reader ->
          WorkingHours(reader)
        }

        val timezone = reader.f(RESPONSE_FIELDS[16])
        // The list itself and every element in it must be non-null: a null list fails at the first
        // `!!` and a null element at the `it!!` in `map`, each with a NullPointerException. Either
        // failure aborts parsing of the whole System.
        val partners = reader.g(RESPONSE_FIELDS[17]) { reader ->
          reader.b { reader ->
            Partner(reader)
          }
        }!!.map { it!! }

        val suspendDebtorEnabled = reader.j(RESPONSE_FIELDS[18])!!
        val configuration = reader.d(RESPONSE_FIELDS[19]) { reader ->
          Configuration(reader)
        }!!

        return System(__typename, id, name, type, cityName,
            currency, webUrl, inSeason, insideOpeningHours, closedReason, operator,
            parsedContactNumber, coords, sponsor, paymentProvider, workingHours,
            timezone, partners, suspendDebtorEnabled, configuration)
      }
    }
  }

  data class Data(
    val system: SystemQuery.System?
  ) : e.a.a.h.n.b_2 {
    override fun a(): n = object : n {
      override fun a(writer: p) {
        writer.c(RESPONSE_FIELDS[0], this@Data.system?.marshaller)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.a.h("system", "system",
            mapOf("systemId" to mapOf("kind" to "Variable", "variableName" to "systemId")),
            true, null)
      )

      /**
       * A null `system`, for example an unknown systemId, gives `Data(null)` rather than an error,
       * because field 0 is declared nullable.
       */
      operator fun invoke(reader: o): Data {
        val system = reader.d(RESPONSE_FIELDS[0]) { reader ->
          System(reader)
        }
        return SystemQuery.Data(system)
      }
    }
  }

  companion object {
    /**
     * Must stay tied to QUERY_DOCUMENT: changing the query text without updating this identifier
     * sends a mismatched pair.
     */
    const val OPERATION_ID: String = "cb709883889c0c5ca8e12fe94ca5562c1ddc205b91a795a3cf6291aa4e4ab4e0"

    /**
     * The selection order and the fragment must stay aligned with the RESPONSE_FIELDS arrays and
     * with the `partnerFields` fragment used in Partner.Fragments.
     */
    val QUERY_DOCUMENT: String = k_2.a("query System(\$systemId: ID!) {\n" +
        "  system(systemId: \$systemId) {\n" +
        "    __typename\n" +
        "    id\n" +
        "    name\n" +
        "    type\n" +
        "    cityName\n" +
        "    currency\n" +
        "    webUrl\n" +
        "    inSeason\n" +
        "    insideOpeningHours\n" +
        "    closedReason\n" +
        "    operator\n" +
        "    parsedContactNumber {\n" +
        "      __typename\n" +
        "      formattedNumber\n" +
        "    }\n" +
        "    coords {\n" +
        "      __typename\n" +
        "      lat\n" +
        "      lng\n" +
        "    }\n" +
        "    sponsor\n" +
        "    paymentProvider {\n" +
        "      __typename\n" +
        "      ... on PaymentProviderPayex {\n" +
        "        __typename\n" +
        "      }\n" +
        "      ... on PaymentProviderStripe {\n" +
        "        __typename\n" +
        "      }\n" +
        "    }\n" +
        "    workingHours {\n" +
        "      __typename\n" +
        "      startDate\n" +
        "      endDate\n" +
        "    }\n" +
        "    timezone\n" +
        "    partners {\n" +
        "      __typename\n" +
        "      ...partnerFields\n" +
        "    }\n" +
        "    suspendDebtorEnabled\n" +
        "    configuration {\n" +
        "      __typename\n" +
        "      showAgreedToSendDataToThirdPartiesCheckbox\n" +
        "    }\n" +
        "  }\n" +
        "}\n" +
        "fragment partnerFields on Partner {\n" +
        "  __typename\n" +
        "  id\n" +
        "  name\n" +
        "}")

    val OPERATION_NAME: e.a.a.h.o = object : e.a.a.h.o {
      // Must equal the operation name in QUERY_DOCUMENT, `query System`.
      override fun a(): String = "System"
    }
  }
}
