package no.talrebex.bysykkel

import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.p
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import j.i_2
import no.talrebex.bysykkel.fragments.AvailabilityInfoFields
import no.talrebex.bysykkel.type.AccessType
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.StationStatus

/**
 * Query for the dock groups of one system. Two instances with the same systemId and superpowers
 * are equal and hash alike, so they can share cached results.
 */
class DockGroupsQuery(val systemId:String, val superpowers:Boolean):
    p<DockGroupsQuery.Data, DockGroupsQuery.Data, n.c_2>
{
    // Variables of the query, as a map and as an input field marshaller
    @Transient
    private val variables = object:n.c_2() {
        // Keys must match the variable names declared in OPERATION_DOCUMENT ($systemId,
        // $superpowers). A renamed key leaves the server without that required variable.
        override fun c():Map <String, Any> {
            val obj = mutableMapOf<String, Any>()
            val systemIdKey:String = "systemId"
            val systemId=this@DockGroupsQuery.systemId
            obj.put(systemIdKey, systemId)
            obj.put("superpowers", this@DockGroupsQuery.superpowers)
            return obj;
        }

        override fun b(): f_2 {
            val marshaller = object : f_2 {
                override fun a(writer: g_2) {
                    val systemId=this@DockGroupsQuery.systemId
                    // systemId is written as the ID custom scalar so it matches the `ID!` type
                    // declared for the variable in the query text.
                    writer.d("systemId", CustomScalarType.ID, systemId)
                    writer.g("superpowers", superpowers)
                }
            }
            return marshaller;
        }

    }

    override fun b(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: t
    ): i_2 {
        // The flags decide whether the request carries the hash from c(), the full query text from
        // e(), or both. The body is built from this query's variables.
        var body = h_2.a(this,autoPersistQueries,withQueryDocument,scalarTypeAdapters)
        return body;
    }

    override fun d(): m<Data> {
        val mapper = DataMapper()
        return mapper;
    }

    override fun e() = OPERATION_DOCUMENT
    override fun g(): n.c_2 {
        val c = variables
        return c;
    }

    /**
     * Hash that identifies this operation when queries are persisted. It has to change whenever
     * OPERATION_DOCUMENT changes, or the server may match a different query.
     */
    override fun c(): String = "c99aa64dc64900e19e4b8df3d2a67c802e60dbbf986a697613d43076988aa36c"

    override fun a(): o = OPERATION_NAME

    override fun equals(other: Any?):Boolean{
        if(this===other) return true
        if(other !is DockGroupsQuery) return false
        val that = other as DockGroupsQuery
        if(this.systemId != that.systemId) return false
        if(this.superpowers != that.superpowers) return false
        return true
    }

    override fun hashCode():Int{
        var result = systemId.hashCode()
        // Standard 31-multiplier combination. For example, if systemId.hashCode() is 5 and
        // superpowers is true, the result is 31 * 5 + 1 = 156.
        result = 31 * result + if (superpowers) 1 else 0
        return result
    }

    override fun f(data: Data) = data
    override fun toString() = "DockGroupsQuery(systemId=$systemId, superpowers=$superpowers)"

    class DataMapper: m<Data> {
        override fun a(responseReader: e.a.a.h.v.o): Data {
            return Data.map(responseReader)
        }
    }
    data class Data(val dockGroups:List<DockGroup?>):n.b_2{
        override fun a(): e.a.a.h.v.n {
            val n = object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    // Null entries in the list are passed through as null items, so their position
                    // in the list is kept.
                    writer.d(FIELDS[0], this@Data.dockGroups) { list, listItemWriter ->
                        if (list != null) {
                            for(dockgroup in list) {
                                listItemWriter.a(dockgroup?.marshaller())
                            }
                        }
                    }
                }
            }
            return n
        }


        companion object {
            private val FIELDS:Array<r> = arrayOf(
                r.a.g(
                    "dockGroups", "dockGroups",
                    mapOf(
                        "systemId" to mapOf("kind" to "Variable", "variableName" to "systemId"), "superpowers" to mapOf("kind" to "Variable", "variableName" to "superpowers")
                    ),
                false,null)
            )
            /**
             * dockGroups is declared non-null, so the `!!` fails with an exception when the
             * response lacks it. Individual entries may still be null.
             */
            fun map(reader: e.a.a.h.v.o):DockGroupsQuery.Data {
                val dockgroups = reader.g(FIELDS[0]) {listReader ->
                    listReader.b { itemReader ->
                        DockGroup.map(itemReader)
                    }
                }!!
                return DockGroupsQuery.Data(dockgroups)
            }

        }
    }

    data class DockGroup(
        val __typename: String,
        val id:String,
        val enabled:Boolean,
        val state:StationStatus,
        val title:String?,
        val subTitle:String?,
        val coord:Coord?,
        val requestFences:List<RequestFence?>?,
        val lockFences:List<LockFence?>?,
        val type:AccessType?,
        val availabilityInfo: AvailabilityInfo?
        ){
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(FIELDS[0], this@DockGroup.__typename)
                    writer.b(FIELDS[1] as r.d_2, this@DockGroup.id)
                    writer.e(FIELDS[2], this@DockGroup.enabled)
                    writer.f(FIELDS[3],this@DockGroup.state.rawValue)
                    writer.f(FIELDS[4], this@DockGroup.title)
                    writer.f(FIELDS[5], this@DockGroup.subTitle)
                    writer.c(FIELDS[6], this@DockGroup.coord?.marshaller())
                    writer.d(FIELDS[7], this@DockGroup.requestFences) {list, listItemWriter ->
                        if(list != null) {
                            for (item in list) {
                                listItemWriter.a(item?.marshaller())
                            }
                        }

                    }
                    writer.d(FIELDS[8], this@DockGroup.lockFences) {list, listItemWriter ->
                        if(list != null){
                            for (item in list) {
                                listItemWriter.a(item?.marshaller())
                            }


                        }

                    }
                    // AccessType is nullable. When it is absent, null is written rather than a raw
                    // value.
                    writer.f(FIELDS[9], if (this@DockGroup.type != null) this@DockGroup.type!!.rawValue else null)
                    writer.c(FIELDS[10], if (this@DockGroup.availabilityInfo != null) this@DockGroup.availabilityInfo!!.marshaller() else null)
                }
            }
        }

        companion object {
            /**
             * The order here is relied on by index in marshaller() and map(). Inserting a field
             * means shifting every FIELDS[n] reference to match.
             */
            private val FIELDS: Array<r> = arrayOf(
                r.a.i("__typename", "__typename", null, false, null),
                r.a.b("id", "id", null, false, CustomScalarType.ID, null),
                r.a.a("enabled","enabled",null,false,null),
                r.a.d("state","state",null,false,null),
                r.a.i("title","title",null,true,null),
                r.a.i("subTitle","subTitle",null,true,null),
                r.a.h("coord","coord",null,true,null),
                r.a.g("requestFences","requestFences",null, true,null),
                r.a.g("lockFences","lockFences",null, true,null),
                r.a.d("type","type",null, true,null),
                r.a.h("availabilityInfo","availabilityInfo",null, true,null)
            )
            fun map(reader: e.a.a.h.v.o): DockGroupsQuery.DockGroup {

                // The first five fields are declared non-null in FIELDS. When any of them is
                // missing, the `!!` throws and the whole response fails to map, not just this
                // group.
                val typename = reader.f(FIELDS[0])!!
                val id = reader.c<String>(FIELDS[1] as r.d_2)!!
                val enabled = reader.j(FIELDS[2])!!
                // The raw string is converted to StationStatus here. Whatever fromRawValue returns
                // for an unknown value becomes the state.
                val state = StationStatus.fromRawValue(reader.f(FIELDS[3])!!)
                val title = reader.f(FIELDS[4])
                val subTitle = reader.f(FIELDS[5])
                // coord and availabilityInfo are optional objects. The nested mapper runs only
                // when the object is present.
                val coord = reader.d(FIELDS[6]) { coordReader ->
                    Coord.map(coordReader)
                }
                val requestFences = reader.g(FIELDS[7]) { listReader ->
                    listReader.b { itemReader ->
                        RequestFence.map(itemReader)
                    }
                }
                val lockFences = reader.g(FIELDS[8]) { listReader ->
                    listReader.b { itemReader ->
                        LockFence.map(itemReader)
                    }
                }
                // Read as a raw string and converted to AccessType only when it is present, just
                // below.
                val type = reader.f(FIELDS[9])

                val availabilityInfo = reader.d(FIELDS[10]) { infoReader ->
                    AvailabilityInfo.map(infoReader)
                }

                return DockGroupsQuery.DockGroup(
                    __typename = typename, id = id, enabled = enabled, state = state, title = title, subTitle = subTitle, coord = coord, requestFences = requestFences, lockFences = lockFences, type = type?.let{
                        AccessType.fromRawValue(it)
                    }, availabilityInfo = availabilityInfo
                )
            }

        }
    }


    data class Coord(val __typename:String,val lat:Double?, val lng:Double?){
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(FIELDS[0], this@Coord.__typename)
                    // lat and lng are nullable, so a coordinate can be written with one or both
                    // parts missing.
                    writer.h(FIELDS[1], this@Coord.lat)
                    writer.h(FIELDS[2], this@Coord.lng)
                }
            }

        }

        companion object {
            private val FIELDS:Array<r> = arrayOf(
                r.a.i("__typename", "__typename", null,false, null),
                r.a.c("lat", "lat", null, true, null),
                r.a.c("lng", "lng", null, true, null),
            )

            fun map(reader: e.a.a.h.v.o): Coord {
                val typename = reader.f(FIELDS[0])!!
                val lat = reader.k(FIELDS[1])
                val lng = reader.k(FIELDS[2])
                return Coord(
                    __typename = typename,
                    lat = lat,
                    lng = lng
                )
            }
        }
    }

    data class RequestFence(val __typename:String,val lat:Double?, val lng:Double?){
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(FIELDS[0], this@RequestFence.__typename)
                    writer.h(FIELDS[1], this@RequestFence.lat)
                    writer.h(FIELDS[2], this@RequestFence.lng)
                }
            }
        }

        companion object {
            private val FIELDS:Array<r> = arrayOf(
                r.a.i("__typename", "__typename", null,false, null),
                r.a.c("lat", "lat", null, true, null),
                r.a.c("lng", "lng", null, true, null),
            )

            fun map(reader: e.a.a.h.v.o): RequestFence {
                val typename = reader.f(FIELDS[0])!!
                val lat = reader.k(FIELDS[1])
                val lng = reader.k(FIELDS[2])
                return RequestFence(
                    __typename = typename,
                    lat = lat,
                    lng = lng
                )
            }
        }
    }
    data class LockFence(val __typename:String,val lat:Double?, val lng:Double?){
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(FIELDS[0], this@LockFence.__typename)
                    writer.h(FIELDS[1], this@LockFence.lat)
                    writer.h(FIELDS[2], this@LockFence.lng)
                }
            }
        }

        companion object {
            private val FIELDS:Array<r> = arrayOf(
                r.a.i("__typename", "__typename", null,false, null),
                r.a.c("lat", "lat", null, true, null),
                r.a.c("lng", "lng", null, true, null),
            )

            fun map(reader: e.a.a.h.v.o): LockFence {
                val typename = reader.f(FIELDS[0])!!
                val lat = reader.k(FIELDS[1])
                val lng = reader.k(FIELDS[2])
                return LockFence(
                    __typename = typename,
                    lat = lat,
                    lng = lng
                )
            }
        }
    }

    data class AvailabilityInfo(
        val __typename: String,
        val fragments: Fragments
    ) {

        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(FIELDS[0], this@AvailabilityInfo.__typename)
                    // The fragment fields are written into the same writer as __typename. They sit
                    // at the same level of the object, not nested under a key.
                    this@AvailabilityInfo.fragments.marshaller().a(writer)
                }
            }
        }
        companion object {
            /**
             * Only FIELDS[0] is read by this class. The fragment's own fields are handled by
             * Fragments.
             */
            private val FIELDS: Array<r> = arrayOf(r.a.i("__typename", "__typename", null, false, null), r.a.i("__typename", "__typename", null, false, null))
            fun map(reader: e.a.a.h.v.o): DockGroupsQuery.AvailabilityInfo{
                val typename = reader.f(FIELDS[0])!!
                // Fragments reads from the same reader as __typename, because the spread
                // ...availabilityInfoFields puts its fields directly inside availabilityInfo.
                val fragments = Fragments.map(reader)
                return AvailabilityInfo(
                    __typename = typename,
                    fragments = fragments
                )
            }
        }

        data class Fragments(
            val availabilityInfoFields: AvailabilityInfoFields
        ) {
            fun marshaller(): e.a.a.h.v.n {
                return object : e.a.a.h.v.n {
                    override fun a(writer: e.a.a.h.v.p) {
                        writer.g(this@Fragments.availabilityInfoFields.marshaller())
                    }
                }
            }

            companion object {
                private val FIELDS: Array<r> = arrayOf(
                    r.a.e("__typename", "__typename", null)
                )

                fun map(reader: e.a.a.h.v.o): DockGroupsQuery.AvailabilityInfo.Fragments {
                    return DockGroupsQuery.AvailabilityInfo.Fragments(
                        availabilityInfoFields = reader.b(FIELDS[0]) { fragmentReader ->
                            AvailabilityInfoFields.map(fragmentReader)
                        }!!
                    )
                }
            }
        }
    }




    companion object {
        private val OPERATION_NAME: o = object : o {
            override fun a(): String {
                return "DockGroups"
            }
        }

        /**
         * trimMargin strips everything up to and including each leading '|'. ${'$'} produces a
         * literal '$' for the GraphQL variables without triggering Kotlin string templates.
         */
        private val OPERATION_DOCUMENT = k_2.a("""
            |query DockGroups(${'$'}systemId: ID!, ${'$'}superpowers: Boolean!) {
            |  dockGroups(systemId: ${'$'}systemId, superpowers: ${'$'}superpowers) {
            |    __typename
            |    id
            |    enabled
            |    state
            |    title
            |    subTitle
            |    coord {
            |      __typename
            |      lat
            |      lng
            |    }
            |    requestFences {
            |      __typename
            |      lat
            |      lng
            |    }
            |    lockFences {
            |      __typename
            |      lat
            |      lng
            |    }
            |    type
            |    availabilityInfo {
            |      __typename
            |      ...availabilityInfoFields
            |    }
            |  }
            |}
            |fragment availabilityInfoFields on DockGroupAvailability {
            |  __typename
            |  totalNumberOfDocks
            |  availableDocks
            |  availableVirtualDocks
            |  availablePhysicalDocks
            |  availableVehicles
            |  brokenDocks
            |  brokenVehicles
            |  virtualOverflowAllowed
            |  operationsManagesCapacity
            |  availableVehicleCategories {
            |    __typename
            |    category
            |    count
            |  }
            |  unavailableVehicleCategories {
            |    __typename
            |    category
            |    count
            |  }
            |}
            """.trimMargin())
    }
}
