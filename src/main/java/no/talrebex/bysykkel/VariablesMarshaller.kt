/*
 * Writes the request variables for whichever operation it was built with, as ID custom scalars
 * plus one optional boolean.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import java.io.IOException
import no.talrebex.bysykkel.type.CustomScalarType

/**
 * Writes the variables of a TripQuery or a PayOrderCheckoutMutation into the request body; must
 * match the keys produced by valueMap.
 */
class VariablesMarshaller private constructor(
  private val tripQuery: TripQuery?,
  private val mutation: PayOrderCheckoutMutation?
) : InputFieldMarshaller {
  /**
   * The private primary constructor is reached only through these two, so exactly one of tripQuery
   * and mutation is non-null.
   */
  constructor(tripQuery: TripQuery) : this(tripQuery, null)

  constructor(mutation: PayOrderCheckoutMutation) : this(null, mutation)

  @Throws(IOException::class)
  override fun marshal(writer: InputFieldWriter) {
    if (tripQuery != null) {
    writer.writeCustom("systemId", CustomScalarType.ID, tripQuery.systemId)
    writer.writeCustom("id", CustomScalarType.ID, tripQuery.id)
    }
    if (mutation != null) {
        writer.writeCustom("orderId", CustomScalarType.ID, mutation.orderId)
        // Skipped when undefined, so the key is left out of the body rather than sent as null.
        if(mutation.autoRenewProduct.defined) writer.writeBoolean("autoRenewProduct", mutation.autoRenewProduct.value)
    }
  }
}
