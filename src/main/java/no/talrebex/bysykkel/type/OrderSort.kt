/*
 * Pairs an ordering field with a sort direction. It writes both as string input fields, using each
 * enum's raw value.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class OrderSort(
    val orderBy: Input<OrderField?> = Input.optional(OrderField.safeValueOf("id")),
    val orderDirection: Input<SortDirection?> = Input.optional(SortDirection.safeValueOf("DESC"))
) : InputType {
    override fun marshaller(): InputFieldMarshaller {
        return InputFieldMarshaller { writer ->
            if (orderBy.defined) {
                // A defined input that holds null writes a null string, because the safe call
                // yields null instead of a raw value.
                writer.writeString("orderBy", orderBy.value?.rawValue)
            }
            if (orderDirection.defined) {
                writer.writeString("orderDirection", orderDirection.value?.rawValue)
            }
        }
    }

    override fun toString() =
        "OrderSort(orderBy=$orderBy, orderDirection=$orderDirection)"
}
