package no.talrebex.bysykkel.fragments

import e.a.a.h.r
import e.a.a.h.v.n
import e.a.a.h.v.o
import no.talrebex.bysykkel.type.CustomScalarType

data class RentalDetailsFields(
  val __typename: String,
  val totalCostIncurred: Double,
  val duration: Int,
  val tripAdditionalMinutesPeriodCount: Int,
  val tripAdditionalMinutesSettings: TripAdditionalMinutesSettings
) {
  fun marshaller(): n = n {
    it.f(FIELDS[0], __typename)
    // Money is written through the custom-scalar path, so the index must stay on the r.b entry or
    // the cast to r.d_2 fails.
    it.b(FIELDS[1] as r.d_2, totalCostIncurred)
    it.a(FIELDS[2], duration)
    it.a(FIELDS[3], tripAdditionalMinutesPeriodCount)
    it.c(FIELDS[4], tripAdditionalMinutesSettings.marshaller())
  }

  data class TripAdditionalMinutesSettings(
    val __typename: String,
    val enabled: Boolean,
    val maxTripAdditionaMinutesPeriodCount: Int,
    val tripAdditionalMinutesPeriod: Int,
    val timeToRequestAdditionalMinutes: Int
  ) {
    fun marshaller(): n = n {
      it.f(FIELDS[0], __typename)
      it.e(FIELDS[1], enabled)
      // These settings counts are custom scalars, unlike duration and period count in the outer
      // type, which are plain ints written with it.a.
      it.b(FIELDS[2] as r.d_2, maxTripAdditionaMinutesPeriodCount)
      it.b(FIELDS[3] as r.d_2, tripAdditionalMinutesPeriod)
      it.b(FIELDS[4] as r.d_2, timeToRequestAdditionalMinutes)
    }

    companion object {
      private val FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.a("enabled", "enabled", null, false, null),
        r.b(
          "maxTripAdditionaMinutesPeriodCount",
          "maxTripAdditionaMinutesPeriodCount",
          null,
          false,
          CustomScalarType.NONNEGATIVEINT,
          null
        ),
        r.b(
          "tripAdditionalMinutesPeriod", "tripAdditionalMinutesPeriod", null, false,
          CustomScalarType.NONNEGATIVEINT, null
        ),
        r.b(
          "timeToRequestAdditionalMinutes", "timeToRequestAdditionalMinutes", null,
          false, CustomScalarType.NONNEGATIVEINT, null
        )
      )

      fun map(reader: o): RentalDetailsFields.TripAdditionalMinutesSettings {
        val __typename = reader.f(FIELDS[0])!!
        val enabled = reader.j(FIELDS[1])!!
        // The three settings values are declared with the non-negative integer scalar, so they are
        // read as custom values and cast to Int; a decoded value of another type throws here.
        val maxTripAdditionaMinutesPeriodCount = reader.c<Any>(FIELDS[2] as r.d_2)!! as Int
        val tripAdditionalMinutesPeriod = reader.c<Any>(FIELDS[3] as r.d_2)!! as Int
        val timeToRequestAdditionalMinutes = reader.c<Any>(FIELDS[4] as r.d_2)!! as Int
        return TripAdditionalMinutesSettings(
          __typename, enabled, maxTripAdditionaMinutesPeriodCount,
          tripAdditionalMinutesPeriod, timeToRequestAdditionalMinutes
        )
      }
    }
  }

  companion object {
    /**
     * Entry order must match both marshaller indexes and map reads; reordering shifts every field.
     */
    private val FIELDS: Array<r> = arrayOf(
      r.i("__typename", "__typename", null, false, null),
      r.b(
        "totalCostIncurred", "totalCostIncurred", null, false, CustomScalarType.MONEY,
        null
      ),
      r.f("duration", "duration", null, false, null),
      r.f(
        "tripAdditionalMinutesPeriodCount", "tripAdditionalMinutesPeriodCount", null,
        false, null
      ),
      r.h(
        "tripAdditionalMinutesSettings", "tripAdditionalMinutesSettings", null, false,
        null
      )
    )

    /**
     * The query text must list the same fields as FIELDS, including the spelling
     * maxTripAdditionaMinutesPeriodCount, or the server answer will not line up.
     */
    private val QUERY_DOCUMENT =
      "fragment rentalDetailsFields on RentalDetails {\n" + "  __typename\n" + "  totalCostIncurred\n" + "  duration\n" + "  tripAdditionalMinutesPeriodCount\n" + "  tripAdditionalMinutesSettings {\n" + "    __typename\n" + "    enabled\n" + "    maxTripAdditionaMinutesPeriodCount\n" + "    tripAdditionalMinutesPeriod\n" + "    timeToRequestAdditionalMinutes\n" + "  }\n" + "}"

    fun map(reader: o): RentalDetailsFields {
      val __typename = reader.f(FIELDS[0])!!
      // Money is a custom scalar read through the adapter and cast to Double; a missing value
      // fails on the non-null assertion.
      val totalCostIncurred = reader.c<Any>(FIELDS[1] as r.d_2)!! as kotlin.Double
      val duration = reader.e(FIELDS[2])!!
      val tripAdditionalMinutesPeriodCount = reader.e(FIELDS[3])!!
      // The nested object is read with its own reader and mapped by
      // TripAdditionalMinutesSettings.map; every field here is declared non-null, so absence
      // throws.
      val tripAdditionalMinutesSettings = reader.d(FIELDS[4]) { reader ->
        TripAdditionalMinutesSettings.map(reader)
      }!!
      return RentalDetailsFields(
        __typename, totalCostIncurred, duration, tripAdditionalMinutesPeriodCount,
        tripAdditionalMinutesSettings
      )
    }
  }
}
