/*
 * Builds a partner's typename, id and name from a GraphQL response in fromReader and writes them
 * back in marshaller, with both sides reaching the same FIELDS descriptors by index.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseWriter
import no.talrebex.bysykkel.type.PartnerProvider
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

data class PartnerFields(
    val __typename: String,
    val id: PartnerProvider,
    val name: String
) {
    /**
     * Writes the fields in FIELDS order, sending the id as its rawValue string, the same form
     * fromReader parses back.
     */
    fun marshaller(): n {
        return object : n {
            override fun marshal(writer: ResponseWriter) {
                writer.writeString(FIELDS[0], __typename)
                writer.writeString(FIELDS[1], id.rawValue)
                writer.writeString(FIELDS[2], name)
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
         * Indexes 0 to 2 are shared by marshal and fromReader, so reordering this array must be
         * matched in both.
         */
        private val FIELDS: Array<r> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forEnum("id", "id", null, false, null),
            ResponseField.forString("name", "name", null, false, null)
        )

        fun fromReader(reader: o): PartnerFields {
            // Each read is forced with !!, so a null field throws rather than building a partial
            // object.
            val typename = reader.readString(FIELDS[0])!!

            // The id is read as its raw string value and mapped to the enum
            val partnerId = PartnerProvider.safeValueOf(reader.readString(FIELDS[1])!!)

            val name = reader.readString(FIELDS[2])!!

            return PartnerFields(typename, partnerId, name)
        }
    }
}
