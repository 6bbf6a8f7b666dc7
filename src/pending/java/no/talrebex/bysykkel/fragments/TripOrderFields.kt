package no.talrebex.bysykkel.fragments

import no.talrebex.bysykkel.type.CustomScalarType

/**
 * Holds one Order read through the tripOrderFields fragment, including its order lines.
 */
data class TripOrderFields (
    val __typename: String,
    val token: String,
    val amount: Double?,
    val currency: String,
    val fragments: Fragments
) {
    fun marshaller() : e.a.a.h.v.n {
        return e.a.a.h.v.n { writer ->
            writer.f(fields[0], __typename)
            writer.f(fields[1], token)
            writer.b(fields[2] as e.a.a.h.r.d_2, amount)
            writer.f(fields[3], currency)
            fragments.marshaller().a(writer)
        }
    }

    companion object  {
        private val fragmentDefinition: String = "fragment tripOrderFields on Order {\n  __typename\n  token\n  amount\n  currency\n  ...orderLinesFields\n}"

        /**
         * The fifth entry is never read or written by this class.
         */
        private val fields: Array<e.a.a.h.r> = arrayOf(e.a.a.h.r.a.i("__typename", "__typename", null, false, null), e.a.a.h.r.a.i("token", "token", null, false, null), e.a.a.h.r.a.b("amount", "amount", null, true, CustomScalarType.MONEY, null), e.a.a.h.r.a.i("currency", "currency", null, false, null), e.a.a.h.r.a.i("__typename", "__typename", null, false, null))

        /**
         * Field positions must stay in step with fields; token and currency are required and throw
         * when missing.
         */
        fun map(reader: e.a.a.h.v.o): TripOrderFields {
            val __typename = reader.f(fields[0])!!
            val token = reader.f(fields[1])!!
            // amount is nullable in the field entry, so there is no non-null assertion; it passes
            // through the MONEY custom scalar as a Double.
            val amount = reader.c<kotlin.Double>(fields[2] as e.a.a.h.r.d_2)
            val currency = reader.f(fields[3])!!
            val fragments = Fragments.map(reader)
            return TripOrderFields(__typename = __typename, token = token, amount = amount, currency = currency, fragments = fragments)
        }
    }

    data class Fragments (
        val orderLinesFields: no.talrebex.bysykkel.fragments.OrderLinesFields
    ) {
        fun marshaller() : e.a.a.h.v.n {
            return e.a.a.h.v.n { writer ->
                writer.g(orderLinesFields.marshaller())
            }
        }

        companion object  {
            private val fields: Array<e.a.a.h.r> = arrayOf(e.a.a.h.r.a.e("__typename", "__typename", null))

            fun map(reader: e.a.a.h.v.o): Fragments {
                // The order lines fragment is required here; a missing result throws instead of
                // yielding null.
                val orderLinesFields = reader.b(fields[0]) { reader -> no.talrebex.bysykkel.fragments.OrderLinesFields.map(reader) }!!
                return Fragments(orderLinesFields = orderLinesFields)
            }
        }
    }
}
