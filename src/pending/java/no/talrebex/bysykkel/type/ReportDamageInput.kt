package no.talrebex.bysykkel.type

import e.a.a.h.k_2
import e.a.a.h.l_2
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2

data class ReportDamageInput(
  val vehicleId: String,
  val tripId: k_2<String?>,
  val damageTypeIds: k_2<List<String>?>,
  val comment: k_2<String?>
) : l_2 {
  override fun a(): f_2 = object : f_2 {
    override fun a(writer: g_2) {
      // vehicleId is required and always written as an ID scalar; the optional fields follow only
      // when their c flag is set.
      writer.d("vehicleId", CustomScalarType.ID, vehicleId)
      if (tripId.c) {
        writer.d("tripId", CustomScalarType.ID, tripId.b)
      }
      if (damageTypeIds.c) {
        // A set but null list is written as null; otherwise the IDs are written one by one through
        // DamageTypeIdsWriter.
        writer.c("damageTypeIds", damageTypeIds.b?.let { DamageTypeIdsWriter(items = it) })
      }
      if (comment.c) {
        writer.f("comment", comment.b)
      }
    }
  }

  /**
   * Writes each damage type ID as an ID scalar, keeping list order; an empty list writes an empty
   * list.
   */
  class DamageTypeIdsWriter(
    private val items: List<String>
  ) : g_2.b_2 {
    override fun a(listItemWriter: g_2.a) {
      items.forEach { listItemWriter.a(CustomScalarType.ID, it) }
    }
  }
}
