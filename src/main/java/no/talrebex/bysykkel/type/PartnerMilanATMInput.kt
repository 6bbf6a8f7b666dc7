/*
 * Carries three required values as a GraphQL input object; its marshaller always writes all three,
 * each under a field name matching its property.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class PartnerMilanAtmInput(
  val identificationNumber: Int,
  val serialNumber: String,
  val fiscalCode: String
) : InputType {
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    writer.writeInt("identificationNumber", identificationNumber)
    writer.writeString("serialNumber", serialNumber)
    writer.writeString("fiscalCode", fiscalCode)
  }
}
