package no.talrebex.bysykkel

import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.p
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import j.i_2
import java.util.Date
import kotlin.jvm.Transient
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.QueryOptions

/** TripHistoryQuery retrieves the trips of a system's trip history */
@Suppress("NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
data class TripHistoryQuery(
  val systemID: String,
  val options: e.a.a.h.k_2<QueryOptions>
) : p<TripHistoryQuery.Data, TripHistoryQuery.Data, n.c_2> {
  /**
   * Kept out of equality and serialization because it only wraps systemID and options, which
   * already carry the query's state.
   */
  @Transient
  private val variables: n.c_2 = object : n.c_2 {
    override fun b(): f_2 {
      // Captured into a local so the writer closure reads the constructor value and not the
      // variables object's own scope.
      val systemID: String = this@TripHistoryQuery.systemID

      return object : f_2 {
        override fun a(writer: g_2) {
          writer.d("systemID", CustomScalarType.ID, systemID)
          // Only a defined optional input is written, so an absent options value stays out of the
          // request while an explicit null is still sent as null.
          if (options.c) {
            val options: QueryOptions? = options.b
            writer.b("options", options?.marshaller())
          }
        }
      }
    }
    override fun c(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
      result["systemID"] = systemID
      // Same rule as the writer above: options appears in the variables map only when it was
      // defined, keeping the map in step with what gets serialized.
      if (options.c) {
        result["options"] = options.b
      }
      return result
    }
  }

  override fun g(): n.c_2 = variables

  override fun a(): o = operation

  override fun b(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 = e.a.a.h.v.h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun d(): m<Data> = m.invoke { reader ->
    Data.map(reader)
  }

  override fun e(): String = query

  override fun f(data: Data): Data = data

  /**
   * Identifies this exact query text; it must change whenever the query string below changes, or
   * persisted-query lookups will refer to a different document.
   */
  override fun c(): String = "5095e1e4f69cad09756533a52e37f58f4ce9b062fcdf24874e33e2489eb0d70b"

  /** TripHistory is a list of trips */
  data class Data(
    val trips: List<Trip?>?
  ) : n.b_2 {
    override fun a(): e.a.a.h.v.n = e.a.a.h.v.n.invoke { writer ->
      writer.d(RESPONSE_FIELDS[0], trips) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.a(value?.marshaller())
        }
      }
    }

    companion object {
      /**
       * The trips field gets systemId and options from the operation variables, so the query's
       * argument names and the variable names must stay aligned.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.g("trips", "trips", mapOf(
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
       * A null trips list or null entries are kept as null and not dropped, matching the nullable
       * List<Trip?>? type.
       */
      fun map(reader: e.a.a.h.v.o): Data {
        return Data(
          trips = reader.g(RESPONSE_FIELDS[0]) { reader ->
            reader.b { reader ->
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
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n.invoke { writer ->
      writer.f(RESPONSE_FIELDS[0], __typename)
      writer.f(RESPONSE_FIELDS[1], title)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.i("title", "title", null, true, null)
      )

      /**
       * __typename is always requested and non-null; title may be absent.
       */
      fun map(reader: e.a.a.h.v.o): DockGroup {
        return DockGroup(
          __typename = reader.f(RESPONSE_FIELDS[0])!!,
          title = reader.f(RESPONSE_FIELDS[1])
        )
      }
    }
  }

  /** Start dock */
  data class StartDock(
    val __typename: String,
    val dockGroup: DockGroup
  ) {
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n.invoke { writer ->
      writer.f(RESPONSE_FIELDS[0], __typename)
      writer.c(RESPONSE_FIELDS[1], dockGroup.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.h("dockGroup", "dockGroup", null, false, null)
      )

      /**
       * dockGroup is required, so a response with a start dock but no dockGroup fails on the
       * non-null assertion.
       */
      fun map(reader: e.a.a.h.v.o): StartDock {
        return StartDock(
          __typename = reader.f(RESPONSE_FIELDS[0])!!,
          dockGroup = reader.d(RESPONSE_FIELDS[1]) { reader ->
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
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n.invoke { writer ->
      writer.f(RESPONSE_FIELDS[0], __typename)
      writer.f(RESPONSE_FIELDS[1], title)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.i("title", "title", null, true, null)
      )

      fun map(reader: e.a.a.h.v.o): DockGroup1 {
        return DockGroup1(
          __typename = reader.f(RESPONSE_FIELDS[0])!!,
          title = reader.f(RESPONSE_FIELDS[1])
        )
      }
    }
  }

  /** End dock */
  data class EndDock(
    val __typename: String,
    val dockGroup: DockGroup1
  ) {
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n.invoke { writer ->
      writer.f(RESPONSE_FIELDS[0], __typename)
      writer.c(RESPONSE_FIELDS[1], dockGroup.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.h("dockGroup", "dockGroup", null, false, null)
      )

      fun map(reader: e.a.a.h.v.o): EndDock {
        return EndDock(
          __typename = reader.f(RESPONSE_FIELDS[0])!!,
          dockGroup = reader.d(RESPONSE_FIELDS[1]) { reader ->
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
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n.invoke { writer ->
      writer.f(RESPONSE_FIELDS[0], __typename)
      // The cast is needed because custom scalar fields are written through the custom-type
      // overload; entries at indexes 1 to 3 must stay custom-type fields or this throws.
      writer.b(RESPONSE_FIELDS[1] as r.d_2, id)
      writer.b(RESPONSE_FIELDS[2] as r.d_2, startedAt)
      writer.b(RESPONSE_FIELDS[3] as r.d_2, endedAt)
      writer.a(RESPONSE_FIELDS[4], duration)
      writer.c(RESPONSE_FIELDS[5], startDock?.marshaller())
      writer.c(RESPONSE_FIELDS[6], endDock?.marshaller())
    }

    companion object {
      /**
       * Marshaller and map index into this array by position, so reordering entries requires
       * updating both.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.b("id", "id", null, false, CustomScalarType.ID, null),
        r.b("startedAt", "startedAt", null, true, CustomScalarType.ISODATETIME, null),
        r.b("endedAt", "endedAt", null, true, CustomScalarType.ISODATETIME, null),
        r.f("duration", "duration", null, true, null),
        r.h("startDock", "startDock", null, true, null),
        r.h("endDock", "endDock", null, true, null)
      )

      fun map(reader: e.a.a.h.v.o): Trip {
        return Trip(
          __typename = reader.f(RESPONSE_FIELDS[0])!!,
          id = reader.c<String>(RESPONSE_FIELDS[1] as r.d_2)!!,
          startedAt = reader.c<Date>(RESPONSE_FIELDS[2] as r.d_2),
          endedAt = reader.c<Date>(RESPONSE_FIELDS[3] as r.d_2),
          duration = reader.e(RESPONSE_FIELDS[4]),
          startDock = reader.d(RESPONSE_FIELDS[5]) { reader ->
            StartDock.map(reader)
          },
          endDock = reader.d(RESPONSE_FIELDS[6]) { reader ->
            EndDock.map(reader)
          }
        )
      }
    }
  }

  companion object {
    val operation: o = object : o {
      override fun a(): String = "TripHistory"
    }

    /**
     * Field names and nesting here must match every RESPONSE_FIELDS array, since readers and
     * writers look fields up by the same names.
     */
    val query: String = k_2.a("query TripHistory(\$systemID: ID!, \$options: QueryOptions) {\n" +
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
