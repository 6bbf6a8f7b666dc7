package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.PartnerName
import no.talrebex.bysykkel.type.ServiceType
import no.talrebex.bysykkel.fragments.PartnerFields
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseReader as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r
import com.apollographql.apollo.api.ScalarTypeAdapters as t

data class SystemQuery(
  val systemId: String
) : GraphQLQuery<SystemQuery.Data, SystemQuery.Data, Operation.Variables> {
  /**
   * Marked transient so the anonymous variables object is not serialized with the data class; it
   * is rebuilt from `systemId` on construction.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // Written with the ID custom scalar to match `$systemId: ID!` in the query.
        writer.writeCustom("systemId", CustomScalarType.ID, systemId)
      }
    }

    // Returns a fresh map on each call, so callers cannot change the stored variables through it.
    override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["systemId"] = systemId
      return result
    }
  }

  override fun name(): OperationName = OPERATION_NAME

  override fun operationId(): String = OPERATION_ID

  /**
   * Delegates request body assembly to `h_2.a`. The flags pass through unchanged.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = SystemQuery.Data(responseReader)
  }

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * Returns the parsed data unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  data class ParsedContactNumber(
    val __typename: String,
    val formattedNumber: String
  ) {
    val marshaller: n
      get() = object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@ParsedContactNumber.__typename)
          writer.writeString(RESPONSE_FIELDS[1], this@ParsedContactNumber.formattedNumber)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("formattedNumber", "formattedNumber", null, false, null)
      )

      /**
       * Both fields are required, and a null for either throws at `!!`.
       */
      operator fun invoke(reader: o): ParsedContactNumber {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val formattedNumber = reader.readString(RESPONSE_FIELDS[1])!!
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
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@Coord.__typename)
          writer.writeDouble(RESPONSE_FIELDS[1], this@Coord.lat)
          writer.writeDouble(RESPONSE_FIELDS[2], this@Coord.lng)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forDouble("lat", "lat", null, true, null),
        ResponseField.forDouble("lng", "lng", null, true, null)
      )

      /**
       * Latitude and longitude may each be missing independently; no check ties the two together.
       */
      operator fun invoke(reader: o): Coord {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val lat = reader.readDouble(RESPONSE_FIELDS[1])
        val lng = reader.readDouble(RESPONSE_FIELDS[2])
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
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@AsPaymentProviderPayex.__typename)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: o): AsPaymentProviderPayex {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        return AsPaymentProviderPayex(__typename)
      }
    }
  }

  data class AsPaymentProviderStripe(
    val __typename: String = "PaymentProviderStripe"
  ) {
    val marshaller: n
      get() = object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@AsPaymentProviderStripe.__typename)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: o): AsPaymentProviderStripe {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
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
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@PaymentProvider.__typename)
          // A null variant passes a null marshaller, so only the present subtype contributes
          // fields.
          writer.writeFragment(this@PaymentProvider.asPaymentProviderPayex?.marshaller)
          writer.writeFragment(this@PaymentProvider.asPaymentProviderStripe?.marshaller)
        }
      }

    companion object {
      /**
       * Entries 1 and 2 reuse the name `__typename` but each carries a type condition, one per
       * concrete provider. That lets one reader yield at most the matching variant and null for
       * the other.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forFragment("__typename", "__typename",
            listOf(ResponseField.Condition.typeCondition(arrayOf("PaymentProviderPayex")))),
        ResponseField.forFragment("__typename", "__typename",
            listOf(ResponseField.Condition.typeCondition(arrayOf("PaymentProviderStripe"))))
      )

      /**
       * With a provider of another type, both variant fields stay null and only `__typename` is
       * set.
       */
      operator fun invoke(reader: o): PaymentProvider {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val asPaymentProviderPayex = reader.readFragment(RESPONSE_FIELDS[1]) { reader ->
          AsPaymentProviderPayex(reader)
        }

        val asPaymentProviderStripe = reader.readFragment(RESPONSE_FIELDS[2]) { reader ->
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
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@WorkingHours.__typename)
          // Dates go through the custom-scalar path with `CustomScalarType.ISODATETIME`, so the
          // registered adapter decides the text format on both write and read.
          writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@WorkingHours.startDate)
          writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@WorkingHours.endDate)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("startDate", "startDate", null, true,
            CustomScalarType.ISODATETIME, null),
        ResponseField.forCustomType("endDate", "endDate", null, true,
            CustomScalarType.ISODATETIME, null)
      )

      operator fun invoke(reader: o): WorkingHours {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Both dates are nullable, so an interval can be open at either end.
        val startDate = reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        val endDate = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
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
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@Partner.__typename)
          // Fragment fields are written into the same writer as `__typename`, so they land on one
          // object rather than a nested one.
          fragments.marshaller.marshal(writer)
        }
      }

    companion object {
      /**
       * Field 1 duplicates field 0. Only index 0 is read in this class; the fragment data is read
       * through Fragments from the same reader.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: o): Partner {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Partner.Fragments(reader)
        return Partner(__typename, fragments)
      }
    }

    data class Fragments(
      val partnerFields: PartnerFields
    ) {
      val marshaller: n
        get() = object : n {
          override fun marshal(writer: ResponseWriter) {
            writer.writeFragment(partnerFields.marshaller())
          }
        }

      companion object {
        private val RESPONSE_FIELDS: Array<r> = arrayOf(
          ResponseField.forFragment("__typename", "__typename",
              null)
        )

        operator fun invoke(reader: o): Fragments {
          // The `!!` makes the fragment mandatory: every Partner must carry the partnerFields
          // selection or parsing throws.
          val partnerFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader ->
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
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@Configuration.__typename)
          writer.writeBoolean(RESPONSE_FIELDS[1], this@Configuration.showAgreedToSendDataToThirdPartiesCheckbox)
        }
      }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("showAgreedToSendDataToThirdPartiesCheckbox",
            "showAgreedToSendDataToThirdPartiesCheckbox", null, true, null)
      )

      operator fun invoke(reader: o): Configuration {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val showAgreedToSendDataToThirdPartiesCheckbox = reader.readBoolean(RESPONSE_FIELDS[1])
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
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(RESPONSE_FIELDS[0], this@System.__typename)
          writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@System.id)
          writer.writeString(RESPONSE_FIELDS[2], this@System.name)
          writer.writeString(RESPONSE_FIELDS[3], this@System.type.rawValue)
          writer.writeString(RESPONSE_FIELDS[4], this@System.cityName)
          writer.writeString(RESPONSE_FIELDS[5], this@System.currency)
          writer.writeString(RESPONSE_FIELDS[6], this@System.webUrl)
          writer.writeBoolean(RESPONSE_FIELDS[7], this@System.inSeason)
          writer.writeBoolean(RESPONSE_FIELDS[8], this@System.insideOpeningHours)
          writer.writeString(RESPONSE_FIELDS[9], this@System.closedReason)
          writer.writeString(RESPONSE_FIELDS[10], this@System.operator)
          writer.writeObject(RESPONSE_FIELDS[11], this@System.parsedContactNumber?.marshaller)
          // A null coords list writes nothing in the callback, and a null element hands a null
          // marshaller to the item writer, so nulls survive a write and read round trip.
          writer.writeList(RESPONSE_FIELDS[12], this@System.coords) { it, listItemWriter ->
            it?.forEach { listItemWriter.writeObject(it?.marshaller) }
          }
          writer.writeString(RESPONSE_FIELDS[13], this@System.sponsor?.rawValue)
          writer.writeObject(RESPONSE_FIELDS[14], this@System.paymentProvider?.marshaller)
          writer.writeObject(RESPONSE_FIELDS[15], this@System.workingHours?.marshaller)
          writer.writeString(RESPONSE_FIELDS[16], this@System.timezone)
          // Elements are non-null, so `it.marshaller` needs no safe call, but the list passed to
          // the callback is still checked with `?.`.
          writer.writeList(RESPONSE_FIELDS[17], this@System.partners) { it, listItemWriter ->
            it?.forEach { listItemWriter.writeObject(it.marshaller) }
          }
          writer.writeBoolean(RESPONSE_FIELDS[18], this@System.suspendDebtorEnabled)
          writer.writeObject(RESPONSE_FIELDS[19], this@System.configuration.marshaller)
        }
      }

    companion object {
      /**
       * The boolean after the field names is nullability. It must agree with the Kotlin property
       * types and with the `!!` unwraps in `invoke`, e.g. `partners` is false here and is non-null
       * in System.
       */
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false,
            CustomScalarType.ID, null),
        ResponseField.forString("name", "name", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forString("cityName", "cityName", null, false, null),
        ResponseField.forString("currency", "currency", null, true, null),
        ResponseField.forString("webUrl", "webUrl", null, true, null),
        ResponseField.forBoolean("inSeason", "inSeason", null, true, null),
        ResponseField.forBoolean("insideOpeningHours", "insideOpeningHours", null, true, null),
        ResponseField.forString("closedReason", "closedReason", null, true, null),
        ResponseField.forString("operator", "operator", null, true, null),
        ResponseField.forObject("parsedContactNumber",
            "parsedContactNumber", null, true, null),
        ResponseField.forList("coords", "coords", null, true, null),
        ResponseField.forEnum("sponsor", "sponsor", null, true, null),
        ResponseField.forObject("paymentProvider", "paymentProvider", null, true, null),
        ResponseField.forObject("workingHours", "workingHours", null, true, null),
        ResponseField.forString("timezone", "timezone", null, true, null),
        ResponseField.forList("partners", "partners", null, false, null),
        ResponseField.forBoolean("suspendDebtorEnabled", "suspendDebtorEnabled", null, false, null),
        ResponseField.forObject("configuration", "configuration", null, false, null)
      )

      /**
       * Reads the fields strictly in RESPONSE_FIELDS order, indexes 0 to 19, and the marshaller
       * writes them in the same order. Adding or moving a field means updating the array, this
       * reader, the marshaller and QUERY_DOCUMENT together. Fields declared non-nullable in the
       * array are unwrapped with `!!`, so a null there throws instead of building a partial
       * System.
       */
      operator fun invoke(reader: o): System {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The id is read through the custom-scalar path, cast to `r.d_2`, because field 1 is
        // declared with `CustomScalarType.ID` rather than as a plain string. The marshaller uses
        // the same cast, so both directions stay symmetric.
        val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        val name = reader.readString(RESPONSE_FIELDS[2])!!
        // Unlike sponsor, type is required, so a missing value fails at `!!` before
        // `ServiceType.safeValueOf` is reached.
        val type = ServiceType.safeValueOf(reader.readString(RESPONSE_FIELDS[3])!!)
        val cityName = reader.readString(RESPONSE_FIELDS[4])!!
        val currency = reader.readString(RESPONSE_FIELDS[5])
        val webUrl = reader.readString(RESPONSE_FIELDS[6])
        val inSeason = reader.readBoolean(RESPONSE_FIELDS[7])
        val insideOpeningHours = reader.readBoolean(RESPONSE_FIELDS[8])
        val closedReason = reader.readString(RESPONSE_FIELDS[9])
        val operator = reader.readString(RESPONSE_FIELDS[10])
        val parsedContactNumber = reader.readObject(RESPONSE_FIELDS[11]) { reader ->
          ParsedContactNumber(reader)
        }

        // Both the list and its elements may be null, matching `List<Coord?>?`, so no `!!` is
        // applied here.
        val coords = reader.readList(RESPONSE_FIELDS[12]) { reader ->
          reader.readObject { reader ->
            Coord(reader)
          }
        }

        // An absent sponsor stays null and is never passed to `PartnerName.safeValueOf`; only a
        // present raw string is converted.
        val sponsor = reader.readString(RESPONSE_FIELDS[13])?.let {
          PartnerName.safeValueOf(it)
        }
        val paymentProvider = reader.readObject(RESPONSE_FIELDS[14]) { reader ->
          PaymentProvider(reader)
        }

        val workingHours = reader.readObject(RESPONSE_FIELDS[15]) { reader ->
          WorkingHours(reader)
        }

        val timezone = reader.readString(RESPONSE_FIELDS[16])
        // The list itself and every element in it must be non-null: a null list fails at the first
        // `!!` and a null element at the `it!!` in `map`, each with a NullPointerException. Either
        // failure aborts parsing of the whole System.
        val partners = reader.readList(RESPONSE_FIELDS[17]) { reader ->
          reader.readObject { reader ->
            Partner(reader)
          }
        }!!.map { it!! }

        val suspendDebtorEnabled = reader.readBoolean(RESPONSE_FIELDS[18])!!
        val configuration = reader.readObject(RESPONSE_FIELDS[19]) { reader ->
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
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeObject(RESPONSE_FIELDS[0], this@Data.system?.marshaller)
      }
    }

    companion object {
      private val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forObject("system", "system",
            mapOf("systemId" to mapOf("kind" to "Variable", "variableName" to "systemId")),
            true, null)
      )

      /**
       * A null `system`, for example an unknown systemId, gives `Data(null)` rather than an error,
       * because field 0 is declared nullable.
       */
      operator fun invoke(reader: o): Data {
        val system = reader.readObject(RESPONSE_FIELDS[0]) { reader ->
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
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query System(\$systemId: ID!) {\n" +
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

    val OPERATION_NAME: OperationName = object : OperationName {
      // Must equal the operation name in QUERY_DOCUMENT, `query System`.
      override fun name(): String = "System"
    }
  }
}
