package no.talrebex.bysykkel.fragments

import e.a.a.h.r
import e.a.a.h.v.n
import e.a.a.h.v.o
import e.a.a.h.v.p
import no.talrebex.bysykkel.type.VehicleCategory2

/**
 * All counts are nullable and kept independent. Nothing checks that availableDocks plus
 * brokenDocks fits within totalNumberOfDocks, or that virtual and physical docks add up to
 * availableDocks.
 */
data class AvailabilityInfoFields(
  val __typename: String,
  val totalNumberOfDocks: Int?,
  val availableDocks: Int?,
  val availableVirtualDocks: Int?,
  val availablePhysicalDocks: Int?,
  val availableVehicles: Int?,
  val brokenDocks: Int?,
  val brokenVehicles: Int?,
  val virtualOverflowAllowed: Boolean?,
  val operationsManagesCapacity: Boolean?,
  val availableVehicleCategories: List<AvailableVehicleCategory>?,
  val unavailableVehicleCategories: List<UnavailableVehicleCategory>?
) {
  // Writes each field of this fragment to the response writer, in the order of fields
  fun marshaller(): n = object : n {
    // Indexes 0 to 11 follow the fields array one to one. Typename and category are written as
    // strings, and category goes out as its rawValue rather than the enum itself.
    override fun a(writer: p) {
      writer.f(fields[0], __typename)
      writer.a(fields[1], totalNumberOfDocks)
      writer.a(fields[2], availableDocks)
      writer.a(fields[3], availableVirtualDocks)
      writer.a(fields[4], availablePhysicalDocks)
      writer.a(fields[5], availableVehicles)
      writer.a(fields[6], brokenDocks)
      writer.a(fields[7], brokenVehicles)
      writer.e(fields[8], virtualOverflowAllowed)
      writer.e(fields[9], operationsManagesCapacity)
      // A null list is written as null, and an empty list is written as an empty list. Each
      // element writes through its own marshaller, so nested fields follow the nested fields
      // array.
      writer.d(fields[10], availableVehicleCategories) { value, listItemWriter ->
        value?.forEach { listItemWriter.a(it.marshaller()) }
      }
      writer.d(fields[11], unavailableVehicleCategories) { value, listItemWriter ->
        value?.forEach { listItemWriter.a(it.marshaller()) }
      }
    }
  }

  data class AvailableVehicleCategory(
    val __typename: String,
    val category: VehicleCategory2,
    val count: Int
  ) {
    fun marshaller(): n = object : n {
      override fun a(writer: p) {
        writer.f(fields[0], __typename)
        writer.f(fields[1], category.rawValue)
        writer.a(fields[2], count)
      }
    }

    companion object {
      private val fields = arrayOf(
                r.a.i("__typename", "__typename", null, false, null), 
                r.a.d("category", "category", null, false, null), 
                r.a.f("count", "count", null, false, null)
              )

      // Reads one category entry from the response reader
      fun map(reader: o): AvailableVehicleCategory {
        val __typename = reader.f(fields[0])!!
        // A null category string throws on the !! before fromRawValue runs. What an unknown raw
        // value maps to depends on VehicleCategory2.
        val category = reader.f(fields[1])!!.let { VehicleCategory2.fromRawValue(it) }
        // The count is non-null in this nested type, unlike the nullable counts on the parent, so
        // a missing count throws here.
        val count = reader.e(fields[2])!!
        return AvailableVehicleCategory(
          __typename = __typename,
          category = category,
          count = count
        )
      }
    }
  }

  /**
   * This type matches AvailableVehicleCategory field for field but keeps its own fields array. A
   * change to one type's selection needs the same change in the other and in fragmentText.
   */
  data class UnavailableVehicleCategory(
    val __typename: String,
    val category: VehicleCategory2,
    val count: Int
  ) {
    fun marshaller(): n = object : n {
      override fun a(writer: p) {
        writer.f(fields[0], __typename)
        writer.f(fields[1], category.rawValue)
        writer.a(fields[2], count)
      }
    }

    companion object {
      private val fields = arrayOf(
                r.a.i("__typename", "__typename", null, false, null), 
                r.a.d("category", "category", null, false, null), 
                r.a.f("count", "count", null, false, null)
              )

      // Reads one category entry from the response reader
      fun map(reader: o): UnavailableVehicleCategory {
        val __typename = reader.f(fields[0])!!
        val category = reader.f(fields[1])!!.let { VehicleCategory2.fromRawValue(it) }
        val count = reader.e(fields[2])!!
        return UnavailableVehicleCategory(
          __typename = __typename,
          category = category,
          count = count
        )
      }
    }
  }

  companion object {
    /**
     * Each index here is shared by map and marshaller, and both walk the array in this same order.
     * Reordering an entry means changing both, or values land in the wrong field.
     */
    private val fields = arrayOf(
          r.a.i("__typename", "__typename", null, false, null), 
          r.a.f("totalNumberOfDocks", "totalNumberOfDocks", null, true, null), 
          r.a.f("availableDocks", "availableDocks", null, true, null), 
          r.a.f("availableVirtualDocks", "availableVirtualDocks", null, true, null), 
          r.a.f("availablePhysicalDocks", "availablePhysicalDocks", null, true, null), 
          r.a.f("availableVehicles", "availableVehicles", null, true, null), 
          r.a.f("brokenDocks", "brokenDocks", null, true, null), 
          r.a.f("brokenVehicles", "brokenVehicles", null, true, null), 
          r.a.a("virtualOverflowAllowed", "virtualOverflowAllowed", null, true, null), 
          r.a.a("operationsManagesCapacity", "operationsManagesCapacity", null, true, null), 
          r.a.g("availableVehicleCategories", "availableVehicleCategories", null, true, null), 
          r.a.g("unavailableVehicleCategories", "unavailableVehicleCategories", null, true, null)
        )

    /**
     * This query text must select the same fields, in the same nesting, as the fields arrays. A
     * field read through fields but missing here comes back absent, so required fields fail their
     * !! checks.
     */
    private const val fragmentText: String = "fragment availabilityInfoFields on DockGroupAvailability {\n  __typename\n  totalNumberOfDocks\n  availableDocks\n  availableVirtualDocks\n  availablePhysicalDocks\n  availableVehicles\n  brokenDocks\n  brokenVehicles\n  virtualOverflowAllowed\n  operationsManagesCapacity\n  availableVehicleCategories {\n    __typename\n    category\n    count\n  }\n  unavailableVehicleCategories {\n    __typename\n    category\n    count\n  }\n}"

    // Reads the whole fragment from the response reader
    fun map(reader: o): AvailabilityInfoFields {
      // Only __typename is required at the top level. Every count and flag below may be null, and
      // map passes those nulls through without defaulting them to zero or false.
      val __typename = reader.f(fields[0])!!
      val totalNumberOfDocks = reader.e(fields[1])
      val availableDocks = reader.e(fields[2])
      val availableVirtualDocks = reader.e(fields[3])
      val availablePhysicalDocks = reader.e(fields[4])
      val availableVehicles = reader.e(fields[5])
      val brokenDocks = reader.e(fields[6])
      val brokenVehicles = reader.e(fields[7])
      val virtualOverflowAllowed = reader.j(fields[8])
      val operationsManagesCapacity = reader.j(fields[9])
      // Both list fields come back as null when absent, but any null element inside a present list
      // fails the !!, so a list with a missing entry throws instead of being filtered.
      val availableVehicleCategories = reader.g(fields[10]) { it.b { AvailableVehicleCategory.map(it) } }?.map { it!! }
      val unavailableVehicleCategories = reader.g(fields[11]) { it.b { UnavailableVehicleCategory.map(it) } }?.map { it!! }
      return AvailabilityInfoFields(
        __typename = __typename,
        totalNumberOfDocks = totalNumberOfDocks,
        availableDocks = availableDocks,
        availableVirtualDocks = availableVirtualDocks,
        availablePhysicalDocks = availablePhysicalDocks,
        availableVehicles = availableVehicles,
        brokenDocks = brokenDocks,
        brokenVehicles = brokenVehicles,
        virtualOverflowAllowed = virtualOverflowAllowed,
        operationsManagesCapacity = operationsManagesCapacity,
        availableVehicleCategories = availableVehicleCategories,
        unavailableVehicleCategories = unavailableVehicleCategories
      )
    }
  }
}
