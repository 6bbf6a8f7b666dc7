package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.t
import e.a.a.h.r
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p
import j.i_2
import java.io.IOException
import no.talrebex.bysykkel.fragments.DiscountFields
import no.talrebex.bysykkel.type.CustomType

/**
 * Mutation that revokes the discount code on one order. Equality and hashCode depend only on
 * orderId.
 */
class RevokeDiscountCodeMutation(val orderId: String) : m<RevokeDiscountCodeMutation.RevokeDiscountCodeData, RevokeDiscountCodeMutation.RevokeDiscountCodeData, n.c_2> {
    @Transient
    private val variables: n.c_2 = object : n.c_2() {
        override fun b(): f_2 {
            return object : f_2 {
                @Throws(IOException::class)
                override fun a(writer: g_2) {
                    // The name "orderId" has to match the $orderId variable in the mutation
                    // document.
                    writer.d("orderId", CustomType.ID, this@RevokeDiscountCodeMutation.orderId)
                }
            }
        }

        override fun c(): Map<String, Any?> {
            val linkedMapOf = LinkedHashMap<String, Any?>()
            linkedMapOf.put("orderId", this@RevokeDiscountCodeMutation.orderId)
            return linkedMapOf
        }

    }

    override fun a(): o {
        return operation
    }

    override fun b(autoPersistQuery: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 {
        return h_2.a(this, autoPersistQuery, withQueryDocument, scalarTypeAdapters)
    }

    override fun d(): e.a.a.h.v.m<RevokeDiscountCodeData> {
        return object : e.a.a.h.v.m<RevokeDiscountCodeData> {
            override fun a(responseReader: e.a.a.h.v.o): RevokeDiscountCodeData {
                return RevokeDiscountCodeData.map(responseReader)
            }
        }
    }

    override fun e(): String {
        return mutation
    }

    override fun g(): n.c_2 {
        return this.variables
    }

    /**
     * Fixed hash of the mutation text, including the discountFields fragment. Editing either part
     * of the document requires a new hash.
     */
    override fun c(): String {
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

    override fun f(data: RevokeDiscountCodeData?): RevokeDiscountCodeData? {
        return data
    }

    override fun toString(): String {
        return "RevokeDiscountCodeMutation(orderId=$orderId)"
    }

    companion object {
        private val operation: o = object : o {
            override fun a(): String {
                return "RevokeDiscountCode"
            }
        }
        /**
         * The fragment text is sent together with the operation. Without the fragment definition,
         * the ...discountFields spread would not resolve.
         */
        private val mutation: String = k_2.a("""mutation RevokeDiscountCode(${'$'}orderId: ID!) {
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
     * revokeDiscountCode is non-null, matching the false nullability flag in fields.
     */
    class RevokeDiscountCodeData(revokeDiscountCode: RevokeDiscountCode) : n.b_2 {
        val revokeDiscountCode: RevokeDiscountCode = revokeDiscountCode

        override fun a(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.c(fields[0], this@RevokeDiscountCodeData.revokeDiscountCode.marshaller())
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
            private val fields: Array<r> = arrayOf<r>(
                r.h(
                    "revokeDiscountCode",
                    "revokeDiscountCode",
                    mapOf("orderId" to mapOf("kind" to "Variable", "variableName" to "orderId")),
                    false,
                    null
                )
            )

            fun map(reader: e.a.a.h.v.o): RevokeDiscountCodeMutation.RevokeDiscountCodeData {
                // The !! turns a null revokeDiscountCode in the response into a
                // NullPointerException, since the field is declared non-null.
                val revokeDiscountCode: RevokeDiscountCode = reader.d(fields[0]) { reader -> RevokeDiscountCode.map(reader) }!!
                return RevokeDiscountCodeData(revokeDiscountCode)
            }
        }
    }

    class RevokeDiscountCode(
        __typename: String, fragments: Fragments
    ) {
        val __typename: String = __typename
        val fragments: Fragments = fragments

        fun marshaller(): e.a.a.h.v.n {
            return object : e.a.a.h.v.n {
                override fun a(writer: p) {
                    writer.f(
                        fields[0],
                        this@RevokeDiscountCode.__typename
                    )
                    // Fragment fields are written into the same writer after __typename. They are
                    // not nested under a separate key, which mirrors how Fragments.map reads them
                    // from the parent object.
                    this@RevokeDiscountCode.fragments.marshaller().a(writer)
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
            // This combines both fields the same way equals compares them: __typename first, then
            // fragments.
            return this.__typename.hashCode() * 31 + this.fragments.hashCode()
        }

        override fun toString(): String {
            return "RevokeDiscountCode(__typename=$__typename, fragments=$fragments)"
        }

        class Fragments(discountFields: DiscountFields) {
            val discountFields: DiscountFields = discountFields

            fun marshaller(): e.a.a.h.v.n {
                return object : e.a.a.h.v.n {
                    override fun a(writer: p) {
                        // The fragment's marshaller writes directly into the enclosing object's
                        // writer.
                        writer.g(this@Fragments.discountFields.marshaller())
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
                private val fields: Array<r> = arrayOf<r>(r.e("__typename", "__typename", null))

                fun map(reader: e.a.a.h.v.o): RevokeDiscountCodeMutation.RevokeDiscountCode.Fragments {
                    // The fragment is read from the same response object as its parent
                    val discountFields: DiscountFields = reader.b(fields[0]) { reader -> DiscountFields.map(reader) }!!
                    return Fragments(discountFields)
                }
            }
        }

        companion object {
            /**
             * Both entries describe __typename. Only the first one is used by map.
             */
            private val fields: Array<r> = arrayOf(r.i("__typename", "__typename", null, false, null), r.i("__typename", "__typename", null, false, null))

            fun map(reader: e.a.a.h.v.o): RevokeDiscountCodeMutation.RevokeDiscountCode {
                val __typename: String = reader.f(fields[0])!!
                // Fragments.map reads from the same reader as __typename, so it needs no field
                // lookup of its own.
                val fragments: Fragments = Fragments.map(reader)
                return RevokeDiscountCode(__typename, fragments)
            }

        }
    }
}
