/*
 * Converts the subscriptionOrderFields GraphQL fragment on an Order to a typed value and back,
 * using an Apollo ResponseReader and a ResponseFieldMarshaller. map reads __typename and the
 * ID-scalar id by position from the companion fields array. It then passes the same reader to
 * Fragments.map, which reads the nested orderLinesFields and discountFields fragments. marshaller
 * writes the same values in the same order and then hands off to the Fragments marshaller, so the
 * indices used in map and marshaller must stay in step with the fields array.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomScalarType

data class SubscriptionOrderFields (
    val __typename: String,
    val id: String,
    val fragments: Fragments
) {
    /**
     * Builds a marshaller whose lambda writes the scalar fields first and the nested fragments
     * last, which matches the read order in map.
     */
    fun marshaller() : ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            // The cast holds because fields[1] was built with forCustomType, so id is written as
            // the ID custom scalar rather than as a plain string.
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            fragments.marshaller().marshal(writer)
        }
    }

    companion object  {
        private val fragmentDefinition: String = "fragment subscriptionOrderFields on Order {\n  __typename\n  id\n  ...orderLinesFields\n  ...discountFields\n}"

        /**
         * Positional field descriptors shared by map and marshaller: index 0 is __typename and
         * index 1 is the non-nullable id of scalar type ID.
         */
        private val fields: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null), ResponseField.forString("__typename", "__typename", null, false, null))

        fun map(reader: ResponseReader): SubscriptionOrderFields {
            // Both scalars are declared non-nullable, so the !! turns a missing value into a
            // NullPointerException instead of building a partial object.
            val __typename = reader.readString(fields[0])!!
            val id = reader.readCustomType<kotlin.String>(fields[1] as ResponseField.CustomTypeField)!!
            // The nested fragments are read from the same reader as the Order's own fields, not
            // from a separate sub-object.
            val fragments = Fragments.map(reader)
            return SubscriptionOrderFields(__typename = __typename, id = id, fragments = fragments)
        }
    }

    data class Fragments (
        val orderLinesFields: no.talrebex.bysykkel.fragments.OrderLinesFields,
        val discountFields: no.talrebex.bysykkel.fragments.DiscountFields
    ) {
        fun marshaller() : ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeFragment(orderLinesFields.marshaller())
                writer.writeFragment(discountFields.marshaller())
            }
        }

        companion object  {
            /**
             * One fragment descriptor per spread: index 0 feeds OrderLinesFields and index 1 feeds
             * DiscountFields.
             */
            private val fields: Array<ResponseField> = arrayOf(ResponseField.forFragment("__typename", "__typename", null), ResponseField.forFragment("__typename", "__typename", null))

            fun map(reader: ResponseReader): Fragments {
                // Both fragments are required, and the !! makes a null result from readFragment
                // fail here.
                val orderLinesFields = reader.readFragment(fields[0]) { reader -> no.talrebex.bysykkel.fragments.OrderLinesFields.invoke(reader) }!!
                val discountFields = reader.readFragment(fields[1]) { reader -> no.talrebex.bysykkel.fragments.DiscountFields.invoke(reader) }!!
                return Fragments(orderLinesFields = orderLinesFields, discountFields = discountFields)
            }
        }
    }
}
