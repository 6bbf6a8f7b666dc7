/*
 * Converts the orderInfoFields GraphQL fragment on Order into a Kotlin value and back again. The
 * companion's invoke reads each field from a ResponseReader through the FIELDS descriptors. Enum
 * strings go through safeValueOf, money and date scalars are read as custom types, and Discount is
 * read by its own invoke. marshaller writes the same fields with the same descriptor indices, so
 * FIELDS, the read steps, the write steps and QUERY_DOCUMENT must stay aligned. Required fields
 * are forced with !!, so a missing value throws while reading.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.PaymentStatus
import no.talrebex.bysykkel.type.PurchaseType
import java.util.Date

data class OrderInfoFields(
  val __typename: String,
  val token: String,
  val amount: Double?,
  val currency: String,
  val type: PurchaseType,
  val status: PaymentStatus?,
  val completedAt: Date?,
  val discount: Discount?
) {

  fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeString(FIELDS[1], token)
      // The cast is needed because writeCustom takes a CustomTypeField. amount is nullable and its
      // descriptor is optional, so a null amount is written as null.
      writer.writeCustom(FIELDS[2] as ResponseField.CustomTypeField, amount)
      writer.writeString(FIELDS[3], currency)
      // The enum is written as its rawValue string, which invoke turns back into a PurchaseType
      // through safeValueOf.
      writer.writeString(FIELDS[4], type.rawValue)
      writer.writeString(FIELDS[5], status?.rawValue)
      writer.writeCustom(FIELDS[6] as ResponseField.CustomTypeField, completedAt)
      // When discount is null, a null marshaller is passed and the field is written as null.
      writer.writeObject(FIELDS[7], discount?.marshaller())
    }
  }

  data class Discount(
    val __typename: String,
    val totalAmountDiscounted: Double
  ) {

    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(FIELDS[0], __typename)
        writer.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, totalAmountDiscounted)
      }
    }

    companion object {
      /**
       * Index 0 is __typename and index 1 is totalAmountDiscounted. Both are marked non-optional
       * (false), which is why invoke forces both reads.
       */
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("totalAmountDiscounted", "totalAmountDiscounted", null, false,
            CustomScalarType.MONEY, null)
        )

      operator fun invoke(reader: ResponseReader): Discount {
        val __typename = reader.readString(FIELDS[0])!!
        // Reads the MONEY scalar as a Double. If it is absent, !! throws a NullPointerException.
        val totalAmountDiscounted = reader.readCustomType<Double>(FIELDS[1] as ResponseField.CustomTypeField)!!

        return Discount(
        __typename = __typename,
        totalAmountDiscounted = totalAmountDiscounted
      )
    }
  }
}

  companion object {
      /**
       * The fourth argument of each descriptor is its optional flag. Each index matches its use in
       * invoke and marshaller: for example, FIELDS[2] (amount) is optional, so it is read without
       * !!.
       */
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("token", "token", null, false, null),
        ResponseField.forCustomType("amount", "amount", null, true,
            CustomScalarType.MONEY, null),
        ResponseField.forString("currency", "currency", null, false, null),
        ResponseField.forEnum("type", "type", null, false, null),
        ResponseField.forEnum("status", "status", null, true, null),
        ResponseField.forCustomType("completedAt", "completedAt", null, true,
            CustomScalarType.ISODATETIME, null),
        ResponseField.forObject("discount", "discount", null, true, null)
        )

      /**
       * trimMargin removes everything up to and including each leading "|". The fragment text must
       * select the same fields that FIELDS describes.
       */
      val QUERY_DOCUMENT: String = """
          |fragment orderInfoFields on Order {
          |  __typename
          |  token
          |  amount
          |  currency
          |  type
          |  status
          |  completedAt
          |  discount {
          |    __typename
          |    totalAmountDiscounted
          |  }
          |}
        """.trimMargin()

      operator fun invoke(reader: ResponseReader): OrderInfoFields {
      val __typename = reader.readString(FIELDS[0])!!

      val token = reader.readString(FIELDS[1])!!
      val amount = reader.readCustomType<Double>(FIELDS[2] as ResponseField.CustomTypeField)
      val currency = reader.readString(FIELDS[3])!!

      // type is required: the string is forced non-null before safeValueOf maps it to a
      // PurchaseType.
      val type = PurchaseType.safeValueOf(reader.readString(FIELDS[4])!!)

      // status is optional, so a null string stays null instead of reaching safeValueOf.
      val status = reader.readString(FIELDS[5])?.let { PaymentStatus.safeValueOf(it) }
      val completedAt = reader.readCustomType<java.util.Date>(FIELDS[6] as ResponseField.CustomTypeField)
      // The lambda builds a Discount from the reader it is given. The result stays nullable,
      // matching the optional discount descriptor.
      val discount = reader.readObject<Discount>(FIELDS[7]) { reader ->
        Discount(reader)
      }

      return OrderInfoFields(
      __typename = __typename,
      token = token,
      amount = amount,
      currency = currency,
      type = type,
      status = status,
      completedAt = completedAt,
      discount = discount
      )
      }
      }
      }
