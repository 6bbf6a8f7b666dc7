/*
 * Builds a coordinate for query input, where lat and lng are each written only when defined.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.InputType as l_2

/**
 * A util type for a GPS coordinate
 */
data class Coordinate(
  val lat: Input<Double> = Input.absent(),
  val lng: Input<Double> = Input.absent()
) : l_2 {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      // An absent value writes no field at all, so Coordinate() with both defaults marshals
      // nothing.
      if (lat.defined) {
        writer.writeDouble("lat", lat.value)
      }

      if (lng.defined) {
        writer.writeDouble("lng", lng.value)
      }
    }
  }
}
