/*
 * Converts the vehicleFields fragment on a Vehicle to a typed value and back. map reads a required
 * __typename and an ID-scalar id, then the optional name, number, batteryCharge and category, each
 * by index into the companion fields array. marshaller writes them in the same order. category is
 * carried as its raw string: it becomes a VehicleCategory2 on read and goes back to rawValue on
 * write.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.VehicleCategory2

data class VehicleFields (
    val __typename: String,
    val id: String,
    val name: String?,
    val number: String?,
    val batteryCharge: Int?,
    val category: VehicleCategory2?
) {
    fun marshaller() : ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            writer.writeString(fields[2], name)
            writer.writeString(fields[3], number)
            writer.writeInt(fields[4], batteryCharge)
            // The enum is written as its rawValue string, and a null category writes null.
            writer.writeString(fields[5], category?.rawValue)
        }
    }

    companion object  {
        private val fragmentDefinition: String = "fragment vehicleFields on Vehicle {\n  __typename\n  id\n  name\n  number\n  batteryCharge\n  category\n}"

        /**
         * Only the first two descriptors are non-nullable. name, number, batteryCharge and
         * category are declared nullable, which matches the reads in map that have no !!.
         */
        private val fields: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null), ResponseField.forString("name", "name", null, true, null), ResponseField.forString("number", "number", null, true, null), ResponseField.forInt("batteryCharge", "batteryCharge", null, true, null), ResponseField.forEnum("category", "category", null, true, null))

        fun map(reader: ResponseReader): VehicleFields {
            val __typename = reader.readString(fields[0])!!
            val id = reader.readCustomType<kotlin.String>(fields[1] as ResponseField.CustomTypeField)!!
            val name = reader.readString(fields[2])
            val number = reader.readString(fields[3])
            val batteryCharge = reader.readInt(fields[4])
            // category is read as a string and passed to VehicleCategory2.fromRawValue only when
            // present, so a null string gives a null category.
            return VehicleFields(__typename = __typename, id = id, name = name, number = number, batteryCharge = batteryCharge, category = reader.readString(fields[5])?.let { __input -> VehicleCategory2.fromRawValue(__input) })
        }
    }
}
