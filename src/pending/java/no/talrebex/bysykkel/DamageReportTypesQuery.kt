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
 * One query per vehicle, fetching the damage report types for it. Two instances are equal exactly
 * when their vehicle IDs match, so the ID is the only thing that tells cached or deduplicated
 * requests apart.
 */
class DamageReportTypesQuery(vehicleID: String) :
    p<DamageReportTypesQuery.Data, DamageReportTypesQuery.Data, n.c_2> {

    val vehicleId: String = vehicleID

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
                    // This key must match "$vehicleID" in QUERY_DOCUMENT, and it is written as
                    // CustomScalarType.ID because the document declares the variable as ID!.
                    writer.d("vehicleID", CustomScalarType.ID, vehicleId)
                }
            }
        }

        // LinkedHashMap keeps the keys in insertion order. This map must use the same key as the
        // writer above, "vehicleID".
        override fun c(): Map<String, Any> {
            val result = LinkedHashMap<String, Any>()
            result["vehicleID"] = vehicleId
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

    override fun c(): String {
        // Uniquely identifies the operation.
        return "6f65cd147fceadf1d16d3d570cf5f9348d8d0be80b24bc0310bd23102285c1b5"
    }

    /**
     * Response data holding the damage report types of a vehicle
     */
    class Data(
        val damageReportTypes: List<DamageReportType?>?
    ) : n.b_2 {

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    // A null list writes nothing. A null item passes a null marshaller, so it
                    // stays in place instead of being dropped.
                    writer.d(FIELDS[0], damageReportTypes) { value: List<DamageReportType?>?, listItemWriter: e.a.a.h.v.p.b_2 ->
                        value?.forEach { listItemWriter.a(it?.marshaller()) }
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
             * The argument map binds the server argument "vehicleId" to the variable "vehicleID".
             * Only the capitalization differs, and both spellings must stay exactly as they appear
             * in QUERY_DOCUMENT.
             */
            private val FIELDS : Array<r> = arrayOf(
                    r.a.g("damageReportTypes",
                            "damageReportTypes",
                            mapOf("vehicleId" to mapOf(
                                    "kind" to "Variable",
                                    "variableName" to "vehicleID")
                            ),
                            true,
                            null))

            /**
             * Both the list and each of its items may be null, which is why the field is declared
             * nullable and Data holds List<DamageReportType?>?.
             */
            fun fromResponse(reader: e.a.a.h.v.o): Data = Data(
                    reader.g<DamageReportType>(FIELDS[0]) { listReader ->
                        listReader.b { itemReader -> DamageReportType.fromResponse(itemReader) }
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
        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    writer.f(FIELDS[0], __typename)
                    // The cast is needed because FIELDS[1] is built with r.a.b and carries the ID
                    // scalar type. If the order of FIELDS changes, this cast and the index in
                    // fromResponse break.
                    writer.b(FIELDS[1] as r.d_2, id)
                    writer.f(FIELDS[2], localizedName)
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
            var result = __typename.hashCode()
            result = 31 * result + id.hashCode()
            result = 31 * result + (localizedName?.hashCode() ?: 0)
            return result
        }

        companion object {
            private val FIELDS : Array<r> = arrayOf(
                    r.a.i("__typename",
                            "__typename",
                            null,
                            false,
                            null),
                    r.a.b("id",
                            "id",
                            null,
                            false,
                            CustomScalarType.ID,
                            null),
                    r.a.i("localizedName",
                            "localizedName",
                            null,
                            true,
                            null))

            /**
             * The !! on __typename and id matches their non-null field declarations. A response
             * missing either field throws a NullPointerException here, while localizedName may be
             * null.
             */
            fun fromResponse(reader: e.a.a.h.v.o): DamageReportType = DamageReportType(
                    reader.f(FIELDS[0])!!,
                    reader.c<String>(FIELDS[1] as r.d_2)!!,
                    reader.f(FIELDS[2]))
        }
    }

    companion object {
        private val OPERATION_NAME: o = object : o {
            override fun a(): String {
                return "DamageReportTypes"
            }
        }

        /**
         * The operation name here must stay "DamageReportTypes" to match OPERATION_NAME. Any
         * change to this text also calls for a matching change to the identifier returned by c().
         */
        private val QUERY_DOCUMENT: String = k_2.a(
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
