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
import no.talrebex.bysykkel.type.CustomScalarType

class SuggestedDockGroupsQuery(val systemID: String)

    : p<SuggestedDockGroupsQuery.SuggestedDockGroupsData, SuggestedDockGroupsQuery.SuggestedDockGroupsData, n.c_2> {

    /**
     * Kept out of serialization; rebuilt from systemID, which is the query's only input.
     */
    @Transient
    private val variables: n.c_2 = object: n.c_2() {

        override fun c(): MutableMap<String, Any> {
            val result = mutableMapOf<String, Any>()
            // Key must match the $systemID variable name declared in QUERY_DOCUMENT.
            result["systemID"] = systemID
            return result
        }

        override fun b(): f_2 {
            return object : f_2 {
                override fun a(writer: g_2) {
                    // Written as the ID scalar to match the ID! type declared for $systemID in the
                    // query.
                    writer.d("systemID", CustomScalarType.ID, systemID)
                }
            }
        }
    }

    /**
     * Fixed hash that identifies this query document; it must change whenever QUERY_DOCUMENT text
     * changes.
     */
    override fun c(): String = "9ffc3613fdf833d006bc9d9f934b07510f2bbac832b4ee8ff216443c6b3ffafe"

    override fun e(): String = QUERY_DOCUMENT

    /**
     * Response data is passed through unchanged; no wrapping type is used.
     */
    override fun f(data: SuggestedDockGroupsData): SuggestedDockGroupsData = data

    override fun g(): n.c_2 = variables

    override fun d(): m<SuggestedDockGroupsData> {
        return SuggestedDockGroupsResponseMapper()
    }

    override fun b(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 {
        return h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun a(): o = OPERATION_NAME

    /**
     * Equality and hashCode depend only on systemID, so two queries for the same system compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuggestedDockGroupsQuery) return false

        if (systemID != other.systemID) return false

        return true
    }

    override fun hashCode(): Int {
        return systemID.hashCode()
    }

    override fun toString(): String {
        return "SuggestedDockGroupsQuery(systemID=${systemID})"
    }

    class SuggestedDockGroupsData(val suggestedDockGroups: List<SuggestedDockGroup?>?) : n.b_2 {

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.d(
                            SuggestedDockGroupsData.FIELDS[0],
                            suggestedDockGroups,
                            { items, listItemWriter -> items?.forEach { listItemWriter.a(it?.marshaller()) } })
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SuggestedDockGroupsData) return false

            if (suggestedDockGroups != other.suggestedDockGroups) return false

            return true
        }

        override fun hashCode(): Int {
            return suggestedDockGroups?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Data(suggestedDockGroups=${suggestedDockGroups})"
        }

        companion object {
            private val FIELDS = arrayOf(r.g(
                "suggestedDockGroups",
                "suggestedDockGroups",
                mapOf("systemId" to mapOf(
                    "kind" to "Variable",
                    "variableName" to "systemID")),
                true,
                null))

            operator fun invoke(reader: e.a.a.h.v.o): SuggestedDockGroupsData {
                return SuggestedDockGroupsData(
                        suggestedDockGroups = reader.g(SuggestedDockGroupsData.FIELDS[0]) { list ->
                            list.b {
                                SuggestedDockGroup(
                                        it
                                )
                            }
                        })
            }
        }

    }

    class SuggestedDockGroup(
            val __typename: String,
            val id: String
    ) {

        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(
                            SuggestedDockGroup.FIELDS[0],
                            __typename)
                    writer.b(
                            SuggestedDockGroup.FIELDS[1] as r.d_2,
                            id)
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SuggestedDockGroup) return false

            if (__typename != other.__typename) return false
            if (id != other.id) return false

            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            result = 31 * result + id.hashCode()
            return result
        }

        override fun toString(): String {
            return "SuggestedDockGroup(__typename=$__typename, id=$id)"
        }

        companion object {
            /**
             * Order matters: marshaller and invoke index FIELDS by position, 0 for __typename and
             * 1 for id.
             */
            private val FIELDS = arrayOf(r.i(
                "__typename",
                "__typename",
                null,
                false,
                null),
                    r.b(
                            "id",
                            "id",
                            null,
                            false,
                            CustomScalarType.ID,
                            null))

            operator fun invoke(reader: e.a.a.h.v.o): SuggestedDockGroup {
                return SuggestedDockGroup(
                        __typename = reader.f(SuggestedDockGroup.FIELDS[0])!!,
                        id = reader.c<String>(SuggestedDockGroup.FIELDS[1] as r.d_2)!!
                )
            }
        }

    }

    companion object {

        private val OPERATION_NAME: o = object : o {
            override fun a(): String = "SuggestedDockGroups"
        }

        /**
         * Field list must stay in step with the FIELDS definitions and the mapper's reads.
         */
        private val QUERY_DOCUMENT: String = k_2.a(
            "query SuggestedDockGroups(\$systemID: ID!) {\n" +
                "  suggestedDockGroups(systemId: \$systemID) {\n" +
                "    __typename\n" +
                "    id\n" +
                "  }\n" +
                "}")
    }

    private class SuggestedDockGroupsResponseMapper : m<SuggestedDockGroupsData> {
        override fun a(reader: e.a.a.h.v.o): SuggestedDockGroupsData {
            return SuggestedDockGroupsData(reader)
        }
    }
}
