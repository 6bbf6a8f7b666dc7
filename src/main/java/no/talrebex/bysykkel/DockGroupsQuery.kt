/*
 * Defines a GraphQL query that fetches the dock groups of one system, along with the Kotlin types
 * its response is read into and written back from. DockGroupsQuery supplies the document text,
 * name, fixed id and its two variables, and composeRequestBody passes all of them to
 * OperationRequestBodyComposer. When a response comes back, DataMapper calls Data.map, which calls
 * DockGroup.map for each list item; that in turn calls the Coord, RequestFence, LockFence and
 * AvailabilityInfo mappers, and AvailabilityInfo hands off to the AvailabilityInfoFields fragment.
 * Each type's marshaller writes its values back in the same FIELDS index order that map reads
 * them, so FIELDS, map, marshaller and the document's selections must change together.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import no.talrebex.bysykkel.fragments.AvailabilityInfoFields
import no.talrebex.bysykkel.type.AccessType
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.StationStatus
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import okio.ByteString as i_2
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMapper as m
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r
import com.apollographql.apollo.api.ScalarTypeAdapters as t

/**
 * The query object holds only its two constructor values, both read-only, and everything else is
 * derived from them on demand.
 */
class DockGroupsQuery(val systemId:String, val superpowers:Boolean):
    GraphQLQuery<DockGroupsQuery.Data, DockGroupsQuery.Data, Operation.Variables>
{
    // Variables of the query, as a map and as an input field marshaller
    @Transient
    private val variables = object:Operation.Variables() {
        // Builds a fresh map on each call, with keys that match the $systemId and $superpowers
        // variable names declared in OPERATION_DOCUMENT; renaming a key without the document
        // breaks the binding.
        override fun valueMap():Map <String, Any> {
            val obj = mutableMapOf<String, Any>()
            val systemIdKey:String = "systemId"
            val systemId=this@DockGroupsQuery.systemId
            obj.put(systemIdKey, systemId)
            obj.put("superpowers", this@DockGroupsQuery.superpowers)
            return obj;
        }

        // The writer names must match the declared variables as well. systemId goes out as the ID
        // custom scalar, so the scalar adapters given to the composer decide its encoding, while
        // superpowers is written as a plain boolean.
        override fun marshaller(): InputFieldMarshaller {
            val marshaller = object : f_2 {
                override fun marshal(writer: InputFieldWriter) {
                    val systemId=this@DockGroupsQuery.systemId
                    writer.writeCustom("systemId", CustomScalarType.ID, systemId)
                    // superpowers resolves to the enclosing query's property, since neither
                    // anonymous object declares one of its own.
                    writer.writeBoolean("superpowers", superpowers)
                }
            }
            return marshaller;
        }

    }

    /**
     * Only delegates: the two flags and the adapters pass through unchanged, and the composer
     * takes everything else from this operation.
     */
    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: t
    ): i_2 {
        var body = OperationRequestBodyComposer.compose(this,autoPersistQueries,withQueryDocument,scalarTypeAdapters)
        return body;
    }

    /**
     * DataMapper keeps no state, so a new instance per call behaves the same as a shared one.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        val mapper = DataMapper()
        return mapper;
    }

    /**
     * Every instance returns the same minified string from the companion object, whatever its
     * variables.
     */
    override fun queryDocument() = OPERATION_DOCUMENT
    override fun variables(): Operation.Variables {
        // Returns the one variables object created with this instance; it reads systemId and
        // superpowers at call time and keeps no copies.
        val c = variables
        return c;
    }

    /**
     * A constant that is identical for every instance, whatever systemId and superpowers hold.
     */
    override fun operationId(): String = "c99aa64dc64900e19e4b8df3d2a67c802e60dbbf986a697613d43076988aa36c"

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Equality looks only at systemId and superpowers; the variables object is not compared, so
     * two separately built queries with the same values are equal.
     */
    override fun equals(other: Any?):Boolean{
        if(this===other) return true
        if(other !is DockGroupsQuery) return false
        val that = other as DockGroupsQuery
        if(this.systemId != that.systemId) return false
        if(this.superpowers != that.superpowers) return false
        return true
    }

    /**
     * Agrees with equals. For example, with systemId hash h, superpowers true gives 31*h+1 and
     * false gives 31*h, so the two variants of one system hash differently.
     */
    override fun hashCode():Int{
        var result = systemId.hashCode()
        result = 31 * result + if (superpowers) 1 else 0
        return result
    }

    /**
     * Data serves as both the raw and the wrapped type, so it passes through unchanged, and null
     * stays null.
     */
    override fun wrapData(data: Data?) = data
    override fun toString() = "DockGroupsQuery(systemId=$systemId, superpowers=$superpowers)"

    /**
     * Adapts Data.map to the ResponseFieldMapper interface that responseFieldMapper() must return.
     */
    class DataMapper: m<Data> {
        override fun map(responseReader: ResponseReader): Data {
            return Data.map(responseReader)
        }
    }
    /**
     * The list itself is non-null, but any entry may be null.
     */
    data class Data(val dockGroups:List<DockGroup?>):Operation.Data{
        override fun marshaller(): ResponseFieldMarshaller {
            val n = object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // A null entry is passed to writeObject as null instead of being skipped, so
                    // positions in the written list match the positions in dockGroups.
                    writer.writeList(FIELDS[0], this@Data.dockGroups) { list, listItemWriter ->
                        if (list != null) {
                            for(dockgroup in list) {
                                listItemWriter.writeObject(dockgroup?.marshaller())
                            }
                        }
                    }
                }
            }
            return n
        }


        companion object {
            /**
             * Holds the single non-optional list field; its arguments map ties dockGroups to the
             * systemId and superpowers variables by name.
             */
            private val FIELDS:Array<r> = arrayOf(
                ResponseField.forList(
                    "dockGroups", "dockGroups",
                    mapOf(
                        "systemId" to mapOf("kind" to "Variable", "variableName" to "systemId"), "superpowers" to mapOf("kind" to "Variable", "variableName" to "superpowers")
                    ),
                false,null)
            )
            fun map(reader: ResponseReader):DockGroupsQuery.Data {
                // The !! turns a null or missing dockGroups list into a NullPointerException,
                // which matches the non-optional flag in FIELDS; individual items still map to
                // null when the response item is null.
                val dockgroups = reader.readList(FIELDS[0]) {listReader ->
                    listReader.readObject { itemReader ->
                        DockGroup.map(itemReader)
                    }
                }!!
                return DockGroupsQuery.Data(dockgroups)
            }

        }
    }

    /**
     * The non-null properties (__typename, id, enabled, state) are exactly those whose FIELDS
     * entries have the optional flag set to false, and the nullable ones have it set to true.
     */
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
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // Writes indices 0 through 10 in order, and each index must refer to the same
                    // field it refers to in map.
                    writer.writeString(FIELDS[0], this@DockGroup.__typename)
                    // The cast holds because index 1 is built with forCustomType, and writing
                    // through it applies the ID scalar adapter.
                    writer.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, this@DockGroup.id)
                    writer.writeBoolean(FIELDS[2], this@DockGroup.enabled)
                    // Enums travel as strings, so state is written by its rawValue, which is the
                    // reverse of the safeValueOf call in map.
                    writer.writeString(FIELDS[3],this@DockGroup.state.rawValue)
                    writer.writeString(FIELDS[4], this@DockGroup.title)
                    writer.writeString(FIELDS[5], this@DockGroup.subTitle)
                    writer.writeObject(FIELDS[6], this@DockGroup.coord?.marshaller())
                    // The lambda checks for null itself so that a null requestFences list writes
                    // no items; null entries inside the list are kept as null objects.
                    writer.writeList(FIELDS[7], this@DockGroup.requestFences) {list, listItemWriter ->
                        if(list != null) {
                            for (item in list) {
                                listItemWriter.writeObject(item?.marshaller())
                            }
                        }

                    }
                    writer.writeList(FIELDS[8], this@DockGroup.lockFences) {list, listItemWriter ->
                        if(list != null){
                            for (item in list) {
                                listItemWriter.writeObject(item?.marshaller())
                            }


                        }

                    }
                    // type is optional, so a null type writes null and a non-null one writes its
                    // rawValue.
                    writer.writeString(FIELDS[9], if (this@DockGroup.type != null) this@DockGroup.type!!.rawValue else null)
                    writer.writeObject(FIELDS[10], if (this@DockGroup.availabilityInfo != null) this@DockGroup.availabilityInfo!!.marshaller() else null)
                }
            }
        }

        companion object {
            /**
             * Index order here fixes the order in both map and marshaller. Entries with optional
             * false are the ones map reads with !!.
             */
            private val FIELDS: Array<r> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
                ResponseField.forBoolean("enabled","enabled",null,false,null),
                ResponseField.forEnum("state","state",null,false,null),
                ResponseField.forString("title","title",null,true,null),
                ResponseField.forString("subTitle","subTitle",null,true,null),
                ResponseField.forObject("coord","coord",null,true,null),
                ResponseField.forList("requestFences","requestFences",null, true,null),
                ResponseField.forList("lockFences","lockFences",null, true,null),
                ResponseField.forEnum("type","type",null, true,null),
                ResponseField.forObject("availabilityInfo","availabilityInfo",null, true,null)
            )
            fun map(reader: ResponseReader): DockGroupsQuery.DockGroup {

                // A missing required value throws a NullPointerException here, before any
                // DockGroup is built, so no partially filled object is ever returned.
                val typename = reader.readString(FIELDS[0])!!
                val id = reader.readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField)!!
                val enabled = reader.readBoolean(FIELDS[2])!!
                // state is read as its raw string and must be non-null before
                // StationStatus.safeValueOf converts it.
                val state = StationStatus.safeValueOf(reader.readString(FIELDS[3])!!)
                val title = reader.readString(FIELDS[4])
                val subTitle = reader.readString(FIELDS[5])
                val coord = reader.readObject(FIELDS[6]) { coordReader ->
                    Coord.map(coordReader)
                }
                val requestFences = reader.readList(FIELDS[7]) { listReader ->
                    listReader.readObject { itemReader ->
                        RequestFence.map(itemReader)
                    }
                }
                val lockFences = reader.readList(FIELDS[8]) { listReader ->
                    listReader.readObject { itemReader ->
                        LockFence.map(itemReader)
                    }
                }
                // type stays a raw nullable string here and is converted only when the DockGroup
                // is built.
                val type = reader.readString(FIELDS[9])

                val availabilityInfo = reader.readObject(FIELDS[10]) { infoReader ->
                    AvailabilityInfo.map(infoReader)
                }

                return DockGroupsQuery.DockGroup(
                    __typename = typename, id = id, enabled = enabled, state = state, title = title, subTitle = subTitle, coord = coord, requestFences = requestFences, lockFences = lockFences, type = type?.let{
                        AccessType.safeValueOf(it)
                    }, availabilityInfo = availabilityInfo
                )
            }

        }
    }


    /**
     * Only __typename is required; lat and lng may each be null on their own, for example lat 59.9
     * with a null lng.
     */
    data class Coord(val __typename:String,val lat:Double?, val lng:Double?){
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], this@Coord.__typename)
                    writer.writeDouble(FIELDS[1], this@Coord.lat)
                    writer.writeDouble(FIELDS[2], this@Coord.lng)
                }
            }

        }

        companion object {
            private val FIELDS:Array<r> = arrayOf(
                ResponseField.forString("__typename", "__typename", null,false, null),
                ResponseField.forDouble("lat", "lat", null, true, null),
                ResponseField.forDouble("lng", "lng", null, true, null),
            )

            fun map(reader: ResponseReader): Coord {
                val typename = reader.readString(FIELDS[0])!!
                val lat = reader.readDouble(FIELDS[1])
                val lng = reader.readDouble(FIELDS[2])
                return Coord(
                    __typename = typename,
                    lat = lat,
                    lng = lng
                )
            }
        }
    }

    /**
     * Has the same shape and field table as Coord and LockFence, but is a separate type, so a
     * change to one of them does not carry over to the others.
     */
    data class RequestFence(val __typename:String,val lat:Double?, val lng:Double?){
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], this@RequestFence.__typename)
                    writer.writeDouble(FIELDS[1], this@RequestFence.lat)
                    writer.writeDouble(FIELDS[2], this@RequestFence.lng)
                }
            }
        }

        companion object {
            private val FIELDS:Array<r> = arrayOf(
                ResponseField.forString("__typename", "__typename", null,false, null),
                ResponseField.forDouble("lat", "lat", null, true, null),
                ResponseField.forDouble("lng", "lng", null, true, null),
            )

            fun map(reader: ResponseReader): RequestFence {
                val typename = reader.readString(FIELDS[0])!!
                val lat = reader.readDouble(FIELDS[1])
                val lng = reader.readDouble(FIELDS[2])
                return RequestFence(
                    __typename = typename,
                    lat = lat,
                    lng = lng
                )
            }
        }
    }
    /**
     * Read item by item from the lockFences list of each DockGroup, the same way RequestFence is
     * read from requestFences.
     */
    data class LockFence(val __typename:String,val lat:Double?, val lng:Double?){
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], this@LockFence.__typename)
                    writer.writeDouble(FIELDS[1], this@LockFence.lat)
                    writer.writeDouble(FIELDS[2], this@LockFence.lng)
                }
            }
        }

        companion object {
            private val FIELDS:Array<r> = arrayOf(
                ResponseField.forString("__typename", "__typename", null,false, null),
                ResponseField.forDouble("lat", "lat", null, true, null),
                ResponseField.forDouble("lng", "lng", null, true, null),
            )

            fun map(reader: ResponseReader): LockFence {
                val typename = reader.readString(FIELDS[0])!!
                val lat = reader.readDouble(FIELDS[1])
                val lng = reader.readDouble(FIELDS[2])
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

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], this@AvailabilityInfo.__typename)
                    // The fragment writes into the same writer, so its fields sit beside
                    // __typename at one level instead of under a nested object.
                    this@AvailabilityInfo.fragments.marshaller().marshal(writer)
                }
            }
        }
        companion object {
            /**
             * Only index 0 is read or written anywhere in this type.
             */
            private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null))
            fun map(reader: ResponseReader): DockGroupsQuery.AvailabilityInfo{
                val typename = reader.readString(FIELDS[0])!!
                // Fragments.map gets the same reader, so the fragment's fields come from the same
                // response object as __typename.
                val fragments = Fragments.map(reader)
                return AvailabilityInfo(
                    __typename = typename,
                    fragments = fragments
                )
            }
        }

        /**
         * Wraps the single fragment spread, ...availabilityInfoFields, that the document selects
         * inside availabilityInfo.
         */
        data class Fragments(
            val availabilityInfoFields: AvailabilityInfoFields
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        // The fragment's own marshaller supplies every field beyond __typename.
                        writer.writeFragment(this@Fragments.availabilityInfoFields.marshaller())
                    }
                }
            }

            companion object {
                /**
                 * The fragment entry is keyed on __typename, matching the __typename selected
                 * beside the spread in the document.
                 */
                private val FIELDS: Array<r> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                fun map(reader: ResponseReader): DockGroupsQuery.AvailabilityInfo.Fragments {
                    return DockGroupsQuery.AvailabilityInfo.Fragments(
                        availabilityInfoFields = reader.readFragment(FIELDS[0]) { fragmentReader ->
                            AvailabilityInfoFields.map(fragmentReader)
                        }!!
                    )
                }
            }
        }
    }




    companion object {
        /**
         * Returns "DockGroups", the same name the document gives its query.
         */
        private val OPERATION_NAME: o = object : o {
            override fun name(): String {
                return "DockGroups"
            }
        }

        /**
         * trimMargin strips everything up to each "|", and minify then compacts the text once for
         * the companion object. ${'$'} produces a literal dollar sign, because a bare $ would
         * start a Kotlin string template. Each field read by the map functions has to appear in
         * this selection set.
         */
        private val OPERATION_DOCUMENT = QueryDocumentMinifier.minify("""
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
