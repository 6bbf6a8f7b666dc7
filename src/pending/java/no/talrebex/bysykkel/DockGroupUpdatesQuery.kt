package no.talrebex.bysykkel

import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.p
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import e.a.a.h.v.g_2
import j.i_2
import no.talrebex.bysykkel.fragments.AvailabilityInfoFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.StationStatus

class DockGroupUpdatesQuery(
        val systemId: String,
        val superpowers: Boolean
) : p<DockGroupUpdatesQuery.Data, DockGroupUpdatesQuery.Data, n.c_2>
 {


    override fun d(): m<Data> {
        return object : m<Data> {
            override fun a(responseReader: e.a.a.h.v.o): Data {
                return Data.invoke(responseReader)
            }
        }
    }

    override fun e(): String {
        return queryDocument
    }

    override fun c(): String {
        // This hash identifies the query document for persisted-query requests; it has to change
        // whenever queryDocument changes.
        return "3a5f8173094b91fedcb948f6973b33ef3d74451ab40ce4d908e0e158561662e0"
    }

    override fun a(): o {
        return operationName
    }

    override fun b(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 {
        return h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun g(): n.c_2 {
        return variables
    }

    override fun f(data: Data): Data {
        return data
    }

    data class DockGroup(
            val __typename: String,
            val id: String,
            val enabled: Boolean,
            val state: StationStatus,
            val availabilityInfo: AvailabilityInfo?
    ) {
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(responseFields[0], __typename)
                    writer.b(responseFields[1] as r.d_2, id)
                    writer.e(responseFields[2], enabled)
                    // The enum is written back as its rawValue so a marshalled DockGroup carries
                    // the same string the server sent.
                    writer.f(responseFields[3], state.rawValue)
                    // availabilityInfo is nullable in responseFields, so a null object is written
                    // as a null field rather than skipped.
                    writer.c(responseFields[4], availabilityInfo?.marshaller())
                }
            }
        }

        companion object {
            private val responseFields = arrayOf(
                    r.a.i("__typename", "__typename", null, false, null),
                    r.a.b("id", "id", null, false, CustomScalarType.ID, null),
                    r.a.a("enabled", "enabled", null, false, null),
                    r.a.d("state", "state", null, false, null),
                    r.a.h("availabilityInfo", "availabilityInfo", null, true, null)
            )

            /**
             * Fields are read in the same order as responseFields; every field except
             * availabilityInfo is non-null in the query, so a missing value throws on the !!
             * instead of producing a partial DockGroup.
             */
            operator fun invoke(reader: e.a.a.h.v.o): DockGroup {
                val __typename = reader.f(responseFields[0])!!
                val id = (reader.c(responseFields[1] as r.d_2) as String?)!!
                val enabled = reader.j(responseFields[2])!!
                val state = reader.f(responseFields[3])!!
                val availabilityInfo = reader.d(responseFields[4]) {
                    AvailabilityInfo.invoke(it)
                }
                // The raw state string is mapped through StationStatus.safeValueOf rather than
                // valueOf, so the conversion goes through that helper instead of the enum's
                // standard valueOf lookup.
                return DockGroup(__typename, id, enabled, StationStatus.safeValueOf(state), availabilityInfo)
            }
        }
    }

    data class Data(
            val dockGroups: List<DockGroup>
    ) : n.b_2 {
        companion object {
            private val responseFields = arrayOf(
                    r.a.g("dockGroups", "dockGroups", mapOf(
                            "systemId" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "systemId"
                            ),
                            "superpowers" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "superpowers"
                            )
                    ), false, null)
            )

            /**
             * dockGroups is declared non-null; a null list from the response throws on the !!
             * rather than yielding an empty Data.
             */
            operator fun invoke(reader: e.a.a.h.v.o): Data {
                return Data(
                        dockGroups = reader.g(responseFields[0]) {
                            it.b { reader ->
                                DockGroup.invoke(reader)
                            }
                        }!!
                )
            }

        }

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    // Each list element is written through DockGroup.marshaller, the counterpart
                    // of DockGroup.invoke used when reading.
                    writer.d(responseFields[0], dockGroups) { value, listItemWriter ->
                        value?.forEach {
                            listItemWriter.a(it?.marshaller())
                        }
                    }
                }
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
                    writer.f(responseFields[0], __typename)
                    fragments.marshaller().a(writer)
                }
            }
        }

        companion object {
            /**
             * Both entries describe __typename; only the first is read here, and the fragment
             * itself is resolved through Fragments.invoke on the same reader.
             */
            private val responseFields = arrayOf(
                    r.a.i("__typename", "__typename", null, false, null),
                    r.a.i("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: e.a.a.h.v.o): AvailabilityInfo {
                return AvailabilityInfo(
                        __typename = reader.f(responseFields[0])!!,
                        fragments = Fragments.invoke(reader)
                )
            }
        }

        data class Fragments(
                val availabilityInfoFields: AvailabilityInfoFields
        ) {
            fun marshaller(): e.a.a.h.v.n {
                return object : e.a.a.h.v.n {
                    override fun a(writer: e.a.a.h.v.p) {
                        // The fragment's own field writer is passed through, so its fields are
                        // emitted flat alongside __typename.
                        writer.g(availabilityInfoFields.fields())
                    }
                }
            }

            companion object {
                private val responseFields = arrayOf(
                        r.a.e("__typename", "__typename", null)
                )

                /**
                 * The fragment fields sit at the same level as __typename in the response, so
                 * AvailabilityInfoFields is built from the same reader rather than a nested
                 * object.
                 */
                operator fun invoke(reader: e.a.a.h.v.o): Fragments {
                    return Fragments(
                            availabilityInfoFields = reader.b(responseFields[0]) {
                                AvailabilityInfoFields.invoke(it)
                            }!!
                    )
                }
            }
        }
    }

    companion object {
        private val operationName: o = object : o {
            override fun a(): String {
                return "DockGroupUpdates"
            }
        }

        /**
         * The field names and nesting here must stay in step with the responseFields arrays, which
         * read the response in this order.
         */
        private val queryDocument = k_2.a("query DockGroupUpdates(\$systemId: ID!, \$superpowers: Boolean!) {\n" +
                "  dockGroups(systemId: \$systemId, superpowers: \$superpowers) {\n" +
                "    __typename\n" +
                "    id\n" +
                "    enabled\n" +
                "    state\n" +
                "    availabilityInfo {\n" +
                "      __typename\n" +
                "      ...availabilityInfoFields\n" +
                "    }\n" +
                "  }\n" +
                "}\n" +
                "fragment availabilityInfoFields on DockGroupAvailability {\n" +
                "  __typename\n" +
                "  totalNumberOfDocks\n" +
                "  availableDocks\n" +
                "  availableVirtualDocks\n" +
                "  availablePhysicalDocks\n" +
                "  availableVehicles\n" +
                "  brokenDocks\n" +
                "  brokenVehicles\n" +
                "  virtualOverflowAllowed\n" +
                "  operationsManagesCapacity\n" +
                "  availableVehicleCategories {\n" +
                "    __typename\n" +
                "    category\n" +
                "    count\n" +
                "  }\n" +
                "  unavailableVehicleCategories {\n" +
                "    __typename\n" +
                "    category\n" +
                "    count\n" +
                "  }\n" +
                "}")
    }

    /**
     * Equality and hashing cover only the two variables, so two queries with the same systemId and
     * superpowers are treated as the same operation.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DockGroupUpdatesQuery) return false

        if (systemId != other.systemId) return false
        if (superpowers != other.superpowers) return false

        return true
    }

    override fun hashCode(): Int {
        var result = systemId.hashCode()
        // Combines the boolean as 1 or 0 with the usual 31 multiplier; for example systemId hash 7
        // with superpowers true gives 31*7+1 = 218.
        result = 31 * result + (if (superpowers) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DockGroupUpdatesQuery(systemId=$systemId, superpowers=$superpowers)"
    }
    
    /**
     * The variables object captures this instance, so it is excluded from serialization and
     * rebuilt with the query.
     */
    @Transient
    private val variables: n.c_2 = object : n.c_2 {
        override fun c(): Map<String, Any>? {
            // Keys match the $systemId and $superpowers names declared in queryDocument.
            val result = mutableMapOf<String, Any>()
            result["systemId"] = systemId
            result["superpowers"] = superpowers
            return result
            
        }
        
        override fun b(): f_2? {
            return object : f_2 {
                override fun a(writer: g_2) {
                    // systemId is written with the ID custom scalar type to match the ID!
                    // declaration in the query.
                    writer.d("systemId", CustomScalarType.ID, systemId)
                    writer.g("superpowers", superpowers)
                }
            }
        }
        
    }
}
