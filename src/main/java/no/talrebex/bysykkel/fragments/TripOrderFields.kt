/*
 * Converts the tripOrderFields fragment on an Order to a typed value and back. The fragment holds
 * a token, an optional amount in the MONEY custom scalar, a currency and the nested
 * orderLinesFields fragment. map reads the scalars by index from the companion fields array, then
 * passes the same reader to Fragments.map. marshaller writes the values back in the same order
 * before handing off to the Fragments marshaller. Any change to the order or contents of fields
 * needs matching changes to both index lists.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomScalarType

data class TripOrderFields (
    val __typename: String,
    val token: String,
    val amount: Double?,
    val currency: String,
    val fragments: Fragments
) {
    fun marshaller() : ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeString(fields[1], token)
            // amount is nullable and is written as is. The cast relies on fields[2] having been
            // built with forCustomType and CustomScalarType.MONEY.
            writer.writeCustom(fields[2] as ResponseField.CustomTypeField, amount)
            writer.writeString(fields[3], currency)
            fragments.marshaller().marshal(writer)
        }
    }

    companion object  {
        private val fragmentDefinition: String = "fragment tripOrderFields on Order {\n  __typename\n  token\n  amount\n  currency\n  ...orderLinesFields\n}"

        /**
         * Only index 2, amount, is declared nullable, which is why map reads amount without !!
         * while token and currency use it.
         */
        private val fields: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forString("token", "token", null, false, null), ResponseField.forCustomType("amount", "amount", null, true, CustomScalarType.MONEY, null), ResponseField.forString("currency", "currency", null, false, null), ResponseField.forString("__typename", "__typename", null, false, null))

        fun map(reader: ResponseReader): TripOrderFields {
            val __typename = reader.readString(fields[0])!!
            val token = reader.readString(fields[1])!!
            // Read as a Double through the MONEY scalar. A null amount stays null instead of
            // throwing, unlike __typename, token and currency.
            val amount = reader.readCustomType<kotlin.Double>(fields[2] as ResponseField.CustomTypeField)
            val currency = reader.readString(fields[3])!!
            val fragments = Fragments.map(reader)
            return TripOrderFields(__typename = __typename, token = token, amount = amount, currency = currency, fragments = fragments)
        }
    }

    /**
     * Spreads only orderLinesFields, unlike SubscriptionOrderFields.Fragments, which also carries
     * discountFields.
     */
    data class Fragments (
        val orderLinesFields: no.talrebex.bysykkel.fragments.OrderLinesFields
    ) {
        fun marshaller() : ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeFragment(orderLinesFields.marshaller())
            }
        }

        companion object  {
            private val fields: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null))

            fun map(reader: ResponseReader): Fragments {
                // The !! makes a missing orderLinesFields fragment fail with a
                // NullPointerException rather than producing a TripOrderFields without order
                // lines.
                val orderLinesFields = reader.readFragment(fields[0]) { reader -> no.talrebex.bysykkel.fragments.OrderLinesFields.invoke(reader) }!!
                return Fragments(orderLinesFields = orderLinesFields)
            }
        }
    }
}
