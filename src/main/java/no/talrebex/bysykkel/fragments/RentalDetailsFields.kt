/*
 * Maps the rentalDetailsFields GraphQL fragment between Apollo's response reader and writer and
 * immutable Kotlin values, including the nested tripAdditionalMinutesSettings object. Each class
 * keeps a companion FIELDS array whose index order is shared by its map, which reads a response
 * into the class, and its marshaller, which writes the class back out. The outer map hands a
 * reader for the nested object to TripAdditionalMinutesSettings.map, and the outer marshaller
 * embeds the nested marshaller, so both directions recurse one level. Every field here is declared
 * non-optional, and a missing value fails the read with a NullPointerException from !!.
 */
package no.talrebex.bysykkel.fragments

import no.talrebex.bysykkel.type.CustomScalarType
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

data class RentalDetailsFields(
  val __typename: String,
  val totalCostIncurred: Double,
  val duration: Int,
  val tripAdditionalMinutesPeriodCount: Int,
  val tripAdditionalMinutesSettings: TripAdditionalMinutesSettings
) {
  /**
   * Writes fields in FIELDS index order. totalCostIncurred goes through writeCustom because
   * FIELDS[1] is a MONEY custom scalar, so the registered custom type adapter decides its
   * serialized form.
   */
  fun marshaller(): n = n {
    it.writeString(FIELDS[0], __typename)
    it.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, totalCostIncurred)
    it.writeInt(FIELDS[2], duration)
    it.writeInt(FIELDS[3], tripAdditionalMinutesPeriodCount)
    it.writeObject(FIELDS[4], tripAdditionalMinutesSettings.marshaller())
  }

  /**
   * Read and written only through its own companion FIELDS, which inside this class shadows the
   * outer FIELDS of the same name.
   */
  data class TripAdditionalMinutesSettings(
    val __typename: String,
    val enabled: Boolean,
    val maxTripAdditionaMinutesPeriodCount: Int,
    val tripAdditionalMinutesPeriod: Int,
    val timeToRequestAdditionalMinutes: Int
  ) {
    fun marshaller(): n = n {
      it.writeString(FIELDS[0], __typename)
      it.writeBoolean(FIELDS[1], enabled)
      // These three Int properties use writeCustom because their FIELDS entries are NONNEGATIVEINT
      // custom scalars, so indices 2 to 4 must stay CustomTypeField entries or the cast throws.
      it.writeCustom(FIELDS[2] as ResponseField.CustomTypeField, maxTripAdditionaMinutesPeriodCount)
      it.writeCustom(FIELDS[3] as ResponseField.CustomTypeField, tripAdditionalMinutesPeriod)
      it.writeCustom(FIELDS[4] as ResponseField.CustomTypeField, timeToRequestAdditionalMinutes)
    }

    companion object {
      private val FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("enabled", "enabled", null, false, null),
        ResponseField.forCustomType(
          "maxTripAdditionaMinutesPeriodCount",
          "maxTripAdditionaMinutesPeriodCount",
          null,
          false,
          CustomScalarType.NONNEGATIVEINT,
          null
        ),
        ResponseField.forCustomType(
          "tripAdditionalMinutesPeriod", "tripAdditionalMinutesPeriod", null, false,
          CustomScalarType.NONNEGATIVEINT, null
        ),
        ResponseField.forCustomType(
          "timeToRequestAdditionalMinutes", "timeToRequestAdditionalMinutes", null,
          false, CustomScalarType.NONNEGATIVEINT, null
        )
      )

      fun map(reader: o): RentalDetailsFields.TripAdditionalMinutesSettings {
        val __typename = reader.readString(FIELDS[0])!!
        val enabled = reader.readBoolean(FIELDS[1])!!
        // The adapter result comes back as Any. The !! rejects null, and as Int throws
        // ClassCastException unless the NONNEGATIVEINT adapter yields an Int.
        val maxTripAdditionaMinutesPeriodCount = reader.readCustomType<Any>(FIELDS[2] as ResponseField.CustomTypeField)!! as Int
        val tripAdditionalMinutesPeriod = reader.readCustomType<Any>(FIELDS[3] as ResponseField.CustomTypeField)!! as Int
        val timeToRequestAdditionalMinutes = reader.readCustomType<Any>(FIELDS[4] as ResponseField.CustomTypeField)!! as Int
        return TripAdditionalMinutesSettings(
          __typename, enabled, maxTripAdditionaMinutesPeriodCount,
          tripAdditionalMinutesPeriod, timeToRequestAdditionalMinutes
        )
      }
    }
  }

  companion object {
    private val FIELDS: Array<r> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType(
        "totalCostIncurred", "totalCostIncurred", null, false, CustomScalarType.MONEY,
        null
      ),
      ResponseField.forInt("duration", "duration", null, false, null),
      ResponseField.forInt(
        "tripAdditionalMinutesPeriodCount", "tripAdditionalMinutesPeriodCount", null,
        false, null
      ),
      ResponseField.forObject(
        "tripAdditionalMinutesSettings", "tripAdditionalMinutesSettings", null, false,
        null
      )
    )

    /**
     * Fragment text that selects the same fields, in the same order, as the outer and nested
     * FIELDS arrays.
     */
    private val QUERY_DOCUMENT =
      "fragment rentalDetailsFields on RentalDetails {\n" + "  __typename\n" + "  totalCostIncurred\n" + "  duration\n" + "  tripAdditionalMinutesPeriodCount\n" + "  tripAdditionalMinutesSettings {\n" + "    __typename\n" + "    enabled\n" + "    maxTripAdditionaMinutesPeriodCount\n" + "    tripAdditionalMinutesPeriod\n" + "    timeToRequestAdditionalMinutes\n" + "  }\n" + "}"

    fun map(reader: o): RentalDetailsFields {
      val __typename = reader.readString(FIELDS[0])!!
      // The MONEY adapter must return a Double. A null or any other type throws here.
      val totalCostIncurred = reader.readCustomType<Any>(FIELDS[1] as ResponseField.CustomTypeField)!! as kotlin.Double
      val duration = reader.readInt(FIELDS[2])!!
      val tripAdditionalMinutesPeriodCount = reader.readInt(FIELDS[3])!!
      // readObject passes a reader scoped to the nested object. The !! enforces the non-optional
      // flag on FIELDS[4].
      val tripAdditionalMinutesSettings = reader.readObject(FIELDS[4]) { reader ->
        TripAdditionalMinutesSettings.map(reader)
      }!!
      return RentalDetailsFields(
        __typename, totalCostIncurred, duration, tripAdditionalMinutesPeriodCount,
        tripAdditionalMinutesSettings
      )
    }
  }
}
