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
import java.io.IOException
import no.talrebex.bysykkel.type.CustomType

/**
 * Query for one system's feature toggles. Two instances are equal exactly when their systemID
 * matches, so equal queries share hashCode.
 */
class FeatureTogglesQuery(val systemID: String) : p<FeatureTogglesQuery.FeatureTogglesData, FeatureTogglesQuery.FeatureTogglesData, n.c_2> {
    @Transient
    private val variables: n.c_2 = object : n.c_2() {
        override fun b(): f_2 {
            return object : f_2 {
                @Throws(IOException::class)
                override fun a(writer: g_2) {
                    // The ID is written under the same name that the query document declares as
                    // its variable, so the two must be renamed together.
                    writer.d("systemID", CustomType.ID, this@FeatureTogglesQuery.systemID)
                }
            }
        }

        override fun c(): Map<String, Any?> {
            // A LinkedHashMap keeps insertion order, so the variables come out in a fixed order.
            // With one entry the order has no visible effect yet.
            val linkedMapOf = LinkedHashMap<String, Any?>()
            linkedMapOf.put("systemID", this@FeatureTogglesQuery.systemID)
            return linkedMapOf
        }

    }

    override fun a(): o {
        return operation
    }

    override fun b(autoPersistQuery: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 {
        return h_2.a(this, autoPersistQuery, withQueryDocument, scalarTypeAdapters)
    }

    override fun d(): m<FeatureTogglesData> {
        return object : m<FeatureTogglesData> {
            override fun a(responseReader: e.a.a.h.v.o): FeatureTogglesData {
                return FeatureTogglesData.map(responseReader)
            }
        }
    }

    override fun e(): String {
        return queryDocument
    }

    override fun g(): n.c_2 {
        return this.variables
    }

    /**
     * This fixed hash identifies the query text. It has to change whenever queryDocument changes,
     * or the hash and the sent document disagree.
     */
    override fun c(): String {
        return "7ea6374ccdfc9bc38e394d9d419457e5d99b04df4711079cd05ac64983435d1d"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is FeatureTogglesQuery) {
            return false
        } else if (this.systemID != other.systemID) {
            return false
        } else {
            return true
        }
    }

    override fun hashCode(): Int {
        return this.systemID.hashCode()
    }

    /**
     * Returns the parsed data unchanged. This query adds no wrapping step between parsing and the
     * caller.
     */
    override fun f(data: FeatureTogglesData?): FeatureTogglesData? {
        return data
    }

    override fun toString(): String {
        return "FeatureTogglesQuery(systemID=$systemID)"
    }

    companion object {
        private val operation: o = object : o {
            override fun a(): String {
                return "FeatureToggles"
            }
        }
        /**
         * The selection set here must list the same fields, in the same order, as
         * FeatureToggles.fields, because the reader and the marshaller index that array by
         * position.
         */
        private val queryDocument: String = k_2.a("""query FeatureToggles(${'$'}systemID: ID!) {
  |  featureToggles(systemId: ${'$'}systemID) {
  |    __typename
  |    pauseTripEnabled
  |    shouldAskForPushPermissions
  |    physicalDockGroupRequestVehicleEnabled
  |    virtualDockGroupRequestVehicleEnabled
  |    hybridDockGroupRequestVehicleEnabled
  |  }
  |}""".trimMargin())
    }

    /**
     * featureToggles is nullable because its field is declared nullable (true) in fields. An
     * absent object parses to null, not to an error.
     */
    class FeatureTogglesData(featureToggles: FeatureToggles?) : n.b_2 {
        val featureToggles: FeatureToggles? = featureToggles

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    // With a null featureToggles, the marshaller passed here is null too. That
                    // writes the field as null rather than skipping it.
                    writer.c(fields[0], this@FeatureTogglesData.featureToggles?.marshaller())
                }

            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other !is FeatureTogglesQuery.FeatureTogglesData) {
                return false
            } else if (this.featureToggles != other.featureToggles) {
                return false
            } else {
                return true
            }
        }

        override fun hashCode(): Int {
            // A null featureToggles hashes to 0, which matches equals treating two nulls as equal.
            return if (this.featureToggles != null) this.featureToggles.hashCode() else 0
        }

        override fun toString(): String {
            return "Data(featureToggles=$featureToggles)"
        }

        companion object {
            private val fields: Array<r> = arrayOf(
                r.h(
                    "featureToggles",
                    "featureToggles",
                    mapOf("systemId" to mapOf("kind" to "Variable", "variableName" to "systemID")),
                    true,
                    null
                )
            )

            fun map(reader: e.a.a.h.v.o): FeatureTogglesQuery.FeatureTogglesData {
                val featureToggles: FeatureToggles? = reader.d(fields[0]) { reader -> FeatureToggles.map(reader) }
                return FeatureTogglesData(featureToggles)
            }
        }
    }

    /**
     * Every toggle is a nullable Boolean. A missing toggle therefore stays null instead of
     * defaulting to false, and callers must decide what null means.
     */
    class FeatureToggles(
        __typename: String,
        pauseTripEnabled: Boolean?,
        shouldAskForPushPermissions: Boolean?,
        physicalDockGroupRequestVehicleEnabled: Boolean?,
        virtualDockGroupRequestVehicleEnabled: Boolean?,
        hybridDockGroupRequestVehicleEnabled: Boolean?
    ) {
        val __typename: String = __typename
        val pauseTripEnabled: Boolean? = pauseTripEnabled
        val shouldAskForPushPermissions: Boolean? = shouldAskForPushPermissions
        val physicalDockGroupRequestVehicleEnabled: Boolean? = physicalDockGroupRequestVehicleEnabled
        val virtualDockGroupRequestVehicleEnabled: Boolean? = virtualDockGroupRequestVehicleEnabled
        val hybridDockGroupRequestVehicleEnabled: Boolean? = hybridDockGroupRequestVehicleEnabled

        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: e.a.a.h.v.p) {
                    // Each write uses the same index as the matching read in map, so indices 0 to
                    // 5 must line up with the declaration order in fields.
                    writer.f(fields[0], this@FeatureToggles.__typename)
                    writer.e(fields[1], this@FeatureToggles.pauseTripEnabled)
                    writer.e(fields[2], this@FeatureToggles.shouldAskForPushPermissions)
                    writer.e(fields[3], this@FeatureToggles.physicalDockGroupRequestVehicleEnabled)
                    writer.e(fields[4], this@FeatureToggles.virtualDockGroupRequestVehicleEnabled)
                    writer.e(fields[5], this@FeatureToggles.hybridDockGroupRequestVehicleEnabled)
                }

            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other !is FeatureToggles) {
                return false
            } else if (this.__typename != other.__typename) {
                return false
            } else if (this.pauseTripEnabled != other.pauseTripEnabled) {
                return false
            } else if (this.shouldAskForPushPermissions != other.shouldAskForPushPermissions) {
                return false
            } else if (this.physicalDockGroupRequestVehicleEnabled != other.physicalDockGroupRequestVehicleEnabled) {
                return false
            } else if (this.virtualDockGroupRequestVehicleEnabled != other.virtualDockGroupRequestVehicleEnabled) {
                return false
            } else if (this.hybridDockGroupRequestVehicleEnabled != other.hybridDockGroupRequestVehicleEnabled) {
                return false
            } else {
                return true
            }
        }

        override fun hashCode(): Int {
            // A standard 31-based hash over all six fields. A null toggle contributes 0, so null
            // and a missing value hash the same.
            var result: Int = this.__typename.hashCode()
            result = result * 31 + (if (this.pauseTripEnabled != null) this.pauseTripEnabled.hashCode() else 0)
            result = result * 31 + (if (this.shouldAskForPushPermissions != null) this.shouldAskForPushPermissions.hashCode() else 0)
            result = result * 31 + (if (this.physicalDockGroupRequestVehicleEnabled != null) this.physicalDockGroupRequestVehicleEnabled.hashCode() else 0)
            result = result * 31 + (if (this.virtualDockGroupRequestVehicleEnabled != null) this.virtualDockGroupRequestVehicleEnabled.hashCode() else 0)
            result = result * 31 + (if (this.hybridDockGroupRequestVehicleEnabled != null) this.hybridDockGroupRequestVehicleEnabled.hashCode() else 0)
            return result
        }

        override fun toString(): String {
            return "FeatureToggles(__typename=$__typename, pauseTripEnabled=$pauseTripEnabled, shouldAskForPushPermissions=$shouldAskForPushPermissions, physicalDockGroupRequestVehicleEnabled=$physicalDockGroupRequestVehicleEnabled, virtualDockGroupRequestVehicleEnabled=$virtualDockGroupRequestVehicleEnabled, hybridDockGroupRequestVehicleEnabled=$hybridDockGroupRequestVehicleEnabled)"
        }

        companion object {
            /**
             * Only __typename is declared non-null (false). Each of the five toggles is declared
             * nullable (true).
             */
            private val fields: Array<r> = arrayOf(r.i("__typename", "__typename", null, false, null), r.a("pauseTripEnabled", "pauseTripEnabled", null, true, null), r.a(
                "shouldAskForPushPermissions",
                "shouldAskForPushPermissions",
                null,
                true,
                null
            ), r.a(
                "physicalDockGroupRequestVehicleEnabled",
                "physicalDockGroupRequestVehicleEnabled",
                null,
                true,
                null
            ), r.a(
                "virtualDockGroupRequestVehicleEnabled",
                "virtualDockGroupRequestVehicleEnabled",
                null,
                true,
                null
            ), r.a(
                "hybridDockGroupRequestVehicleEnabled",
                "hybridDockGroupRequestVehicleEnabled",
                null,
                true,
                null
            ))

            fun map(reader: e.a.a.h.v.o): FeatureTogglesQuery.FeatureToggles {
                // __typename is required. A response without it fails here with a
                // NullPointerException rather than producing a partial object.
                val __typename: String = reader.f(fields[0])!!
                val pauseTripEnabled: Boolean? = reader.j(fields[1])
                val shouldAskForPushPermissions: Boolean? = reader.j(fields[2])
                val physicalDockGroupRequestVehicleEnabled: Boolean? = reader.j(fields[3])
                val virtualDockGroupRequestVehicleEnabled: Boolean? = reader.j(fields[4])
                val hybridDockGroupRequestVehicleEnabled: Boolean? = reader.j(fields[5])
                return FeatureToggles(__typename, pauseTripEnabled, shouldAskForPushPermissions, physicalDockGroupRequestVehicleEnabled, virtualDockGroupRequestVehicleEnabled, hybridDockGroupRequestVehicleEnabled)
            }

        }
    }
}
