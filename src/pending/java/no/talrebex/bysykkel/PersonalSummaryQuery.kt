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
import kotlin.jvm.Transient

/**
 * One query per system. Equality and hashing depend only on systemId.
 */
class PersonalSummaryQuery(systemID: String) :
    p<PersonalSummaryQuery.Data, PersonalSummaryQuery.Data, n.c_2> {

    val systemId: String = systemID

    override fun a(): o {
        return OPERATION_NAME
    }

    override fun e(): String {
        return QUERY_DOCUMENT
    }

    override fun b(
        withQueryDocument: Boolean,
        withAutoPersist: Boolean,
        scalarTypeAdapters: t
    ): i_2 {
        return h_2.a(this, withQueryDocument, withAutoPersist, scalarTypeAdapters)
    }

    override fun g(): n.c_2 {
        return variables
    }

    @Transient
    private val variables: n.c_2 = object : n.c_2 {
        override fun b(): f_2 {
            return object : f_2 {
                override fun a(writer: g_2) {
                    // The key "systemID" and the ID scalar type must match the $systemID: ID!
                    // declaration in QUERY_DOCUMENT.
                    writer.d("systemID", CustomScalarType.ID, systemId)
                }
            }
        }

        // This map uses the same single key as the writer above, so both ways of serializing the
        // variables stay in agreement.
        override fun c(): Map<String, Any> {
            val result = LinkedHashMap<String, Any>()
            result["systemID"] = systemId
            return result
        }
    }

    override fun d(): m<Data> {
        return object : m<Data> {
            override fun a(responseReader: e.a.a.h.v.o): Data {
                return Data.fromResponse(responseReader)
            }
        }
    }

    override fun f(data: Data): Data {
        return data
    }

    /**
     * Only the class is named PersonalSummary2, while toString prints "PersonalSummary". Equal
     * objects therefore print the same under either name.
     */
    class PersonalSummary2(
            val __typename: String,

            val `numberOfTrips`: Int?,

            val `stationsVisited`: Int?
    ) {
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(FIELDS[0], __typename)
                    // The trip and station counts are nullable Ints, and a null is written through
                    // as a null field rather than as 0.
                    writer.a(FIELDS[1], numberOfTrips)
                    writer.a(FIELDS[2], stationsVisited)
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
            var result = __typename.hashCode()
            result = 31 * result + (numberOfTrips?.hashCode() ?: 0)
            result = 31 * result + (stationsVisited?.hashCode() ?: 0)
            return result
        }

        companion object {
            private val FIELDS : Array<r> = arrayOf(
                    r.a.i(
                            "__typename",
                            "__typename",
                            null,
                            false,
                            null),
                    r.a.f(
                            "numberOfTrips",
                            "numberOfTrips",
                            null,
                            true,
                            null),
                    r.a.f(
                            "stationsVisited",
                            "stationsVisited",
                            null,
                            true,
                            null))

            /**
             * Only __typename is required, so a missing __typename throws a NullPointerException,
             * while the two counts may come back null. The indices here must follow the order of
             * FIELDS.
             */
            fun fromResponse(reader: e.a.a.h.v.o): PersonalSummary2 = PersonalSummary2(
                    reader.f(FIELDS[0])!!,
                    reader.e(FIELDS[1]),
                    reader.e(FIELDS[2]))
        }
    }

    /**
     * Response data holding the user's personal summary
     */
    class Data internal constructor(
        val personalSummary: PersonalSummary2?
    ) : n.b_2 {

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    val field = FIELDS[0]
                    // A null summary writes a null object field, which mirrors the nullable
                    // declaration in Data.FIELDS.
                    writer.c(field, personalSummary?.marshaller())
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
             * This binds the server argument "systemId" to the variable "systemID". The two names
             * differ only in case and must match QUERY_DOCUMENT exactly.
             */
            private val FIELDS : Array<r> = arrayOf(
                    r.a.h("personalSummary",
                            "personalSummary",
                            mapOf("systemId" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "systemID")
                            ),
                            true,
                            null))

            /**
             * If the response holds null for personalSummary, Data is built with a null summary
             * and no nested read takes place.
             */
            fun fromResponse(reader: e.a.a.h.v.o): Data = Data(
                    reader.d<PersonalSummary2>(FIELDS[0]) { personalSummaryReader ->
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

    override fun c(): String {
        // Uniquely identifies the operation.
        return "ff31399a053e82a30ea895d318508db274dcd374c85ce8c41824524eabbdba45"
    }

    companion object {
        private val OPERATION_NAME: o = object : o {
            override fun a(): String {
                return "PersonalSummary"
            }
        }

        /**
         * Editing this text means c() has to return a new identifier as well. The operation name
         * must stay equal to OPERATION_NAME.
         */
        private val QUERY_DOCUMENT: String = k_2.a(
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
