package no.talrebex.bysykkel.fragments

import no.talrebex.bysykkel.type.CustomScalarType

/**
 * Holds one Order read through the subscriptionOrderFields fragment; both nested fragments are
 * read from the same order object.
 */
data class SubscriptionOrderFields (
    val __typename: String,
    val id: String,
    val fragments: Fragments
) {
    fun marshaller() : e.a.a.h.v.n {
        return e.a.a.h.v.n { writer ->
            writer.f(fields[0], __typename)
            // The id goes through the ID custom scalar entry, so it is written with its scalar
            // type, not as a plain string.
            writer.b(fields[1] as e.a.a.h.r.d_2, id)
            fragments.marshaller().a(writer)
        }
    }

    companion object  {
        private val fragmentDefinition: String = "fragment subscriptionOrderFields on Order {\n  __typename\n  id\n  ...orderLinesFields\n  ...discountFields\n}"

        /**
         * The third entry is never read or written here; only positions 0 and 1 carry values.
         */
        private val fields: Array<e.a.a.h.r> = arrayOf(e.a.a.h.r.a.i("__typename", "__typename", null, false, null), e.a.a.h.r.a.b("id", "id", null, false, CustomScalarType.ID, null), e.a.a.h.r.a.i("__typename", "__typename", null, false, null))

        /**
         * Reads fields by position in fields, so the order here must match the array; __typename
         * and id throw if absent.
         */
        fun map(reader: e.a.a.h.v.o): SubscriptionOrderFields {
            val __typename = reader.f(fields[0])!!
            val id = reader.c<kotlin.String>(fields[1] as e.a.a.h.r.d_2)!!
            val fragments = Fragments.map(reader)
            return SubscriptionOrderFields(__typename = __typename, id = id, fragments = fragments)
        }
    }

    data class Fragments (
        val orderLinesFields: no.talrebex.bysykkel.fragments.OrderLinesFields,
        val discountFields: no.talrebex.bysykkel.fragments.DiscountFields
    ) {
        fun marshaller() : e.a.a.h.v.n {
            return e.a.a.h.v.n { writer ->
                writer.g(orderLinesFields.marshaller())
                writer.g(discountFields.marshaller())
            }
        }

        companion object  {
            private val fields: Array<e.a.a.h.r> = arrayOf(e.a.a.h.r.a.e("__typename", "__typename", null), e.a.a.h.r.a.e("__typename", "__typename", null))

            fun map(reader: e.a.a.h.v.o): Fragments {
                // Both fragments are required: a null result throws, so the order must carry the
                // fields of each fragment.
                val orderLinesFields = reader.b(fields[0]) { reader -> no.talrebex.bysykkel.fragments.OrderLinesFields.map(reader) }!!
                val discountFields = reader.b(fields[1]) { reader -> no.talrebex.bysykkel.fragments.DiscountFields.map(reader) }!!
                return Fragments(orderLinesFields = orderLinesFields, discountFields = discountFields)
            }
        }
    }
}
