/*
 * Defines a GraphQL query that takes one systemID variable, sent as the ID custom scalar, and
 * returns a nullable list of nullable dock groups, each with a type name and an id. Apollo builds
 * the request from the minified QUERY_DOCUMENT, the operation id and the variables object, whose
 * methods read systemID from the enclosing query. The reply flows from
 * SuggestedDockGroupsResponseMapper into SuggestedDockGroupsData's invoke, which builds a
 * SuggestedDockGroup for each list object through its own invoke. Each data class can write itself
 * back through the same FIELDS descriptors.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import okio.ByteString
import no.talrebex.bysykkel.type.CustomScalarType
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMapper as m
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o

class SuggestedDockGroupsQuery(val systemID: String)

    : GraphQLQuery<SuggestedDockGroupsQuery.SuggestedDockGroupsData, SuggestedDockGroupsQuery.SuggestedDockGroupsData, Operation.Variables> {

    @Transient
    private val variables: Operation.Variables = object: Operation.Variables() {

        // A fresh map on each call with the single key systemID, matching $systemID in
        // QUERY_DOCUMENT; for systemID "42" it yields {systemID=42}.
        override fun valueMap(): MutableMap<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["systemID"] = systemID
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                override fun marshal(writer: InputFieldWriter) {
                    // Written as the ID custom scalar, so the adapter registered for
                    // CustomScalarType.ID serialises the value.
                    writer.writeCustom("systemID", CustomScalarType.ID, systemID)
                }
            }
        }
    }

    /**
     * Identifier used for persisted queries; keep it paired with QUERY_DOCUMENT.
     */
    override fun operationId(): String = "9ffc3613fdf833d006bc9d9f934b07510f2bbac832b4ee8ff216443c6b3ffafe"

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun wrapData(data: SuggestedDockGroupsData?): SuggestedDockGroupsData? = data

    override fun variables(): Operation.Variables = variables

    override fun responseFieldMapper(): ResponseFieldMapper<SuggestedDockGroupsData> {
        return SuggestedDockGroupsResponseMapper()
    }

    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Equality and hashCode both depend only on systemID, so two queries for the same system
     * compare equal and hash alike.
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

    /**
     * Both the list and its entries may be null, so callers must handle a missing list and null
     * entries.
     */
    class SuggestedDockGroupsData(val suggestedDockGroups: List<SuggestedDockGroup?>?) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // Each entry is written through its own marshaller; a null list skips the
                    // loop, and a null entry passes a null marshaller to writeObject.
                    writer.writeList(
                            SuggestedDockGroupsData.FIELDS[0],
                            suggestedDockGroups,
                            { items, listItemWriter -> items?.forEach { listItemWriter.writeObject(it?.marshaller()) } })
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
            /**
             * One list field whose systemId argument is bound to the variable systemID; the true
             * flag marks it optional, which is why the list may come back null.
             */
            private val FIELDS = arrayOf(ResponseField.forList(
                "suggestedDockGroups",
                "suggestedDockGroups",
                mapOf("systemId" to mapOf(
                    "kind" to "Variable",
                    "variableName" to "systemID")),
                true,
                null))

            /**
             * readList runs the lambda once per element, and readObject hands a nested reader to
             * SuggestedDockGroup's invoke, so nesting in the reply becomes nesting in the objects.
             */
            operator fun invoke(reader: ResponseReader): SuggestedDockGroupsData {
                return SuggestedDockGroupsData(
                        suggestedDockGroups = reader.readList(SuggestedDockGroupsData.FIELDS[0]) { list ->
                            list.readObject {
                                SuggestedDockGroup(
                                        it
                                )
                            }
                        })
            }
        }

    }

    /**
     * One dock group as returned: __typename is the GraphQL type name the document asks for, and
     * id is an ID scalar carried as a String.
     */
    class SuggestedDockGroup(
            val __typename: String,
            val id: String
    ) {

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(
                            SuggestedDockGroup.FIELDS[0],
                            __typename)
                    writer.writeCustom(
                            SuggestedDockGroup.FIELDS[1] as ResponseField.CustomTypeField,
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
            // Standard 31-multiplier combination; if __typename hashed to 2 and id to 5, the
            // result is 31*2+5 = 67.
            var result = __typename.hashCode()
            result = 31 * result + id.hashCode()
            return result
        }

        override fun toString(): String {
            return "SuggestedDockGroup(__typename=$__typename, id=$id)"
        }

        companion object {
            private val FIELDS = arrayOf(ResponseField.forString(
                "__typename",
                "__typename",
                null,
                false,
                null),
                    ResponseField.forCustomType(
                            "id",
                            "id",
                            null,
                            false,
                            CustomScalarType.ID,
                            null))

            /**
             * Both reads end in !!, so a reply missing either field throws NullPointerException
             * instead of yielding a partial dock group.
             */
            operator fun invoke(reader: ResponseReader): SuggestedDockGroup {
                return SuggestedDockGroup(
                        __typename = reader.readString(SuggestedDockGroup.FIELDS[0])!!,
                        id = reader.readCustomType<String>(SuggestedDockGroup.FIELDS[1] as ResponseField.CustomTypeField)!!
                )
            }
        }

    }

    companion object {

        private val OPERATION_NAME: o = object : o {
            override fun name(): String = "SuggestedDockGroups"
        }

        /**
         * Minified once per class load; the escaped $ keeps $systemID literal instead of letting
         * Kotlin interpolate it.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            "query SuggestedDockGroups(\$systemID: ID!) {\n" +
                "  suggestedDockGroups(systemId: \$systemID) {\n" +
                "    __typename\n" +
                "    id\n" +
                "  }\n" +
                "}")
    }

    /**
     * Apollo's entry point for parsing the reply; it only delegates to SuggestedDockGroupsData's
     * invoke.
     */
    private class SuggestedDockGroupsResponseMapper : m<SuggestedDockGroupsData> {
        override fun map(reader: ResponseReader): SuggestedDockGroupsData {
            return SuggestedDockGroupsData(reader)
        }
    }
}
