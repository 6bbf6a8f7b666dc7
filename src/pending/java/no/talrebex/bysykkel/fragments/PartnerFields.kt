package no.talrebex.bysykkel.fragments

import e.a.a.h.r
import e.a.a.h.v.n
import e.a.a.h.v.o
import e.a.a.h.v.p
import no.talrebex.bysykkel.type.PartnerProvider

data class PartnerFields(
    val __typename: String,
    val id: PartnerProvider,
    val name: String
) {
    fun marshaller(): n {
        return object : n {
            override fun a(writer: p) {
                writer.f(FIELDS[0], __typename)
                // The enum goes out as its rawValue string, the same form fromReader passes to
                // safeValueOf.
                writer.f(FIELDS[1], id.rawValue)
                writer.f(FIELDS[2], name)
            }
        }
    }

    companion object {
        val FRAGMENT_DEFINITION: String = "fragment partnerFields on Partner {\n" +
            "  __typename\n" +
            "  id\n" +
            "  name\n" +
            "}"

        /**
         * Entry order must match the indices used by marshaller and fromReader: 0 is __typename, 1
         * is id, 2 is name. Reordering here silently swaps values in both directions.
         */
        private val FIELDS: Array<r> = arrayOf(
            r.a.i("__typename", "__typename", null, false, null),
            r.a.d("id", "id", null, false, null),
            r.a.i("name", "name", null, false, null)
        )

        fun fromReader(reader: o): PartnerFields {
            // All three fields are declared non-null, so a missing value throws here.
            val typename = reader.f(FIELDS[0])!!

            // The id is read as its raw string value and mapped to the enum
            val partnerId = PartnerProvider.safeValueOf(reader.f(FIELDS[1])!!)

            val name = reader.f(FIELDS[2])!!

            return PartnerFields(typename, partnerId, name)
        }
    }
}
