/*
 * Converts an availability fragment of a GraphQL response between the Apollo response reader and
 * writer and a Kotlin data class, with two nested category entry types. The companion's fields
 * array fixes an order of response fields. map reads them by index into constructor arguments, and
 * marshaller writes them back by the same indexes, so the array, the reader calls and the writer
 * calls must stay aligned. Nested category lists go through each entry type's own map and
 * marshaller, which use their own three-entry fields arrays.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseWriter
import no.talrebex.bysykkel.type.VehicleCategory2
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader as o

/**
 * The nullable properties match the fields marked optional in the companion fields array, so
 * __typename is the only top-level value map insists on.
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
    // Each fields index must name the same property here as in map. Reordering the array without
    // updating both sides would write values under the wrong response names.
    override fun marshal(writer: ResponseWriter) {
      writer.writeString(fields[0], __typename)
      writer.writeInt(fields[1], totalNumberOfDocks)
      writer.writeInt(fields[2], availableDocks)
      writer.writeInt(fields[3], availableVirtualDocks)
      writer.writeInt(fields[4], availablePhysicalDocks)
      writer.writeInt(fields[5], availableVehicles)
      writer.writeInt(fields[6], brokenDocks)
      writer.writeInt(fields[7], brokenVehicles)
      writer.writeBoolean(fields[8], virtualOverflowAllowed)
      writer.writeBoolean(fields[9], operationsManagesCapacity)
      // Each list element is written as a nested object through that entry's own marshaller. The
      // safe call skips writing items when the list itself is null.
      writer.writeList(fields[10], availableVehicleCategories) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
      writer.writeList(fields[11], unavailableVehicleCategories) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
    }
  }

  /**
   * One entry of the available list, holding a category and its count. All three values are
   * required, unlike the top-level counts.
   */
  data class AvailableVehicleCategory(
    val __typename: String,
    val category: VehicleCategory2,
    val count: Int
  ) {
    fun marshaller(): n = object : n {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(fields[0], __typename)
        // The enum is written as its raw string. This matches forEnum in fields and the
        // fromRawValue conversion in map, so a value written here can be read back unchanged.
        writer.writeString(fields[1], category.rawValue)
        writer.writeInt(fields[2], count)
      }
    }

    companion object {
      /**
       * The order of these entries fixes the indexes that map and marshaller of this entry type
       * use.
       */
      private val fields = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null), 
                ResponseField.forEnum("category", "category", null, false, null), 
                ResponseField.forInt("count", "count", null, false, null)
              )

      // Reads one category entry from the response reader
      fun map(reader: o): AvailableVehicleCategory {
        // The !! makes a missing required value throw a NullPointerException instead of building a
        // partial entry.
        val __typename = reader.readString(fields[0])!!
        // The raw string is turned back into the enum by VehicleCategory2.fromRawValue. What
        // happens with an unrecognised string depends on that function.
        val category = reader.readString(fields[1])!!.let { VehicleCategory2.fromRawValue(it) }
        val count = reader.readInt(fields[2])!!
        return AvailableVehicleCategory(
          __typename = __typename,
          category = category,
          count = count
        )
      }
    }
  }

  /**
   * Has the same shape and code as AvailableVehicleCategory but is a separate type for the
   * unavailable list. A change to one is not carried over to the other.
   */
  data class UnavailableVehicleCategory(
    val __typename: String,
    val category: VehicleCategory2,
    val count: Int
  ) {
    fun marshaller(): n = object : n {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(fields[0], __typename)
        writer.writeString(fields[1], category.rawValue)
        writer.writeInt(fields[2], count)
      }
    }

    companion object {
      private val fields = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null), 
                ResponseField.forEnum("category", "category", null, false, null), 
                ResponseField.forInt("count", "count", null, false, null)
              )

      // Reads one category entry from the response reader
      fun map(reader: o): UnavailableVehicleCategory {
        val __typename = reader.readString(fields[0])!!
        val category = reader.readString(fields[1])!!.let { VehicleCategory2.fromRawValue(it) }
        val count = reader.readInt(fields[2])!!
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
     * Twelve entries. Index 0, __typename, is required, and indexes 1 to 11 are optional because
     * the fourth argument is true, which is why map reads them without !!.
     */
    private val fields = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null), 
          ResponseField.forInt("totalNumberOfDocks", "totalNumberOfDocks", null, true, null), 
          ResponseField.forInt("availableDocks", "availableDocks", null, true, null), 
          ResponseField.forInt("availableVirtualDocks", "availableVirtualDocks", null, true, null), 
          ResponseField.forInt("availablePhysicalDocks", "availablePhysicalDocks", null, true, null), 
          ResponseField.forInt("availableVehicles", "availableVehicles", null, true, null), 
          ResponseField.forInt("brokenDocks", "brokenDocks", null, true, null), 
          ResponseField.forInt("brokenVehicles", "brokenVehicles", null, true, null), 
          ResponseField.forBoolean("virtualOverflowAllowed", "virtualOverflowAllowed", null, true, null), 
          ResponseField.forBoolean("operationsManagesCapacity", "operationsManagesCapacity", null, true, null), 
          ResponseField.forList("availableVehicleCategories", "availableVehicleCategories", null, true, null), 
          ResponseField.forList("unavailableVehicleCategories", "unavailableVehicleCategories", null, true, null)
        )

    /**
     * The GraphQL fragment selects the same fields in the same order as the fields arrays,
     * including the nested category selections.
     */
    private const val fragmentText: String = "fragment availabilityInfoFields on DockGroupAvailability {\n  __typename\n  totalNumberOfDocks\n  availableDocks\n  availableVirtualDocks\n  availablePhysicalDocks\n  availableVehicles\n  brokenDocks\n  brokenVehicles\n  virtualOverflowAllowed\n  operationsManagesCapacity\n  availableVehicleCategories {\n    __typename\n    category\n    count\n  }\n  unavailableVehicleCategories {\n    __typename\n    category\n    count\n  }\n}"

    // Reads the whole fragment from the response reader
    fun map(reader: o): AvailabilityInfoFields {
      val __typename = reader.readString(fields[0])!!
      // An absent optional value stays null rather than becoming a default. For example, a missing
      // brokenDocks gives brokenDocks = null, not 0.
      val totalNumberOfDocks = reader.readInt(fields[1])
      val availableDocks = reader.readInt(fields[2])
      val availableVirtualDocks = reader.readInt(fields[3])
      val availablePhysicalDocks = reader.readInt(fields[4])
      val availableVehicles = reader.readInt(fields[5])
      val brokenDocks = reader.readInt(fields[6])
      val brokenVehicles = reader.readInt(fields[7])
      val virtualOverflowAllowed = reader.readBoolean(fields[8])
      val operationsManagesCapacity = reader.readBoolean(fields[9])
      // Each item is read as an object through the entry's map. The outer safe call keeps a
      // missing list as null, while the inner !! rejects a null item inside a present list, so a
      // list such as [entry, null] throws.
      val availableVehicleCategories = reader.readList(fields[10]) { it.readObject { AvailableVehicleCategory.map(it) } }?.map { it!! }
      val unavailableVehicleCategories = reader.readList(fields[11]) { it.readObject { UnavailableVehicleCategory.map(it) } }?.map { it!! }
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
