/*
 * Describes a single GraphQL query that fetches the damage report types for one vehicle, and
 * converts between its JSON response and Kotlin objects. The vehicle ID given to the constructor
 * is the query's only variable. It is written under the name vehicleID, which is the same name the
 * query text and the field's argument map use. Reading starts at Data.fromResponse, which reads
 * the list and passes each item to DamageReportType.fromResponse. Each marshaller writes through
 * the same FIELDS arrays the readers use, so the read and write directions stay in step.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import no.talrebex.bysykkel.type.CustomScalarType
import kotlin.jvm.Transient
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import okio.ByteString as i_2
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMapper as m
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r
import com.apollographql.apollo.api.ScalarTypeAdapters as t

/**
 * Two queries are equal, and hash alike, exactly when their vehicle IDs match, because the name,
 * document and operation ID are shared by every instance.
 */
class DamageReportTypesQuery(vehicleID: String) :
    GraphQLQuery<DamageReportTypesQuery.Data, DamageReportTypesQuery.Data, Operation.Variables> {

    val vehicleId: String = vehicleID

    override fun name(): OperationName {
        return OPERATION_NAME
    }

    override fun queryDocument(): String {
        return QUERY_DOCUMENT
    }

    override fun composeRequestBody(
        withQueryDocument: Boolean,
        withAutoPersist: Boolean,
        scalarTypeAdapters: t
    ): i_2 {
        // Hands the work to Apollo's composer, which builds the request body from this operation's
        // document, variables and ID. The two flags decide whether the document text and the
        // persisted-query data go into that body.
        return OperationRequestBodyComposer.compose(this, withQueryDocument, withAutoPersist, scalarTypeAdapters)
    }

    override fun variables(): Operation.Variables {
        return variables
    }

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                override fun marshal(writer: InputFieldWriter) {
                    // The name vehicleID must match $vehicleID in QUERY_DOCUMENT and variableName
                    // in Data.FIELDS. The value is sent as the ID custom scalar, so the adapters
                    // passed to composeRequestBody decide its JSON form.
                    writer.writeCustom("vehicleID", CustomScalarType.ID, vehicleId)
                }
            }
        }

        override fun valueMap(): Map<String, Any> {
            val result = LinkedHashMap<String, Any>()
            result["vehicleID"] = vehicleId
            return result
        }
    }

    override fun responseFieldMapper(): ResponseFieldMapper<Data> {
        return object : m<Data> {
            override fun map(responseReader: ResponseReader): Data {
                return Data.fromResponse(responseReader)
            }
        }
    }

    override fun wrapData(data: Data?): Data? {
        return data
    }

    override fun operationId(): String {
        // Uniquely identifies the operation.
        return "6f65cd147fceadf1d16d3d570cf5f9348d8d0be80b24bc0310bd23102285c1b5"
    }

    /**
     * Response data holding the damage report types of a vehicle
     */
    class Data(
        val damageReportTypes: List<DamageReportType?>?
    ) : Operation.Data {

        /**
         * A null list gives the item lambda nothing to write, and a null entry becomes a null
         * object marshaller. This keeps both levels of nullability.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeList(FIELDS[0], damageReportTypes) { value: List<DamageReportType?>?, listItemWriter: ResponseWriter.ListItemWriter ->
                        value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
                    }
                }
            }
        }

        override fun toString(): String {
            return "Data(damageReportTypes=$damageReportTypes)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (damageReportTypes != other.damageReportTypes) return false

            return true
        }

        override fun hashCode(): Int {
            return damageReportTypes?.hashCode() ?: 0
        }

        companion object {
            /**
             * The true flag marks the list as optional, matching its nullable type. The argument
             * map binds the schema argument vehicleId to the query variable vehicleID, so the
             * argument is resolved from variables().
             */
            private val FIELDS : Array<r> = arrayOf(
                    ResponseField.forList("damageReportTypes",
                            "damageReportTypes",
                            mapOf("vehicleId" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "vehicleID")
                            ),
                            true,
                            null))

            /**
             * Reads the list, then reads each element as an object through
             * DamageReportType.fromResponse. Both the list and its items may come back null.
             */
            fun fromResponse(reader: ResponseReader): Data = Data(
                    reader.readList<DamageReportType>(FIELDS[0]) { listReader ->
                        listReader.readObject { itemReader -> DamageReportType.fromResponse(itemReader) }
                    })
        }
    }

    override fun toString(): String {
        return "DamageReportTypesQuery(vehicleID=${vehicleId})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DamageReportTypesQuery) return false

        if (vehicleId != other.vehicleId) return false

        return true
    }

    override fun hashCode(): Int {
        return vehicleId.hashCode()
    }

    class DamageReportType(
        val __typename: String,

        val id: String,

        val `localizedName`: String?
    ) {
        /**
         * Writes the fields in the order and with the FIELDS entries that fromResponse reads, so
         * an object that is written and read back compares equal.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], __typename)
                    // The cast holds because FIELDS[1] is built with forCustomType. Putting a
                    // different kind of field at index 1 would make it throw ClassCastException.
                    writer.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, id)
                    writer.writeString(FIELDS[2], localizedName)
                }
            }
        }

        override fun toString(): String {
            return "DamageReportType(__typename=$__typename, id=$id, localizedName=$localizedName)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DamageReportType) return false

            if (__typename != other.__typename) return false
            if (id != other.id) return false
            if (localizedName != other.localizedName) return false

            return true
        }

        override fun hashCode(): Int {
            // Suppose __typename hashes to a, id hashes to b, and localizedName is null. The
            // result is then (31·a + b)·31 + 0.
            var result = __typename.hashCode()
            result = 31 * result + id.hashCode()
            result = 31 * result + (localizedName?.hashCode() ?: 0)
            return result
        }

        companion object {
            /**
             * The false flags mark __typename and id as required, and fromResponse applies !! to
             * exactly those two. A response missing either one therefore throws
             * NullPointerException.
             */
            private val FIELDS : Array<r> = arrayOf(
                    ResponseField.forString("__typename",
                            "__typename",
                            null,
                            false,
                            null),
                    ResponseField.forCustomType("id",
                            "id",
                            null,
                            false,
                            CustomScalarType.ID,
                            null),
                    ResponseField.forString("localizedName",
                            "localizedName",
                            null,
                            true,
                            null))

            fun fromResponse(reader: ResponseReader): DamageReportType = DamageReportType(
                    reader.readString(FIELDS[0])!!,
                    reader.readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField)!!,
                    reader.readString(FIELDS[2]))
        }
    }

    companion object {
        private val OPERATION_NAME: o = object : o {
            override fun name(): String {
                return "DamageReportTypes"
            }
        }

        /**
         * The document is minified once per class load. Its $vehicleID variable and its selected
         * fields must stay in line with the Variables keys and the FIELDS arrays above.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query DamageReportTypes(\$vehicleID: ID!) {\n" +
                        "  damageReportTypes(vehicleId: \$vehicleID) {\n" +
                        "    __typename\n" +
                        "    id\n" +
                        "    localizedName\n" +
                        "  }\n" +
                        "}"
        )
    }
}
