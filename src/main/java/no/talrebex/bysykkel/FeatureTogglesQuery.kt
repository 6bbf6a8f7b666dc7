/*
 * Builds the GraphQL request that fetches the featureToggles object for one system id and turns
 * the reply into typed objects. The outer class supplies the systemID variable, the minified query
 * text, the operation name and a fixed operation id, and it gives the client library a response
 * mapper. Parsing starts in FeatureTogglesData.map, which reads the single featureToggles object
 * and passes it to FeatureToggles.map. Marshalling runs the same path in reverse through the
 * nested marshaller objects. Each nested type keeps a companion array of ResponseField
 * descriptors, and the index order of that array must match both its map and its marshaller.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import okio.ByteString
import java.io.IOException
import no.talrebex.bysykkel.type.CustomScalarType
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMapper as m
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

/**
 * An instance is identified only by systemID: equals, hashCode and toString read no other state,
 * so two queries built with the same id compare equal.
 */
class FeatureTogglesQuery(val systemID: String) : GraphQLQuery<FeatureTogglesQuery.FeatureTogglesData, FeatureTogglesQuery.FeatureTogglesData, Operation.Variables> {
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                @Throws(IOException::class)
                override fun marshal(writer: InputFieldWriter) {
                    // The name "systemID" must match the $systemID variable declared in the query
                    // text. Otherwise the required ID! variable would reach the server with no
                    // value.
                    writer.writeCustom("systemID", CustomScalarType.ID, this@FeatureTogglesQuery.systemID)
                }
            }
        }

        override fun valueMap(): Map<String, Any?> {
            // LinkedHashMap keeps insertion order. For FeatureTogglesQuery("abc") the result is a
            // single entry, "systemID" to "abc".
            val linkedMapOf = LinkedHashMap<String, Any?>()
            linkedMapOf.put("systemID", this@FeatureTogglesQuery.systemID)
            return linkedMapOf
        }

    }

    override fun name(): OperationName {
        return operation
    }

    /**
     * Composition is delegated to the library, which receives this operation so it can read the
     * name, variables, document and id itself. The two flags decide what goes into the body.
     */
    override fun composeRequestBody(autoPersistQuery: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQuery, withQueryDocument, scalarTypeAdapters)
    }

    override fun responseFieldMapper(): ResponseFieldMapper<FeatureTogglesData> {
        return object : m<FeatureTogglesData> {
            override fun map(responseReader: ResponseReader): FeatureTogglesData {
                // Delegates straight to the companion parser, so the library never needs to know
                // the nested types.
                return FeatureTogglesData.map(responseReader)
            }
        }
    }

    override fun queryDocument(): String {
        return queryDocument
    }

    override fun variables(): Operation.Variables {
        return this.variables
    }

    /**
     * This value is constant for every instance, whatever its systemID. Only the variables differ
     * between two queries.
     */
    override fun operationId(): String {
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
     * The data type needs no wrapping, so the parsed value, null included, is returned unchanged.
     */
    override fun wrapData(data: FeatureTogglesData?): FeatureTogglesData? {
        return data
    }

    override fun toString(): String {
        return "FeatureTogglesQuery(systemID=$systemID)"
    }

    companion object {
        private val operation: o = object : o {
            override fun name(): String {
                return "FeatureToggles"
            }
        }
        /**
         * The document is built once, when the companion is initialised. trimMargin strips each
         * line up to its leading '|', and ${'$'} yields a literal dollar so that $systemID is not
         * taken as Kotlin string interpolation. minify then compacts the whitespace.
         */
        private val queryDocument: String = QueryDocumentMinifier.minify("""query FeatureToggles(${'$'}systemID: ID!) {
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
     * The root of the parsed response. featureToggles is nullable because its descriptor marks the
     * field as optional.
     */
    class FeatureTogglesData(featureToggles: FeatureToggles?) : Operation.Data {
        val featureToggles: FeatureToggles? = featureToggles

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // The safe call hands writeObject a null marshaller when no featureToggles
                    // object was returned. This keeps the write side consistent with the optional
                    // descriptor in fields[0].
                    writer.writeObject(fields[0], this@FeatureTogglesData.featureToggles?.marshaller())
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
            return if (this.featureToggles != null) this.featureToggles.hashCode() else 0
        }

        override fun toString(): String {
            return "Data(featureToggles=$featureToggles)"
        }

        companion object {
            /**
             * The response name and field name are both featureToggles. The argument is named
             * systemId but is bound to the variable systemID, so the two spellings must stay
             * exactly as they are. The fourth argument, true, marks the field optional.
             */
            private val fields: Array<r> = arrayOf(
                ResponseField.forObject(
                    "featureToggles",
                    "featureToggles",
                    mapOf("systemId" to mapOf("kind" to "Variable", "variableName" to "systemID")),
                    true,
                    null
                )
            )

            fun map(reader: ResponseReader): FeatureTogglesQuery.FeatureTogglesData {
                // The lambda parses the nested object with its own reader, and the declared
                // nullable type allows the field to be absent.
                val featureToggles: FeatureToggles? = reader.readObject(fields[0]) { reader -> FeatureToggles.map(reader) }
                return FeatureTogglesData(featureToggles)
            }
        }
    }

    /**
     * An immutable holder for one featureToggles object. __typename is required, while each of the
     * five Boolean flags is null whenever the reply carries null for it.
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

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // The write order 0 through 5 uses the same indices as map. Reordering the
                    // companion array without updating both places would pair values with the
                    // wrong descriptors.
                    writer.writeString(fields[0], this@FeatureToggles.__typename)
                    writer.writeBoolean(fields[1], this@FeatureToggles.pauseTripEnabled)
                    writer.writeBoolean(fields[2], this@FeatureToggles.shouldAskForPushPermissions)
                    writer.writeBoolean(fields[3], this@FeatureToggles.physicalDockGroupRequestVehicleEnabled)
                    writer.writeBoolean(fields[4], this@FeatureToggles.virtualDockGroupRequestVehicleEnabled)
                    writer.writeBoolean(fields[5], this@FeatureToggles.hybridDockGroupRequestVehicleEnabled)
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
            // The hash starts from __typename and folds in each flag as result*31 plus the flag's
            // hash, with a null flag adding 0. For example, if all five flags are null the result
            // is __typename.hashCode()*31^5, that is times 28629151, wrapping on Int overflow.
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
             * Index 0 is the non-optional __typename string. Indices 1 to 5 are the optional
             * Boolean flags, in the same order as the constructor parameters.
             */
            private val fields: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forBoolean("pauseTripEnabled", "pauseTripEnabled", null, true, null), ResponseField.forBoolean(
                "shouldAskForPushPermissions",
                "shouldAskForPushPermissions",
                null,
                true,
                null
            ), ResponseField.forBoolean(
                "physicalDockGroupRequestVehicleEnabled",
                "physicalDockGroupRequestVehicleEnabled",
                null,
                true,
                null
            ), ResponseField.forBoolean(
                "virtualDockGroupRequestVehicleEnabled",
                "virtualDockGroupRequestVehicleEnabled",
                null,
                true,
                null
            ), ResponseField.forBoolean(
                "hybridDockGroupRequestVehicleEnabled",
                "hybridDockGroupRequestVehicleEnabled",
                null,
                true,
                null
            ))

            fun map(reader: ResponseReader): FeatureTogglesQuery.FeatureToggles {
                // The !! throws NullPointerException when __typename is missing, which matches its
                // non-optional descriptor.
                val __typename: String = reader.readString(fields[0])!!
                // The flags stay nullable, so a missing or null value becomes null rather than
                // false.
                val pauseTripEnabled: Boolean? = reader.readBoolean(fields[1])
                val shouldAskForPushPermissions: Boolean? = reader.readBoolean(fields[2])
                val physicalDockGroupRequestVehicleEnabled: Boolean? = reader.readBoolean(fields[3])
                val virtualDockGroupRequestVehicleEnabled: Boolean? = reader.readBoolean(fields[4])
                val hybridDockGroupRequestVehicleEnabled: Boolean? = reader.readBoolean(fields[5])
                return FeatureToggles(__typename, pauseTripEnabled, shouldAskForPushPermissions, physicalDockGroupRequestVehicleEnabled, virtualDockGroupRequestVehicleEnabled, hybridDockGroupRequestVehicleEnabled)
            }

        }
    }
}
