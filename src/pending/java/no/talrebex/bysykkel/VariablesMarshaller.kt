package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import no.talrebex.bysykkel.type.CustomScalarType

class VariablesMarshaller(
  private val tripQuery: TripQuery
) : InputFieldMarshaller {
  /**
   * Both values are written as the ID custom scalar, so a registered adapter for ID decides their
   * JSON form.
   */
  override fun marshal(writer: InputFieldWriter) {
    writer.writeCustom("systemId", CustomScalarType.ID, tripQuery.systemId)
    writer.writeCustom("id", CustomScalarType.ID, tripQuery.id)
  }
}
