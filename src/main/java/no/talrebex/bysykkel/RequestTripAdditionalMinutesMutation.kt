/*
 * Builds and parses a GraphQL mutation that asks the server to add minutes to a trip, given a trip
 * ID and a dock group ID. The outer class supplies the operation name, the minified document and
 * the variables, and Apollo's request composer reads these to build the request body. Parsing a
 * reply starts at Data.invoke, which reads the requestTripAdditionalMinutes object, which reads
 * __typename and then one fragment class per possible result type. Each marshaller writes fields
 * in the same RESPONSE_FIELDS order its reader uses, so a parsed object can be written back field
 * for field.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.TripRequestError
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ScalarTypeAdapters as t

/**
 * Requests additional minutes for a trip
 */
data class RequestTripAdditionalMinutesMutation(
    val tripId: String,
    val dockGroupId: String
) : GraphQLMutation<RequestTripAdditionalMinutesMutation.Data, RequestTripAdditionalMinutesMutation.Data, Operation.Variables>
{
  override fun name(): OperationName = OPERATION_NAME

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun operationId(): String = "f654157315c614ddc58b6fe5e34585da35769ed59c832cb522b5495029593b71"

  /**
   * Returns the parsed Data unchanged, so the mutation's result type is Data itself.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Each call returns a new mapper that hands the reader to Data.invoke, which starts the nested
   * parse.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data(responseReader)
  }

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller {
      return object : f_2 {
        override fun marshal(writer: InputFieldWriter) {
          // The keys must match the $tripId and $dockGroupId variable names in QUERY_DOCUMENT and
          // the argument bindings in Data.RESPONSE_FIELDS; renaming one side breaks the binding.
          writer.writeCustom("tripId", CustomScalarType.ID, tripId)

          writer.writeCustom("dockGroupId", CustomScalarType.ID, dockGroupId)
        }
      }
    }

    // Gives the same two values under the same keys as the marshaller, as plain strings.
    override fun valueMap(): Map<String, Any> = mapOf("tripId" to tripId, "dockGroupId" to dockGroupId)
  }

  override fun variables(): Operation.Variables = variables

  /**
   * Passes both flags and the scalar adapters straight to Apollo's composer, which reads this
   * operation's name, document and variables.
   */
  override fun composeRequestBody(
    withDataFields: Boolean,
    withCacheControl: Boolean,
    scalarTypeAdapters: t
  ): ByteString = OperationRequestBodyComposer.compose(this, withDataFields, withCacheControl, scalarTypeAdapters)

  override fun toString(): String =
      "RequestTripAdditionalMinutesMutation(tripId=$tripId, dockGroupId=$dockGroupId)"

  /**
   * Result of the mutation; __typename names the returned type, and the fragment field for the
   * other type is null.
   */
  data class RequestTripAdditionalMinutes(
    val __typename: String,
    val asTripAdditionalMinutes: AsTripAdditionalMinutes?,
    val asTripAdditionalMinutesError: AsTripAdditionalMinutesError?
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        // Writes __typename first, then each fragment's own fields; a fragment that is null passes
        // a null marshaller.
        writer.writeString(RESPONSE_FIELDS[0], this@RequestTripAdditionalMinutes.__typename)

        val asTripAdditionalMinutes = this@RequestTripAdditionalMinutes.asTripAdditionalMinutes
        writer.writeFragment(asTripAdditionalMinutes?.marshaller())
        val asTripAdditionalMinutesError =
            this@RequestTripAdditionalMinutes.asTripAdditionalMinutesError
        writer.writeFragment(asTripAdditionalMinutesError?.marshaller())
      }
    }

    companion object {
      operator fun invoke(reader: ResponseReader): RequestTripAdditionalMinutes {
        // __typename is declared non-null, so !! throws NullPointerException if the reply omits
        // it.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The type condition in RESPONSE_FIELDS[1] selects the branch: with __typename
        // "TripAdditionalMinutesError", this stays null and asTripAdditionalMinutesError is read
        // instead.
        val asTripAdditionalMinutes = reader.readFragment<AsTripAdditionalMinutes>(RESPONSE_FIELDS[1]) { reader ->
          AsTripAdditionalMinutes(reader)
        }
        val asTripAdditionalMinutesError =
            reader.readFragment<AsTripAdditionalMinutesError>(RESPONSE_FIELDS[2]) { reader ->
          AsTripAdditionalMinutesError(reader)
        }
        return RequestTripAdditionalMinutes(__typename = __typename,
            asTripAdditionalMinutes = asTripAdditionalMinutes, asTripAdditionalMinutesError =
            asTripAdditionalMinutesError)
      }

      /**
       * Index 0 is the plain __typename string; indices 1 and 2 are fragment entries that reuse
       * that name and differ only by type condition. Readers and marshallers index this array by
       * position, so the order must not change.
       */
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false,
          null), ResponseField.forFragment("__typename", "__typename",
          listOf(ResponseField.Condition.typeCondition(arrayOf("TripAdditionalMinutes")))),
          ResponseField.forFragment("__typename", "__typename",
          listOf(ResponseField.Condition.typeCondition(arrayOf("TripAdditionalMinutesError")))))
    }
  }

  /**
   * Fields of the success branch: the granted minutes and the time they were created.
   */
  data class AsTripAdditionalMinutes(
    val __typename: String,
    /**
     * The additional minutes
     */
    val value: Int,
    val createdAt: Date
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], this@AsTripAdditionalMinutes.__typename)
        writer.writeInt(RESPONSE_FIELDS[1], this@AsTripAdditionalMinutes.value)
        // The cast holds because RESPONSE_FIELDS[2] is built with forCustomType; writeCustom needs
        // the CustomTypeField type.
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@AsTripAdditionalMinutes.createdAt)
      }
    }

    companion object {
      operator fun invoke(reader: ResponseReader): AsTripAdditionalMinutes {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val value = reader.readInt(RESPONSE_FIELDS[1])!!
        // createdAt is read through the ISODATETIME custom scalar into a Date; !! throws if the
        // value is null.
        val createdAt = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        return AsTripAdditionalMinutes(__typename = __typename, value = value, createdAt = createdAt)
      }

      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false,
          null), ResponseField.forInt("value", "value", null, false, null), ResponseField.forCustomType("createdAt",
          "createdAt", null, false, CustomScalarType.ISODATETIME, null))
    }
  }

  data class AsTripAdditionalMinutesError(
    val __typename: String,
    val code: TripRequestError,
    val message: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(RESPONSE_FIELDS[0], this@AsTripAdditionalMinutesError.__typename)
        // Writes the enum's rawValue, the same string that invoke passes to safeValueOf, so the
        // code round-trips as text.
        writer.writeString(RESPONSE_FIELDS[1], this@AsTripAdditionalMinutesError.code.rawValue)
        writer.writeString(RESPONSE_FIELDS[2], this@AsTripAdditionalMinutesError.message)
      }
    }

    companion object {
      operator fun invoke(reader: ResponseReader): AsTripAdditionalMinutesError {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // The enum arrives as a string and is mapped to TripRequestError with safeValueOf; !!
        // throws only when the string is null.
        val code = TripRequestError.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
        val message = reader.readString(RESPONSE_FIELDS[2])!!
        return AsTripAdditionalMinutesError(__typename = __typename, code = code,
            message = message)
      }

      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false,
          null), ResponseField.forEnum("code", "code", null, false, null), ResponseField.forString("message",
          "message", null, false, null))
    }
  }

  /**
   * Root of the reply; the mutation field is non-null, so every parsed Data holds a
   * RequestTripAdditionalMinutes.
   */
  data class Data(
    val requestTripAdditionalMinutes: RequestTripAdditionalMinutes
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
        writer.writeObject(RESPONSE_FIELDS[0], this@Data.requestTripAdditionalMinutes.marshaller())
      }
    }

    companion object {
      operator fun invoke(reader: ResponseReader): Data {
        // readObject returns null if the field is absent, and !! turns that into a
        // NullPointerException.
        val requestTripAdditionalMinutes = reader.readObject<RequestTripAdditionalMinutes>(RESPONSE_FIELDS[0]) { reader ->
          RequestTripAdditionalMinutes(reader)
        }!!
        return Data(requestTripAdditionalMinutes = requestTripAdditionalMinutes)
      }

      /**
       * Each argument map entry ties a field argument to a variable of the same name. For example,
       * tripId is read from the variable named "tripId" in the variables object.
       */
      val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("requestTripAdditionalMinutes", "requestTripAdditionalMinutes", mapOf<String, Any>("tripId" to mapOf("kind" to "Variable", "variableName" to "tripId"), "dockGroupId" to mapOf("kind" to "Variable", "variableName" to "dockGroupId")), false, null))
    }
  }

  companion object {
    /**
     * The returned name must equal the operation name written in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: o = object : o {
      override fun name(): String = "RequestTripAdditionalMinutes"
    }

    /**
     * Minified once at class load. ${"$"} emits a literal dollar sign, because Kotlin would
     * otherwise treat $tripId in the raw string as a template. The selection set matches the three
     * RESPONSE_FIELDS arrays above.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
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
