/*
 * Builds the GraphQL request that sends the revokeDiscountCode mutation for one order id and reads
 * back the order's discount data through the discountFields fragment. The outer class supplies the
 * orderId variable, the minified mutation text with the fragment definition appended, the
 * operation name and a fixed operation id. Parsing runs from RevokeDiscountCodeData.map to
 * RevokeDiscountCode.map to Fragments.map. The fragment is read from the same reader as its
 * parent, so its fields sit in the same response object and are not nested. Marshalling mirrors
 * this path, with the fragment writing into the parent's writer.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import java.io.IOException
import no.talrebex.bysykkel.fragments.DiscountFields
import no.talrebex.bysykkel.type.CustomScalarType
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

/**
 * Equality, hashing and toString depend only on orderId.
 */
class RevokeDiscountCodeMutation(val orderId: String) : GraphQLMutation<RevokeDiscountCodeMutation.RevokeDiscountCodeData, RevokeDiscountCodeMutation.RevokeDiscountCodeData, Operation.Variables> {
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                @Throws(IOException::class)
                override fun marshal(writer: InputFieldWriter) {
                    // The name must match the $orderId variable in the mutation text, because that
                    // variable is declared as a required ID!.
                    writer.writeCustom("orderId", CustomScalarType.ID, this@RevokeDiscountCodeMutation.orderId)
                }
            }
        }

        override fun valueMap(): Map<String, Any?> {
            val linkedMapOf = LinkedHashMap<String, Any?>()
            linkedMapOf.put("orderId", this@RevokeDiscountCodeMutation.orderId)
            return linkedMapOf
        }

    }

    override fun name(): OperationName {
        return operation
    }

    /**
     * Delegates to the library composer, passing this operation so it can read the name,
     * variables, document and id.
     */
    override fun composeRequestBody(autoPersistQuery: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQuery, withQueryDocument, scalarTypeAdapters)
    }

    override fun responseFieldMapper(): ResponseFieldMapper<RevokeDiscountCodeData> {
        return object : ResponseFieldMapper<RevokeDiscountCodeData> {
            override fun map(responseReader: ResponseReader): RevokeDiscountCodeData {
                return RevokeDiscountCodeData.map(responseReader)
            }
        }
    }

    override fun queryDocument(): String {
        return mutation
    }

    override fun variables(): Operation.Variables {
        return this.variables
    }

    /**
     * This value is constant for every instance, whatever its orderId.
     */
    override fun operationId(): String {
        return "28823d486127a5aa9b2cef86b71e82bfbe5b6e87a4ca72b44fcc562205abe95e"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is RevokeDiscountCodeMutation) {
            return false
        } else if (this.orderId != other.orderId) {
            return false
        } else {
            return true
        }
    }

    override fun hashCode(): Int {
        return this.orderId.hashCode()
    }

    /**
     * The parsed data is passed through unchanged.
     */
    override fun wrapData(data: RevokeDiscountCodeData?): RevokeDiscountCodeData? {
        return data
    }

    override fun toString(): String {
        return "RevokeDiscountCodeMutation(orderId=$orderId)"
    }

    companion object {
        private val operation: o = object : o {
            override fun name(): String {
                return "RevokeDiscountCode"
            }
        }
        /**
         * The fragment definition must be part of the same document, or the ...discountFields
         * spread would refer to nothing. trimMargin and the ${'$'} escape work as in the query
         * text, and minify compacts the result once, when the companion is initialised.
         */
        private val mutation: String = QueryDocumentMinifier.minify("""mutation RevokeDiscountCode(${'$'}orderId: ID!) {
  |  revokeDiscountCode(orderId: ${'$'}orderId) {
  |    __typename
  |    ...discountFields
  |  }
  |}
  |fragment discountFields on Order {
  |  __typename
  |  discount {
  |    __typename
  |    discountAmount {
  |      __typename
  |      ... on AbsoluteDiscountAmount {
  |        amount
  |      }
  |      ... on RelativeDiscountAmount {
  |        amount
  |      }
  |    }
  |    totalAmountDiscounted
  |    code
  |    partner {
  |      __typename
  |      id
  |    }
  |  }
  |}""".trimMargin())
    }

    /**
     * Unlike the nullable root in the query, revokeDiscountCode is non-null here, matching its
     * non-optional descriptor.
     */
    class RevokeDiscountCodeData(revokeDiscountCode: RevokeDiscountCode) : Operation.Data {
        val revokeDiscountCode: RevokeDiscountCode = revokeDiscountCode

        override fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    // No safe call is needed because the field is non-null.
                    writer.writeObject(fields[0], this@RevokeDiscountCodeData.revokeDiscountCode.marshaller())
                }

            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other !is RevokeDiscountCodeMutation.RevokeDiscountCodeData) {
                return false
            } else if (this.revokeDiscountCode != other.revokeDiscountCode) {
                return false
            } else {
                return true
            }
        }

        override fun hashCode(): Int {
            return this.revokeDiscountCode.hashCode()
        }

        override fun toString(): String {
            return "Data(revokeDiscountCode=$revokeDiscountCode)"
        }

        companion object {
            /**
             * The argument orderId is bound to the variable of the same name. The fourth argument,
             * false, marks the field required.
             */
            private val fields: Array<r> = arrayOf<r>(
                ResponseField.forObject(
                    "revokeDiscountCode",
                    "revokeDiscountCode",
                    mapOf("orderId" to mapOf("kind" to "Variable", "variableName" to "orderId")),
                    false,
                    null
                )
            )

            fun map(reader: ResponseReader): RevokeDiscountCodeMutation.RevokeDiscountCodeData {
                // The !! throws NullPointerException if the reply carries no revokeDiscountCode
                // object.
                val revokeDiscountCode: RevokeDiscountCode = reader.readObject(fields[0]) { reader -> RevokeDiscountCode.map(reader) }!!
                return RevokeDiscountCodeData(revokeDiscountCode)
            }
        }
    }

    /**
     * Holds the mutation's result object as its __typename plus the fragment data read from that
     * same object.
     */
    class RevokeDiscountCode(
        __typename: String, fragments: Fragments
    ) {
        val __typename: String = __typename
        val fragments: Fragments = fragments

        fun marshaller(): ResponseFieldMarshaller {
            return object : ResponseFieldMarshaller {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(
                        fields[0],
                        this@RevokeDiscountCode.__typename
                    )
                    // The fragment writes into the same writer right after __typename, so its
                    // fields are merged into this object rather than nested under a key.
                    this@RevokeDiscountCode.fragments.marshaller().marshal(writer)
                }

            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            } else if (other !is RevokeDiscountCode) {
                return false
            } else if (this.__typename != other.__typename) {
                return false
            } else if (this.fragments != other.fragments) {
                return false
            } else {
                return true
            }
        }

        override fun hashCode(): Int {
            // For example, with a __typename hash t and a fragments hash f, the result is t*31+f,
            // wrapping on Int overflow.
            return this.__typename.hashCode() * 31 + this.fragments.hashCode()
        }

        override fun toString(): String {
            return "RevokeDiscountCode(__typename=$__typename, fragments=$fragments)"
        }

        /**
         * Wraps the single DiscountFields fragment. Equality and hashing pass straight through to
         * it.
         */
        class Fragments(discountFields: DiscountFields) {
            val discountFields: DiscountFields = discountFields

            fun marshaller(): ResponseFieldMarshaller {
                return object : ResponseFieldMarshaller {
                    override fun marshal(writer: ResponseWriter) {
                        // writeFragment passes the fragment's own marshaller to the current
                        // writer, so nothing is written under a separate field name.
                        writer.writeFragment(this@Fragments.discountFields.marshaller())
                    }

                }
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) {
                    return true
                } else if (other !is RevokeDiscountCodeMutation.RevokeDiscountCode.Fragments) {
                    return false
                } else if (this.discountFields != other.discountFields) {
                    return false
                } else {
                    return true
                }
            }

            override fun hashCode(): Int {
                return this.discountFields.hashCode()
            }

            override fun toString(): String {
                return "Fragments(discountFields=$discountFields)"
            }

            companion object {
                /**
                 * This descriptor is keyed on __typename and is used only to call readFragment on
                 * the parent's reader.
                 */
                private val fields: Array<ResponseField> = arrayOf<ResponseField>(ResponseField.forFragment("__typename", "__typename", null))

                fun map(reader: ResponseReader): RevokeDiscountCodeMutation.RevokeDiscountCode.Fragments {
                    // The fragment is read from the same response object as its parent
                    val discountFields: DiscountFields = reader.readFragment(fields[0]) { reader -> DiscountFields.invoke(reader) }!!
                    return Fragments(discountFields)
                }
            }
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null))

            fun map(reader: ResponseReader): RevokeDiscountCodeMutation.RevokeDiscountCode {
                // The !! throws NullPointerException when __typename is absent, consistent with
                // its non-optional descriptor.
                val __typename: String = reader.readString(fields[0])!!
                // Fragments.map receives the same reader, not a nested one, so the fragment is
                // parsed from this same response object.
                val fragments: Fragments = Fragments.map(reader)
                return RevokeDiscountCode(__typename, fragments)
            }

        }
    }
}
