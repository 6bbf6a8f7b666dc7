/*
 * Reads a Product fragment from a GraphQL response into a ProductFields value and writes it back
 * out. The companion's map reads each field by its position in FIELDS, and marshaller writes the
 * same positions, so the array's order ties the two paths together. Each partner is handled by the
 * nested Partner type, which keeps its __typename and hands the rest through Fragments to
 * PartnerFields. Required values are forced with !!, so a missing one throws during mapping.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.internal.ResponseWriter
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.DockAction
import no.talrebex.bysykkel.type.ValidityType
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

data class ProductFields(
  val __typename: String,
  val id: String,
  val name: String?,
  val descriptionText: String?,
  val price: Double?,
  val validFrom: Date?,
  val validTo: Date?,
  val durationMethod: ValidityType?,
  val durationMins: Int?,
  val purchasable: Boolean?,
  val renewOptMethod: DockAction,
  val partners: List<Partner>?
) {
  /**
   * Enum fields are written as their rawValue string, and custom scalars go through writeCustom so
   * the writer's adapters convert them.
   */
  fun marshaller(): n = object : n {
    override fun marshal(writer: ResponseWriter) {
      writer.writeString(FIELDS[0], __typename)
      writer.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(FIELDS[2], name)
      writer.writeString(FIELDS[3], descriptionText)
      writer.writeCustom(FIELDS[4] as ResponseField.CustomTypeField, price)
      writer.writeCustom(FIELDS[5] as ResponseField.CustomTypeField, validFrom)
      writer.writeCustom(FIELDS[6] as ResponseField.CustomTypeField, validTo)
      writer.writeString(FIELDS[7], durationMethod?.rawValue)
      writer.writeInt(FIELDS[8], durationMins)
      writer.writeBoolean(FIELDS[9], purchasable)
      writer.writeString(FIELDS[10], renewOptMethod.rawValue)
      // A null partners list is written as null, and each Partner in it writes itself as a nested
      // object.
      writer.writeList(FIELDS[11], partners) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it.marshaller()) }
      }
    }
  }

  data class Partner(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): n = object : n {
      override fun marshal(writer: ResponseWriter) {
        writer.writeString(FIELDS[0], __typename)
        // The fragment's fields go into the same writer right after __typename, not into a nested
        // object, so both sit at one level.
        fragments.marshaller().marshal(writer)
      }
    }
    data class Fragments(
      val partnerFields: PartnerFields
    ) {
      fun marshaller(): n = object : n {
        override fun marshal(writer: ResponseWriter) {
          writer.writeFragment(partnerFields.marshaller())
        }
      }
      companion object {
        private val FIELDS: Array<r> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        fun map(reader: o): Fragments {
          val partnerFields = reader.readFragment<PartnerFields>(FIELDS[0]) {
              fragmentReader -> PartnerFields.fromReader(fragmentReader) }
          // If the fragment read returns null, !! throws a NullPointerException instead of
          // building Fragments without partner fields.
          return Fragments(
            partnerFields = partnerFields!!
          )
        }
      }
    }
    companion object {
      private val FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null,
            false, null),
        ResponseField.forString("__typename", "__typename", null,
            false, null)
      )

      /**
       * Reads __typename first, then passes the same reader to Fragments.map, so the spread
       * partner fields come from the same response object.
       */
      fun map(reader: o): Partner {
        val __typename = reader.readString(FIELDS[0])!!
        val fragments = Fragments.map(reader)
        return Partner(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }
  companion object {
    private const val QUERY_DOCUMENT: String = "fragment productFields on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  partners {\n    __typename\n    ...partnerFields\n  }\n}"

    /**
     * Index order must match marshaller and map: for example, index 4 is price, read as a Double
     * through CustomScalarType.MONEY. The boolean marks a field as optional, and it is false only
     * for __typename, id and renewOptMethod.
     */
    private val FIELDS: Array<r> = arrayOf(
      ResponseField.forString("__typename", "__typename", null,
          false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID,
          null),
      ResponseField.forString("name", "name", null, true,
          null),
      ResponseField.forString("descriptionText", "descriptionText", null, true,
          null),
      ResponseField.forCustomType("price", "price", null, true, CustomScalarType.MONEY,
          null),
      ResponseField.forCustomType("validFrom", "validFrom", null, true,
          CustomScalarType.ISODATETIME, null),
      ResponseField.forCustomType("validTo", "validTo", null, true,
          CustomScalarType.ISODATETIME, null),
      ResponseField.forEnum("durationMethod", "durationMethod", null,
          true, null),
      ResponseField.forInt("durationMins", "durationMins", null, true,
          null),
      ResponseField.forBoolean("purchasable", "purchasable", null, true,
          null),
      ResponseField.forEnum("renewOptMethod", "renewOptMethod", null,
          false, null),
      ResponseField.forList("partners", "partners", null, true,
          null)
    )

    fun map(reader: o): ProductFields {
      val __typename = reader.readString(FIELDS[0])!!
      // id is a custom ID scalar read as a String, and !! throws if the response lacks it.
      val id = reader.readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField)!!
      val name = reader.readString(FIELDS[2])
      val descriptionText = reader.readString(FIELDS[3])
      val price = reader.readCustomType<Double>(FIELDS[4] as ResponseField.CustomTypeField)
      val validFrom = reader.readCustomType<Date>(FIELDS[5] as ResponseField.CustomTypeField)
      val validTo = reader.readCustomType<Date>(FIELDS[6] as ResponseField.CustomTypeField)
      // durationMethod stays null when the string is absent; otherwise ValidityType.safeValueOf
      // converts the raw string.
      val durationMethod = reader.readString(FIELDS[7])?.let {
        ValidityType.safeValueOf(it) }
      val durationMins = reader.readInt(FIELDS[8])
      val purchasable = reader.readBoolean(FIELDS[9])
      // renewOptMethod is required, so a missing value throws at !! before DockAction.safeValueOf
      // runs.
      val renewOptMethod = reader.readString(FIELDS[10])!!.let {
        DockAction.safeValueOf(it)
      }
      // Each element is read as an object and mapped by Partner.map. The trailing map with !! then
      // yields List<Partner>, so [partner, null] throws, while an absent list leaves partners
      // null.
      val partners = reader.readList<Partner>(FIELDS[11]) {
          reader2 -> reader2.readObject<Partner> {
            reader3 -> Partner.map(reader3) }
      }?.map { it!! }
      return ProductFields(
        __typename = __typename,
        id = id,
        name = name,
        descriptionText = descriptionText,
        price = price,
        validFrom = validFrom,
        validTo = validTo,
        durationMethod = durationMethod,
        durationMins = durationMins,
        purchasable = purchasable,
        renewOptMethod = renewOptMethod,
        partners = partners
      )
    }
  }
}
