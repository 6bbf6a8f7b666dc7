package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p
import j.i_2
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.TripRequestError

/**
 * Requests additional minutes for a trip
 */
data class RequestTripAdditionalMinutesMutation(
    val tripId: String,
    val dockGroupId: String
) : m<RequestTripAdditionalMinutesMutation.Data, RequestTripAdditionalMinutesMutation.Data, n.c_2>
{
  override fun a(): o = OPERATION_NAME

  override fun e(): String = QUERY_DOCUMENT

  /**
   * Fixed operation hash sent in place of the document text; it must be updated whenever
   * QUERY_DOCUMENT changes.
   */
  override fun c(): String = "f654157315c614ddc58b6fe5e34585da35769ed59c832cb522b5495029593b71"

  /**
   * Data is returned unchanged; no wrapping of the parsed response.
   */
  override fun f(data: Data): Data = data

  override fun d(): e.a.a.h.v.m<Data> = object : e.a.a.h.v.m<Data> {
    override fun a(responseReader: e.a.a.h.v.o): Data = Data(responseReader)
  }

  /**
   * Transient keeps the variables wrapper out of serialized state; it is rebuilt from tripId and
   * dockGroupId.
   */
  @Transient
  private val variables: n.c_2 = object : n.c_2() {
    override fun b(): f_2 {
      return object : f_2 {
        override fun a(writer: g_2) {
          // Both variables are declared ID! in the document, so they are always written and never
          // omitted.
          writer.d("tripId", CustomScalarType.ID, tripId)

          writer.d("dockGroupId", CustomScalarType.ID, dockGroupId)
        }
      }
    }

    // Keys must match the variable names in QUERY_DOCUMENT and in the argument map of
    // Data.RESPONSE_FIELDS.
    override fun c(): Map<String, Any> = mapOf("tripId" to tripId, "dockGroupId" to dockGroupId)
  }

  override fun g(): n.c_2 = variables

  override fun b(
    withDataFields: Boolean,
    withCacheControl: Boolean,
    scalarTypeAdapters: t
  ): i_2 = h_2.a(this, withDataFields, withCacheControl, scalarTypeAdapters)

  override fun toString(): String =
      "RequestTripAdditionalMinutesMutation(tripId=$tripId, dockGroupId=$dockGroupId)"

  data class RequestTripAdditionalMinutes(
    val __typename: String,
    val asTripAdditionalMinutes: AsTripAdditionalMinutes?,
    val asTripAdditionalMinutesError: AsTripAdditionalMinutesError?
  ) {
    fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: p) {
        writer.f(RESPONSE_FIELDS[0], this@RequestTripAdditionalMinutes.__typename)

        val asTripAdditionalMinutes = this@RequestTripAdditionalMinutes.asTripAdditionalMinutes
        // A null marshaller writes nothing, so only the fragment that was present is written back.
        writer.g(asTripAdditionalMinutes?.marshaller())
        val asTripAdditionalMinutesError =
            this@RequestTripAdditionalMinutes.asTripAdditionalMinutesError
        writer.g(asTripAdditionalMinutesError?.marshaller())
      }
    }

    companion object {
      operator fun invoke(reader: e.a.a.h.v.o): RequestTripAdditionalMinutes {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        // Yields null when the response type is not TripAdditionalMinutes, so both fragment values
        // can be null for any other type name.
        val asTripAdditionalMinutes = reader.b<AsTripAdditionalMinutes>(RESPONSE_FIELDS[1]) { reader ->
          AsTripAdditionalMinutes(reader)
        }
        val asTripAdditionalMinutesError =
            reader.b<AsTripAdditionalMinutesError>(RESPONSE_FIELDS[2]) { reader ->
          AsTripAdditionalMinutesError(reader)
        }
        return RequestTripAdditionalMinutes(__typename = __typename,
            asTripAdditionalMinutes = asTripAdditionalMinutes, asTripAdditionalMinutesError =
            asTripAdditionalMinutesError)
      }

      /**
       * Entries 1 and 2 are type-conditioned fragments: each is read only when __typename is
       * TripAdditionalMinutes or TripAdditionalMinutesError respectively, so at most one of the
       * two fragment properties is non-null.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(r.a.i("__typename", "__typename", null, false,
          null), r.a.e("__typename", "__typename",
          listOf(r.c_2.a.a(arrayOf("TripAdditionalMinutes")))),
          r.a.e("__typename", "__typename",
          listOf(r.c_2.a.a(arrayOf("TripAdditionalMinutesError")))))
    }
  }

  data class AsTripAdditionalMinutes(
    val __typename: String,
    /**
     * The additional minutes
     */
    val value: Int,
    val createdAt: Date
  ) {
    fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: p) {
        writer.f(RESPONSE_FIELDS[0], this@AsTripAdditionalMinutes.__typename)
        writer.a(RESPONSE_FIELDS[1], this@AsTripAdditionalMinutes.value)
        // The cast picks the custom-scalar overload so createdAt goes through the ISODATETIME
        // adapter instead of being written as a plain string.
        writer.b(RESPONSE_FIELDS[2] as r.d_2, this@AsTripAdditionalMinutes.createdAt)
      }
    }

    companion object {
      operator fun invoke(reader: e.a.a.h.v.o): AsTripAdditionalMinutes {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        val value = reader.e(RESPONSE_FIELDS[1])!!
        // Read through the ISODATETIME adapter; a missing value throws on the non-null assertion.
        val createdAt = reader.c<Date>(RESPONSE_FIELDS[2] as r.d_2)!!
        return AsTripAdditionalMinutes(__typename = __typename, value = value, createdAt = createdAt)
      }

      val RESPONSE_FIELDS: Array<r> = arrayOf(r.a.i("__typename", "__typename", null, false,
          null), r.a.f("value", "value", null, false, null), r.a.b("createdAt",
          "createdAt", null, false, CustomScalarType.ISODATETIME, null))
    }
  }

  data class AsTripAdditionalMinutesError(
    val __typename: String,
    val code: TripRequestError,
    val message: String
  ) {
    fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: p) {
        writer.f(RESPONSE_FIELDS[0], this@AsTripAdditionalMinutesError.__typename)
        writer.f(RESPONSE_FIELDS[1], this@AsTripAdditionalMinutesError.code.rawValue)
        writer.f(RESPONSE_FIELDS[2], this@AsTripAdditionalMinutesError.message)
      }
    }

    companion object {
      operator fun invoke(reader: e.a.a.h.v.o): AsTripAdditionalMinutesError {
        val __typename = reader.f(RESPONSE_FIELDS[0])!!
        // safeValueOf is applied to the raw string, so an unrecognised code from the server is
        // mapped rather than thrown here; the raw value is written back through rawValue.
        val code = TripRequestError.safeValueOf(reader.f(RESPONSE_FIELDS[1])!!)
        val message = reader.f(RESPONSE_FIELDS[2])!!
        return AsTripAdditionalMinutesError(__typename = __typename, code = code,
            message = message)
      }

      val RESPONSE_FIELDS: Array<r> = arrayOf(r.a.i("__typename", "__typename", null, false,
          null), r.a.d("code", "code", null, false, null), r.a.i("message",
          "message", null, false, null))
    }
  }

  data class Data(
    val requestTripAdditionalMinutes: RequestTripAdditionalMinutes
  ) : n.b_2 {
    override fun a(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: p) {
        writer.c(RESPONSE_FIELDS[0], this@Data.requestTripAdditionalMinutes.marshaller())
      }
    }

    companion object {
      operator fun invoke(reader: e.a.a.h.v.o): Data {
        // The field is declared non-null, so a missing or null result throws here instead of
        // producing a Data.
        val requestTripAdditionalMinutes = reader.d<RequestTripAdditionalMinutes>(RESPONSE_FIELDS[0]) { reader ->
          RequestTripAdditionalMinutes(reader)
        }!!
        return Data(requestTripAdditionalMinutes = requestTripAdditionalMinutes)
      }

      /**
       * Arguments are variable references resolved from the operation variables, not literal
       * values.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(r.a.h("requestTripAdditionalMinutes", "requestTripAdditionalMinutes", mapOf<String, Any>("tripId" to mapOf("kind" to "Variable", "variableName" to "tripId"), "dockGroupId" to mapOf("kind" to "Variable", "variableName" to "dockGroupId")), false, null))
    }
  }

  companion object {
    val OPERATION_NAME: o = object : o {
      override fun a(): String = "RequestTripAdditionalMinutes"
    }

    /**
     * The document is a GraphQL mutation whose selection names must match the RESPONSE_FIELDS
     * arrays below, since readers and marshallers look fields up by those entries and by array
     * position.
     */
    val QUERY_DOCUMENT: String = k_2.a("""
        mutation RequestTripAdditionalMinutes(${"$"}tripId: ID!, ${"$"}dockGroupId: ID!) {
          requestTripAdditionalMinutes(tripId: ${"$"}tripId, dockGroupId: ${"$"}dockGroupId) {
            __typename
            ... on TripAdditionalMinutes {
              value
              createdAt
            }
            ... on TripAdditionalMinutesError {
              code
              message
            }
          }
        }
        """.trimIndent())
  }
}
