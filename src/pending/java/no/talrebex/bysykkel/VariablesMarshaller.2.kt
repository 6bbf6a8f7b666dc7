package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import java.io.IOException
import no.talrebex.bysykkel.type.CustomScalarType

/**
 * Writes the mutation variables into the request body; must match the keys produced by valueMap.
 */
class VariablesMarshaller(
    private val mutation: PayOrderCheckoutMutation
) : InputFieldMarshaller {
    @Throws(IOException::class)
    override fun marshal(writer: InputFieldWriter) {
        // orderId uses the ID custom scalar, so its registered adapter decides how the string is
        // encoded.
        writer.writeCustom("orderId", CustomScalarType.ID, mutation.orderId)
        // Undefined input is left out entirely, letting the server apply its default instead of
        // receiving null.
        if(mutation.autoRenewProduct.defined) writer.writeBoolean("autoRenewProduct", mutation.autoRenewProduct.value)
    }
}
