/*
 * Defines a GraphQL query that asks the server for one system's trips, optionally narrowed by
 * QueryOptions, and turns the response into nested Kotlin data classes. The Apollo runtime reads
 * the variables, name, query text and id from this object and composes the request through
 * composeRequestBody. When the response arrives, responseFieldMapper starts a chain of map calls:
 * Data.map calls Trip.map, which calls StartDock.map or EndDock.map, which call DockGroup.map or
 * DockGroup1.map. Each nested class keeps a RESPONSE_FIELDS array that its map and marshaller
 * methods index by position, so the array, the reads and the writes must stay in the same order.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import okio.ByteString
import java.util.Date
import kotlin.jvm.Transient
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.QueryOptions
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

/** TripHistoryQuery retrieves the trips of a system's trip history */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
data class TripHistoryQuery(
  val systemID: String,
  val options: Input<QueryOptions>
) : GraphQLQuery<TripHistoryQuery.Data, TripHistoryQuery.Data, Operation.Variables> {
  /**
   * Marked transient, so this field is left out when the query object is serialized with Java
   * serialization.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // systemID is always written, as the ID scalar. options is written only when the Input is
    // defined, so an absent Input leaves the key out, while a defined Input holding null writes an
    // explicit null.
    override fun marshaller(): InputFieldMarshaller {
      val systemID: String = this@TripHistoryQuery.systemID

      return object : f_2 {
        override fun marshal(writer: InputFieldWriter) {
          writer.writeCustom("systemID", CustomScalarType.ID, systemID)
          if (options.defined) {
            val options: QueryOptions? = options.value
            writer.writeObject("options", options?.marshaller())
          }
        }
      }
    }
    // Follows the same rule as marshaller: the map holds systemID alone, or systemID and options
    // when options is defined, so it has either one or two entries.
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["systemID"] = systemID
      if (options.defined) {
        result["options"] = options.value
      }
      return result
    }
  }

  /**
   * Returns the same Variables instance on every call, not a new one.
   */
  override fun variables(): Operation.Variables = variables

  override fun name(): OperationName = operation

  /**
   * The library builds the body; the two flags decide whether the persisted-query id, the full
   * document text, or both are sent.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  /**
   * The runtime calls this with a reader placed on the response's root data object.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
    Data.map(reader)
  }

  override fun queryDocument(): String = query

  /**
   * Data is passed through unchanged, which is why GraphQLQuery's first two type arguments are
   * both Data.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Fixed identifier for this query document, used when the request goes by persisted-query id
   * instead of by text.
   */
  override fun operationId(): String = "5095e1e4f69cad09756533a52e37f58f4ce9b062fcdf24874e33e2489eb0d70b"

  /** TripHistory is a list of trips */
  data class Data(
    val trips: List<Trip?>?
  ) : Operation.Data {
    /**
     * A null list stays null, and a null trip inside the list is written as null; every other trip
     * writes itself through its own marshaller.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeList(RESPONSE_FIELDS[0], trips) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value?.marshaller())
        }
      }
    }

    companion object {
      /**
       * The one field, trips, has two arguments: the server's systemId argument is bound to the
       * systemID variable and options to the options variable. The true flag marks trips as
       * nullable.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forList("trips", "trips", mapOf(
          "systemId" to mapOf(
            "kind" to "Variable",
            "variableName" to "systemID"
          ),
          "options" to mapOf(
            "kind" to "Variable",
            "variableName" to "options"
          )
        ), true, null)
      )

      /**
       * readList returns null when trips is null and keeps null items in place, so a JSON array
       * [trip, null] becomes listOf(Trip, null).
       */
      fun map(reader: ResponseReader): Data {
        return Data(
          trips = reader.readList(RESPONSE_FIELDS[0]) { reader ->
            reader.readObject { reader ->
              Trip.map(reader)
            }
          }
        )
      }
    }
  }

  /** Dock group */
  data class DockGroup(
    val __typename: String,
    val title: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], title)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("title", "title", null, true, null)
      )

      /**
       * __typename is required, and !! throws a NullPointerException if it is missing; title may
       * be null.
       */
      fun map(reader: ResponseReader): DockGroup {
        return DockGroup(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          title = reader.readString(RESPONSE_FIELDS[1])
        )
      }
    }
  }

  /** Start dock */
  data class StartDock(
    val __typename: String,
    val dockGroup: DockGroup
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], dockGroup.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("dockGroup", "dockGroup", null, false, null)
      )

      /**
       * Both fields are required: if the server sends no dockGroup, the !! after readObject
       * throws.
       */
      fun map(reader: ResponseReader): StartDock {
        return StartDock(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          dockGroup = reader.readObject(RESPONSE_FIELDS[1]) { reader ->
            DockGroup.map(reader)
          }!!
        )
      }
    }
  }

  /** Dock group */
  data class DockGroup1(
    val __typename: String,
    val title: String?
  ) {
    /**
     * Has the same shape as DockGroup but is a separate type, reached through the end dock's path.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], title)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("title", "title", null, true, null)
      )

      fun map(reader: ResponseReader): DockGroup1 {
        return DockGroup1(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          title = reader.readString(RESPONSE_FIELDS[1])
        )
      }
    }
  }

  /** End dock */
  data class EndDock(
    val __typename: String,
    val dockGroup: DockGroup1
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeObject(RESPONSE_FIELDS[1], dockGroup.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("dockGroup", "dockGroup", null, false, null)
      )

      /**
       * Mirrors StartDock.map, with dockGroup required in the same way.
       */
      fun map(reader: ResponseReader): EndDock {
        return EndDock(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          dockGroup = reader.readObject(RESPONSE_FIELDS[1]) { reader ->
            DockGroup1.map(reader)
          }!!
        )
      }
    }
  }

  /** Represents a trip */
  data class Trip(
    val __typename: String,
    val id: String,
    val startedAt: Date?,
    val endedAt: Date?,
    val duration: Int?,
    val startDock: StartDock?,
    val endDock: EndDock?
  ) {
    /**
     * The casts are needed because the array's type is ResponseField, so entries 1 to 3 must stay
     * forCustomType fields or the cast throws ClassCastException.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, startedAt)
      writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, endedAt)
      writer.writeInt(RESPONSE_FIELDS[4], duration)
      writer.writeObject(RESPONSE_FIELDS[5], startDock?.marshaller())
      writer.writeObject(RESPONSE_FIELDS[6], endDock?.marshaller())
    }

    companion object {
      /**
       * id is a non-null ID scalar, startedAt and endedAt are nullable ISODATETIME scalars, and
       * the remaining fields are nullable.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
        ResponseField.forCustomType("startedAt", "startedAt", null, true, CustomScalarType.ISODATETIME, null),
        ResponseField.forCustomType("endedAt", "endedAt", null, true, CustomScalarType.ISODATETIME, null),
        ResponseField.forInt("duration", "duration", null, true, null),
        ResponseField.forObject("startDock", "startDock", null, true, null),
        ResponseField.forObject("endDock", "endDock", null, true, null)
      )

      /**
       * The Date reads depend on the adapter registered in ScalarTypeAdapters for ISODATETIME. A
       * null startDock or endDock skips its nested map call and stays null.
       */
      fun map(reader: ResponseReader): Trip {
        return Trip(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!,
          startedAt = reader.readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField),
          endedAt = reader.readCustomType<Date>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField),
          duration = reader.readInt(RESPONSE_FIELDS[4]),
          startDock = reader.readObject(RESPONSE_FIELDS[5]) { reader ->
            StartDock.map(reader)
          },
          endDock = reader.readObject(RESPONSE_FIELDS[6]) { reader ->
            EndDock.map(reader)
          }
        )
      }
    }
  }

  companion object {
    /**
     * The name returned here must match the operation name in the query text, TripHistory.
     */
    val operation: o = object : o {
      override fun name(): String = "TripHistory"
    }

    /**
     * The escaped \$ keeps Kotlin from treating $systemID and $options as string templates. Minify
     * removes formatting whitespace before the text is sent, and the order of the selected fields
     * matches the RESPONSE_FIELDS arrays.
     */
    val query: String = QueryDocumentMinifier.minify("query TripHistory(\$systemID: ID!, \$options: QueryOptions) {\n" +
        "  trips(systemId: \$systemID, options: \$options) {\n" +
        "    __typename\n" +
        "    id\n" +
        "    startedAt\n" +
        "    endedAt\n" +
        "    duration\n" +
        "    startDock {\n" +
        "      __typename\n" +
        "      dockGroup {\n" +
        "        __typename\n" +
        "        title\n" +
        "      }\n" +
        "    }\n" +
        "    endDock {\n" +
        "      __typename\n" +
        "      dockGroup {\n" +
        "        __typename\n" +
        "        title\n" +
        "      }\n" +
        "    }\n" +
        "  }\n" +
        "}")
  }
}
