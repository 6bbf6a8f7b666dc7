package no.talrebex.bysykkel.fragments

import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.VehicleCategory2

/**
 * Holds one Vehicle read through the vehicleFields fragment; only __typename and id are required.
 */
data class VehicleFields (
    val __typename: String,
    val id: String,
    val name: String?,
    val number: String?,
    val batteryCharge: Int?,
    val category: VehicleCategory2?
) {
    fun marshaller() : e.a.a.h.v.n {
        return e.a.a.h.v.n { writer ->
            writer.f(fields[0], __typename)
            writer.b(fields[1] as e.a.a.h.r.d_2, id)
            writer.f(fields[2], name)
            writer.f(fields[3], number)
            // batteryCharge is written as a nullable Int, matching the integer field entry.
            writer.a(fields[4], batteryCharge)
            // Writes the raw value back so a mapped category round-trips through the same string.
            writer.f(fields[5], category?.rawValue)
        }
    }

    companion object  {
        private val fragmentDefinition: String = "fragment vehicleFields on Vehicle {\n  __typename\n  id\n  name\n  number\n  batteryCharge\n  category\n}"

        private val fields: Array<e.a.a.h.r> = arrayOf(e.a.a.h.r.a.i("__typename", "__typename", null, false, null), e.a.a.h.r.a.b("id", "id", null, false, CustomScalarType.ID, null), e.a.a.h.r.a.i("name", "name", null, true, null), e.a.a.h.r.a.i("number", "number", null, true, null), e.a.a.h.r.a.f("batteryCharge", "batteryCharge", null, true, null), e.a.a.h.r.a.d("category", "category", null, true, null))

        fun map(reader: e.a.a.h.v.o): VehicleFields {
            val __typename = reader.f(fields[0])!!
            val id = reader.c<kotlin.String>(fields[1] as e.a.a.h.r.d_2)!!
            val name = reader.f(fields[2])
            val number = reader.f(fields[3])
            val batteryCharge = reader.e(fields[4])
            // The category arrives as its raw string and is converted by
            // VehicleCategory2.fromRawValue; a null raw value keeps category null.
            return VehicleFields(__typename = __typename, id = id, name = name, number = number, batteryCharge = batteryCharge, category = reader.f(fields[5])?.let { __input -> VehicleCategory2.fromRawValue(__input) })
        }
    }
}
