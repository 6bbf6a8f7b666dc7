/*
 * Describes a page of results by its limit and offset, and writes whichever of the two are defined
 * as input fields.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

/**
 * With no arguments, both fields are defined, so the object sends limit 25 and offset 0. For the
 * third page of 25, pass offset 50.
 */
data class OffsetPagination(
    val limit: Input<Int> = Input.optional(25),
    val offset: Input<Int> = Input.optional(0)
) : InputType {
    override fun marshaller(): InputFieldMarshaller {
        return InputFieldMarshaller { writer ->
            if (limit.defined) {
                // Passing Input.absent() for either field leaves that field out of the written
                // object.
                writer.writeInt("limit", limit.value)
            }
            if (offset.defined) {
                writer.writeInt("offset", offset.value)
            }
        }
    }

    override fun toString() = "OffsetPagination(limit=$limit, offset=$offset)"
}
