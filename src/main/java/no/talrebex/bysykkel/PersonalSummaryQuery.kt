/*
 * Describes a single GraphQL query that fetches one user's personal summary, meaning the trip
 * count and stations visited, for a given system ID. The system ID is the query's only variable,
 * and it is written under the name systemID. That name is shared by the query text, the Variables
 * object and the argument map in Data.FIELDS. Data.fromResponse reads one nested object and hands
 * it to PersonalSummary2.fromResponse. The marshallers walk the same FIELDS arrays in reverse, so
 * data read from a response can be written back field for field.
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
 * Queries are equal, and hash alike, only when their systemId values match. Everything else is
 * fixed per class.
 */
class PersonalSummaryQuery(systemID: String) :
    GraphQLQuery<PersonalSummaryQuery.Data, PersonalSummaryQuery.Data, Operation.Variables> {

    val systemId: String = systemID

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
        // The request body is built from this query's document, variables and operationId(). The
        // flags choose whether the document text and the persisted-query data are included.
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
                    // The key systemID, sent as the ID custom scalar, must equal $systemID in
                    // QUERY_DOCUMENT and variableName in Data.FIELDS.
                    writer.writeCustom("systemID", CustomScalarType.ID, systemId)
                }
            }
        }

        override fun valueMap(): Map<String, Any> {
            val result = LinkedHashMap<String, Any>()
            // Uses the same key as the marshaller above, so both views of the variables agree.
            result["systemID"] = systemId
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

    /**
     * Passes the parsed data through unchanged, so a null stays null.
     */
    override fun wrapData(data: Data?): Data? {
        return data
    }

    /**
     * Both counts are nullable Int, so a server null stays distinct from zero. Only __typename is
     * required.
     */
    class PersonalSummary2(
            val __typename: String,

            val `numberOfTrips`: Int?,

            val `stationsVisited`: Int?
    ) {
        /**
         * Writes in FIELDS order, the same order fromResponse reads, so a written summary reads
         * back equal.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(FIELDS[0], __typename)
                    writer.writeInt(FIELDS[1], numberOfTrips)
                    writer.writeInt(FIELDS[2], stationsVisited)
                }
            }
        }

        override fun toString(): String {
            return "PersonalSummary(__typename=$__typename, numberOfTrips=$numberOfTrips, stationsVisited=$stationsVisited)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PersonalSummary2) return false

            if (__typename != other.__typename) return false
            if (numberOfTrips != other.numberOfTrips) return false
            if (stationsVisited != other.stationsVisited) return false

            return true
        }

        override fun hashCode(): Int {
            // Suppose __typename hashes to a, numberOfTrips is 3, and stationsVisited is null. The
            // result is (31·a + 3)·31 + 0.
            var result = __typename.hashCode()
            result = 31 * result + (numberOfTrips?.hashCode() ?: 0)
            result = 31 * result + (stationsVisited?.hashCode() ?: 0)
            return result
        }

        companion object {
            /**
             * The optional flag is false only for __typename. That is why fromResponse applies !!
             * to FIELDS[0] alone and lets the two counts come back null.
             */
            private val FIELDS : Array<r> = arrayOf(
                    ResponseField.forString(
                            "__typename",
                            "__typename",
                            null,
                            false,
                            null),
                    ResponseField.forInt(
                            "numberOfTrips",
                            "numberOfTrips",
                            null,
                            true,
                            null),
                    ResponseField.forInt(
                            "stationsVisited",
                            "stationsVisited",
                            null,
                            true,
                            null))

            fun fromResponse(reader: ResponseReader): PersonalSummary2 = PersonalSummary2(
                    reader.readString(FIELDS[0])!!,
                    reader.readInt(FIELDS[1]),
                    reader.readInt(FIELDS[2]))
        }
    }

    /**
     * Response data holding the user's personal summary
     */
    class Data internal constructor(
        val personalSummary: PersonalSummary2?
    ) : Operation.Data {

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    val field = FIELDS[0]
                    // A null summary passes a null marshaller, which writes the field as null
                    // rather than leaving it out.
                    writer.writeObject(field, personalSummary?.marshaller())
                }
            }
        }

        override fun toString(): String {
            return "Data(personalSummary=$personalSummary)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (personalSummary != other.personalSummary) return false

            return true
        }

        override fun hashCode(): Int {
            return personalSummary?.hashCode() ?: 0
        }

        companion object {
            /**
             * The true flag makes the summary optional. The argument map binds the schema argument
             * systemId to the query variable systemID, so the argument is resolved from
             * variables().
             */
            private val FIELDS : Array<r> = arrayOf(
                    ResponseField.forObject("personalSummary",
                            "personalSummary",
                            mapOf("systemId" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "systemID")
                            ),
                            true,
                            null))

            /**
             * readObject calls the lambda only when the object is present. Otherwise
             * personalSummary is null.
             */
            fun fromResponse(reader: ResponseReader): Data = Data(
                    reader.readObject<PersonalSummary2>(FIELDS[0]) { personalSummaryReader ->
                        PersonalSummary2.fromResponse(personalSummaryReader)
                    })
        }
    }

    override fun toString(): String {
        return "PersonalSummaryQuery(systemID=${systemId})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonalSummaryQuery) return false

        if (systemId != other.systemId) return false

        return true
    }

    override fun hashCode(): Int {
        return systemId.hashCode()
    }

    override fun operationId(): String {
        // Uniquely identifies the operation.
        return "ff31399a053e82a30ea895d318508db274dcd374c85ce8c41824524eabbdba45"
    }

    companion object {
        private val OPERATION_NAME: o = object : o {
            override fun name(): String {
                return "PersonalSummary"
            }
        }

        /**
         * The document is minified once when the class loads and is shared by all instances. The
         * field selection must match PersonalSummary2.FIELDS, and the variable must match the key
         * written in Variables.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query PersonalSummary(\$systemID: ID!) {\n" +
                        "  personalSummary(systemId: \$systemID) {\n" +
                        "    __typename\n" +
                        "    numberOfTrips\n" +
                        "    stationsVisited\n" +
                        "  }\n" +
                        "}"
        )
    }
}
