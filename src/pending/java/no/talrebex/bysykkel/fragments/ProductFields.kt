package no.talrebex.bysykkel.fragments

import e.a.a.h.r
import e.a.a.h.v.n
import e.a.a.h.v.o
import e.a.a.h.v.p
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.DockAction
import no.talrebex.bysykkel.type.ValidityType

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
  fun marshaller(): n = object : n {
    override fun a(writer: p) {
      writer.f(FIELDS[0], __typename)
      // The custom-scalar fields are cast to r.d_2 because only that subtype carries the
      // CustomScalarType adapter used for ID, MONEY and ISODATETIME.
      writer.b(FIELDS[1] as r.d_2, id)
      writer.f(FIELDS[2], name)
      writer.f(FIELDS[3], descriptionText)
      writer.b(FIELDS[4] as r.d_2, price)
      writer.b(FIELDS[5] as r.d_2, validFrom)
      writer.b(FIELDS[6] as r.d_2, validTo)
      // Enums are written as their rawValue, the same string map reads back through safeValueOf.
      writer.f(FIELDS[7], durationMethod?.rawValue)
      writer.a(FIELDS[8], durationMins)
      writer.e(FIELDS[9], purchasable)
      writer.f(FIELDS[10], renewOptMethod.rawValue)
      writer.d(FIELDS[11], partners) { value, listItemWriter ->
        value?.forEach { listItemWriter.a(it.marshaller()) }
      }
    }
  }

  data class Partner(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): n = object : n {
      override fun a(writer: p) {
        writer.f(FIELDS[0], __typename)
        fragments.marshaller().a(writer)
      }
    }
    data class Fragments(
      val partnerFields: PartnerFields
    ) {
      fun marshaller(): n = object : n {
        override fun a(writer: p) {
          // The fragment writes its own fields straight into this writer, so partner objects are
          // flat rather than nested under a key.
          writer.g(partnerFields.marshaller())
        }
      }
      companion object {
        private val FIELDS: Array<r> = arrayOf(
          r.e("__typename", "__typename", null)
        )

        fun map(reader: o): Fragments {
          val partnerFields = reader.b<PartnerFields>(FIELDS[0]) {
              fragmentReader -> PartnerFields.fromReader(fragmentReader) }
          return Fragments(
            partnerFields = partnerFields!!
          )
        }
      }
    }
    companion object {
      /**
       * Both entries describe __typename; map reads only the first, and Fragments reads the
       * partnerFields fragment from the same reader.
       */
      private val FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null,
            false, null),
        r.i("__typename", "__typename", null,
            false, null)
      )

      fun map(reader: o): Partner {
        val __typename = reader.f(FIELDS[0])!!
        // The fragment is parsed from the same reader as the partner object itself, not from a
        // nested field.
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
     * Entry order must match the QUERY_DOCUMENT selection and the indices used in map and
     * marshaller; inserting a field shifts every FIELDS[n] below it.
     */
    private val FIELDS: Array<r> = arrayOf(
      r.i("__typename", "__typename", null,
          false, null),
      r.b("id", "id", null, false, CustomScalarType.ID,
          null),
      r.i("name", "name", null, true,
          null),
      r.i("descriptionText", "descriptionText", null, true,
          null),
      r.b("price", "price", null, true, CustomScalarType.MONEY,
          null),
      r.b("validFrom", "validFrom", null, true,
          CustomScalarType.ISODATETIME, null),
      r.b("validTo", "validTo", null, true,
          CustomScalarType.ISODATETIME, null),
      r.d("durationMethod", "durationMethod", null,
          true, null),
      r.f("durationMins", "durationMins", null, true,
          null),
      r.a("purchasable", "purchasable", null, true,
          null),
      r.d("renewOptMethod", "renewOptMethod", null,
          false, null),
      r.g("partners", "partners", null, true,
          null)
    )

    fun map(reader: o): ProductFields {
      val __typename = reader.f(FIELDS[0])!!
      // id is declared non-nullable in FIELDS, so a missing value throws here instead of producing
      // a partial object.
      val id = reader.c<String>(FIELDS[1] as r.d_2)!!
      val name = reader.f(FIELDS[2])
      val descriptionText = reader.f(FIELDS[3])
      val price = reader.c<Double>(FIELDS[4] as r.d_2)
      val validFrom = reader.c<Date>(FIELDS[5] as r.d_2)
      val validTo = reader.c<Date>(FIELDS[6] as r.d_2)
      val durationMethod = reader.f(FIELDS[7])?.let {
        ValidityType.safeValueOf(it) }
      val durationMins = reader.e(FIELDS[8])
      val purchasable = reader.j(FIELDS[9])
      // renewOptMethod is the only enum read with !!; durationMethod stays null when absent, but a
      // missing renewOptMethod fails the whole mapping.
      val renewOptMethod = reader.f(FIELDS[10])!!.let {
        DockAction.safeValueOf(it)
      }
      val partners = reader.g<Partner>(FIELDS[11]) {
          reader2 -> reader2.b<Partner> {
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
