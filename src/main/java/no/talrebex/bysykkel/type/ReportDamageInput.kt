/*
 * Input for reporting vehicle damage. vehicleId is always sent, while tripId, damageTypeIds and
 * comment are sent only when defined, and the IDs use the ID custom scalar.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.Input as k_2
import com.apollographql.apollo.api.InputType as l_2

data class ReportDamageInput(
  val vehicleId: String,
  val tripId: k_2<String?>,
  val damageTypeIds: k_2<List<String>?>,
  val comment: k_2<String?>
) : l_2 {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      writer.writeCustom("vehicleId", CustomScalarType.ID, vehicleId)
      if (tripId.defined) {
        writer.writeCustom("tripId", CustomScalarType.ID, tripId.value)
      }
      if (damageTypeIds.defined) {
        // A defined null list writes null without building a DamageTypeIdsWriter, and a defined
        // empty list writes an empty array.
        writer.writeList("damageTypeIds", damageTypeIds.value?.let { DamageTypeIdsWriter(items = it) })
      }
      if (comment.defined) {
        writer.writeString("comment", comment.value)
      }
    }
  }

  /**
   * Writes each damage type ID as an ID custom scalar, keeping the list order.
   */
  class DamageTypeIdsWriter(
    private val items: List<String>
  ) : InputFieldWriter.ListWriter {
    override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
      items.forEach { listItemWriter.writeCustom(CustomScalarType.ID, it) }
    }
  }
}
