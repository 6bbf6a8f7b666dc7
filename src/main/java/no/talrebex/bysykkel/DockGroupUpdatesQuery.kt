/*
 * Builds a GraphQL query for dock groups under a given system ID and a boolean flag, and converts
 * the response between JSON and typed Kotlin objects in both directions. Reading goes top-down:
 * responseFieldMapper passes the reader to Data.invoke, which calls DockGroup.invoke for each list
 * element, which in turn builds AvailabilityInfo and its Fragments from that element's reader.
 * Each nested class keeps a companion array of ResponseField descriptors, and its reader and
 * marshaller index that array by position, so entry order must stay in step with both. The
 * constructor arguments feed the variables object, which supplies them both as a map and to the
 * request body writer.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.InputFieldWriter
import okio.ByteString
import no.talrebex.bysykkel.fragments.AvailabilityInfoFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.StationStatus
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.internal.ResponseFieldMapper as m
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o

class DockGroupUpdatesQuery(
        val systemId: String,
        val superpowers: Boolean
) : GraphQLQuery<DockGroupUpdatesQuery.Data, DockGroupUpdatesQuery.Data, Operation.Variables>
 {


    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        // Wraps Data.invoke so the library can read the response root without knowing this class's
        // nested types.
        return object : m<Data> {
            override fun map(responseReader: ResponseReader): Data {
                return Data.invoke(responseReader)
            }
        }
    }

    override fun queryDocument(): String {
        return queryDocument
    }

    /**
     * Returns a constant, and nothing in this class derives it from queryDocument, so editing the
     * query text leaves this value unchanged.
     */
    override fun operationId(): String {
        return "3a5f8173094b91fedcb948f6973b33ef3d74451ab40ce4d908e0e158561662e0"
    }

    override fun name(): OperationName {
        return operationName
    }

    /**
     * Delegates body building to the library and passes the two flags through unchanged.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    /**
     * Returns its input unchanged, which is why both Data type arguments of GraphQLQuery are the
     * same class.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    /**
     * availabilityInfo is the only nullable property, matching the only descriptor below whose
     * optional flag is true.
     */
    data class DockGroup(
            val __typename: String,
            val id: String,
            val enabled: Boolean,
            val state: StationStatus,
            val availabilityInfo: AvailabilityInfo?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // Writes fields in the same index order as responseFields; state goes out as
                    // its rawValue string, while the enum descriptor is used on the read side.
                    writer.writeString(responseFields[0], __typename)
                    // id is declared as the custom ID scalar, so the descriptor must be cast to
                    // reach writeCustom.
                    writer.writeCustom(responseFields[1] as ResponseField.CustomTypeField, id)
                    writer.writeBoolean(responseFields[2], enabled)
                    writer.writeString(responseFields[3], state.rawValue)
                    // A null availabilityInfo passes a null marshaller, so the field is written as
                    // null.
                    writer.writeObject(responseFields[4], availabilityInfo?.marshaller())
                }
            }
        }

        companion object {
            private val responseFields = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
                    ResponseField.forBoolean("enabled", "enabled", null, false, null),
                    ResponseField.forEnum("state", "state", null, false, null),
                    ResponseField.forObject("availabilityInfo", "availabilityInfo", null, true, null)
            )

            operator fun invoke(reader: ResponseReader): DockGroup {
                // Each !! throws NullPointerException if a non-optional field arrives missing or
                // null, instead of building a DockGroup that has a hole in it.
                val __typename = reader.readString(responseFields[0])!!
                // readCustomType returns an untyped value; if the ID adapter yields something
                // other than a String, this cast throws ClassCastException.
                val id = (reader.readCustomType(responseFields[1] as ResponseField.CustomTypeField) as String?)!!
                val enabled = reader.readBoolean(responseFields[2])!!
                // Kept as a raw string here and converted through StationStatus.safeValueOf only
                // when the DockGroup is built.
                val state = reader.readString(responseFields[3])!!
                // readObject yields null for a null field, leaving availabilityInfo null without
                // calling AvailabilityInfo.invoke.
                val availabilityInfo = reader.readObject(responseFields[4]) {
                    AvailabilityInfo.invoke(it)
                }
                return DockGroup(__typename, id, enabled, StationStatus.safeValueOf(state), availabilityInfo)
            }
        }
    }

    data class Data(
            val dockGroups: List<DockGroup>
    ) : Operation.Data {
        companion object {
            /**
             * Both arguments are marked as Variable references, resolved by name from the
             * operation's variables, so each variableName must equal a key produced by valueMap.
             */
            private val responseFields = arrayOf(
                    ResponseField.forList("dockGroups", "dockGroups", mapOf(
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

            operator fun invoke(reader: ResponseReader): Data {
                return Data(
                        dockGroups = reader.readList(responseFields[0]) {
                            // A null list fails at the first !!, and a null element fails inside
                            // map, so the result is always a non-null List of non-null DockGroup
                            // values.
                            it.readObject { reader ->
                                DockGroup.invoke(reader)
                            }
                        }!!.map { it!! }
                )
            }

        }

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // The null checks on value and it are defensive, because dockGroups and its
                    // elements are non-null by type.
                    writer.writeList(responseFields[0], dockGroups) { value, listItemWriter ->
                        value?.forEach {
                            listItemWriter.writeObject(it?.marshaller())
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
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(responseFields[0], __typename)
                    // Fragment fields are written into the same object as __typename, because the
                    // fragment spread puts them at the same level rather than nesting them.
                    fragments.marshaller().marshal(writer)
                }
            }
        }

        companion object {
            private val responseFields = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * Fragments.invoke gets the same reader, so the fragment's fields are read flat from
             * this availabilityInfo object.
             */
            operator fun invoke(reader: ResponseReader): AvailabilityInfo {
                return AvailabilityInfo(
                        __typename = reader.readString(responseFields[0])!!,
                        fragments = Fragments.invoke(reader)
                )
            }
        }

        data class Fragments(
                val availabilityInfoFields: AvailabilityInfoFields
        ) {
            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        writer.writeFragment(availabilityInfoFields.marshaller())
                    }
                }
            }

            companion object {
                private val responseFields = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments {
                    return Fragments(
                            availabilityInfoFields = reader.readFragment(responseFields[0]) {
                                // Mapping of the individual fragment fields is delegated to
                                // AvailabilityInfoFields.map.
                                AvailabilityInfoFields.map(it)
                            }!!
                    )
                }
            }
        }
    }

    companion object {
        private val operationName: o = object : o {
            override fun name(): String {
                // Must match the operation name declared in queryDocument.
                return "DockGroupUpdates"
            }
        }

        /**
         * Minified once, when the companion object is first initialized. The fragment definition
         * is part of the same document because the query spreads it. The escaped \$ keeps Kotlin
         * from treating systemId and superpowers as string templates, so the literal GraphQL
         * variables reach the server.
         */
        private val queryDocument = QueryDocumentMinifier.minify("query DockGroupUpdates(\$systemId: ID!, \$superpowers: Boolean!) {\n" +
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
     * Equality depends only on the two constructor arguments, so two queries with the same system
     * ID and flag compare equal.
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
        // Example: with a systemId of "a", whose hash is 97, and superpowers true, the result is
        // 31 * 97 + 1 = 3008.
        result = 31 * result + (if (superpowers) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DockGroupUpdatesQuery(systemId=$systemId, superpowers=$superpowers)"
    }
    
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            // These keys are the variableName values that Data.responseFields resolves its field
            // arguments against.
            result["systemId"] = systemId
            result["superpowers"] = superpowers
            return result
            
        }
        
        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                override fun marshal(writer: InputFieldWriter) {
                    // systemId is written as the custom ID scalar, matching the ID! type declared
                    // in the query, while superpowers goes out as a plain Boolean.
                    writer.writeCustom("systemId", CustomScalarType.ID, systemId)
                    writer.writeBoolean("superpowers", superpowers)
                }
            }
        }
        
    }
}
