/*
 * Maps the `discountFields` GraphQL fragment on `Order` into nested Kotlin data classes, and
 * writes those objects back out. Each class keeps a companion `fields` array, and both its
 * `invoke(reader)` factory and its `marshaller()` index into that array by position. Reading
 * starts at the outer `invoke`, which builds `Discount`. `Discount` in turn builds
 * `DiscountAmount` and `Partner`, and `DiscountAmount` picks its absolute or relative variant by
 * type condition. `marshaller()` walks the same tree in the same field order.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.PartnerProvider

data class DiscountFields(
  val __typename: String,
  val discount: Discount?
) {
  /**
   * The writer gets fields in the same order as the `fields` array. When `discount` is null, the
   * safe call passes a null marshaller, so the nullable field is written as null.
   */
  fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(fields[0], __typename)
    writer.writeObject(fields[1], discount?.marshaller())
  }

  data class Discount(
    val __typename: String,
    val discountAmount: DiscountAmount,
    val totalAmountDiscounted: Double,
    val code: String?,
    val partner: Partner?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(fields[0], __typename)
      writer.writeObject(fields[1], discountAmount.marshaller())
      // `writeCustom` needs a `CustomTypeField`. The cast holds because `fields[2]` is built with
      // `forCustomType` as `MONEY`.
      writer.writeCustom(fields[2] as ResponseField.CustomTypeField, totalAmountDiscounted)
      writer.writeString(fields[3], code)
      writer.writeObject(fields[4], partner?.marshaller())
    }

    companion object {
      /**
       * Indexes here are shared with `marshaller()` and `invoke`, so reordering entries would pair
       * values with the wrong field names. The boolean argument marks nullability: only `code` and
       * `partner` are optional.
       */
      val fields: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("discountAmount", "discountAmount", null, false, null),
        ResponseField.forCustomType("totalAmountDiscounted", "totalAmountDiscounted", null, false,
            CustomScalarType.MONEY, null),
        ResponseField.forString("code", "code", null, true, null),
        ResponseField.forObject("partner", "partner", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): Discount {
        // The `!!` on each non-null field throws if the response lacks it or sends null, instead
        // of building a partial object.
        val __typename = reader.readString(fields[0])!!
        val discountAmount = reader.readObject(fields[1]) { reader ->
            DiscountAmount(reader) }!!
        // The `MONEY` scalar arrives as `Any` and must be a `Number`, or the cast throws. For
        // example, an integer 50 becomes 50.0 and a decimal 12.5 stays 12.5.
        val totalAmountDiscounted = (reader.readCustomType<Any>(fields[2] as ResponseField.CustomTypeField)!!
            as Number).toDouble()
        val code = reader.readString(fields[3])
        // `partner` has no `!!`, so a missing partner yields a null `Partner` rather than an
        // error.
        val partner = reader.readObject(fields[4]) { reader ->
            Partner(reader) }
        return Discount(
          __typename = __typename,
          discountAmount = discountAmount,
          totalAmountDiscounted = totalAmountDiscounted,
          code = code,
          partner = partner
        )
      }
    }
  }

  data class DiscountAmount(
    val __typename: String,
    val asAbsoluteDiscountAmount: AsAbsoluteDiscountAmount?,
    val asRelativeDiscountAmount: AsRelativeDiscountAmount?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(fields[0], __typename)
      // Both variants are handed to `writeFragment`, and a variant whose type did not match on
      // read is passed as null.
      writer.writeFragment(asAbsoluteDiscountAmount?.marshaller())
      writer.writeFragment(asRelativeDiscountAmount?.marshaller())
    }

    companion object {
      // Each fragment field is only read when the concrete type name matches.
      val fields: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.Condition.typeCondition(arrayOf("AbsoluteDiscountAmount")).let {
            // Both fragment entries reuse `__typename` as their name. Only the type condition in
            // each entry tells them apart, which is why they are read by index 1 and 2.
            ResponseField.forFragment("__typename", "__typename",
            listOf(it)) },
        ResponseField.Condition.typeCondition(arrayOf("RelativeDiscountAmount")).let {
            ResponseField.forFragment("__typename", "__typename",
            listOf(it)) }
      )

      operator fun invoke(reader: ResponseReader): DiscountAmount {
        val __typename = reader.readString(fields[0])!!
        val asAbsoluteDiscountAmount = reader.readFragment(fields[1]) { reader ->
            AsAbsoluteDiscountAmount(reader) }
        val asRelativeDiscountAmount = reader.readFragment(fields[2]) { reader ->
            AsRelativeDiscountAmount(reader) }
        return DiscountAmount(
          __typename = __typename,
          asAbsoluteDiscountAmount = asAbsoluteDiscountAmount,
          asRelativeDiscountAmount = asRelativeDiscountAmount
        )
      }
    }
  }

  data class AsAbsoluteDiscountAmount(
    val __typename: String,
    val amount: Any
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(fields[0], __typename)
      // `amount` is written back as whatever object the `POSITIVEFLOAT` adapter produced. Unlike
      // `totalAmountDiscounted`, it is never converted to `Double`.
      writer.writeCustom(fields[1] as ResponseField.CustomTypeField, amount)
    }

    companion object {
      val fields: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("amount", "amount", null, false,
            CustomScalarType.POSITIVEFLOAT, null)
      )

      operator fun invoke(reader: ResponseReader): AsAbsoluteDiscountAmount {
        val __typename = reader.readString(fields[0])!!
        // The value stays `Any`, so callers must know the adapter's runtime type before doing
        // arithmetic on it.
        val amount = reader.readCustomType<Any>(fields[1] as ResponseField.CustomTypeField)!!
        return AsAbsoluteDiscountAmount(
          __typename = __typename,
          amount = amount
        )
      }
    }
  }

  data class AsRelativeDiscountAmount(
    val __typename: String,
    val amount: Any
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(fields[0], __typename)
      writer.writeCustom(fields[1] as ResponseField.CustomTypeField, amount)
    }

    companion object {
      val fields: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("amount", "amount", null, false,
            CustomScalarType.POSITIVEFLOAT, null)
      )

      operator fun invoke(reader: ResponseReader): AsRelativeDiscountAmount {
        val __typename = reader.readString(fields[0])!!
        // This has the same shape as the absolute variant. The two are told apart only by their
        // class and `__typename`, not by how `amount` is stored.
        val amount = reader.readCustomType<Any>(fields[1] as ResponseField.CustomTypeField)!!
        return AsRelativeDiscountAmount(
          __typename = __typename,
          amount = amount
        )
      }
    }
  }

  data class Partner(
    val __typename: String,
    val id: PartnerProvider
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(fields[0], __typename)
      // The enum is sent back as its raw string, the same form `invoke` reads it from.
      writer.writeString(fields[1], id.rawValue)
    }

    companion object {
      val fields: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("id", "id", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Partner {
        val __typename = reader.readString(fields[0])!!
        // The enum comes in as a plain string and is only turned into `PartnerProvider` through
        // `safeValueOf` in the constructor call below.
        val id = reader.readString(fields[1])!!
        return Partner(
          __typename = __typename,
          id = PartnerProvider.safeValueOf(id)
        )
      }
    }
  }

  companion object {
    /**
     * The top level holds only `__typename` and the nullable `discount` object, in the order the
     * outer `marshaller()` and `invoke` expect.
     */
    val fields: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forObject("discount", "discount", null, true, null)
    )

    /**
     * This text must keep the same selections as the `fields` arrays. Adding or removing a field
     * here without updating the matching array and reader would make requests and parsing
     * disagree.
     */
    val fragmentDocument: String = "fragment discountFields on Order {\n" +
        "  __typename\n" +
        "  discount {\n" +
        "    __typename\n" +
        "    discountAmount {\n" +
        "      __typename\n" +
        "      ... on AbsoluteDiscountAmount {\n" +
        "        amount\n" +
        "      }\n" +
        "      ... on RelativeDiscountAmount {\n" +
        "        amount\n" +
        "      }\n" +
        "    }\n" +
        "    totalAmountDiscounted\n" +
        "    code\n" +
        "    partner {\n" +
        "      __typename\n" +
        "      id\n" +
        "    }\n" +
        "  }\n" +
        "}"

    /**
     * This is the entry point used to parse an `Order` selection. Only `__typename` is required,
     * so an order without a discount gives `discount = null`.
     */
    operator fun invoke(reader: ResponseReader): DiscountFields {
      val __typename = reader.readString(fields[0])!!
      val discount = reader.readObject(fields[1]) { reader ->
          Discount(reader) }
      return DiscountFields(
        __typename = __typename,
        discount = discount
      )
    }
  }
}
