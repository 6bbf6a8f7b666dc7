/*
 * Maps the subscriptionFields fragment for a product subscription between Apollo's reader and
 * writer and a Kotlin data class, with an optional product that embeds the productFieldsPM
 * fragment. map reads FIELDS in index order, and marshaller writes the same indices back. state,
 * validFrom, validTo and product are declared optional and stay null when absent. Product
 * delegates its fragment fields to Fragments, which reads and writes them through the same reader
 * or writer as Product. As a result, those fields sit on the product object beside its __typename
 * rather than inside a nested object.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import no.talrebex.bysykkel.type.AccountStatus
import no.talrebex.bysykkel.type.CustomScalarType
import java.util.Date
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader as o
import com.apollographql.apollo.api.ResponseField as r

data class SubscriptionFields(
  val __typename: String,
  val id: String,
  val systemId: String,
  val state: AccountStatus?,
  val validFrom: Date?,
  val validTo: Date?,
  val product: Product?
) {
  fun marshaller(): n = n {
    it.writeString(FIELDS[0], __typename)
    it.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, id)
    it.writeCustom(FIELDS[2] as ResponseField.CustomTypeField, systemId)
    // The enum is written as its rawValue string. A null state writes null, which matches the
    // optional flag on FIELDS[3].
    it.writeString(FIELDS[3], state?.rawValue)
    it.writeCustom(FIELDS[4] as ResponseField.CustomTypeField, validFrom)
    it.writeCustom(FIELDS[5] as ResponseField.CustomTypeField, validTo)
    // A null product writes a null object, so the field is simply absent.
    it.writeObject(FIELDS[6], product?.marshaller())
  }

  data class Product(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): n = n {
      it.writeString(FIELDS[0], __typename)
      // The fragment marshaller runs against the same writer, which flattens productFieldsPM's
      // fields into the product object.
      fragments.marshaller().marshal(it)
    }

    data class Fragments(
      val productFieldsPM: ProductFieldsPM
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { it.writeFragment(productFieldsPM.marshaller()) }

      companion object {
        /**
         * This forFragment entry serves only as the key passed to readFragment.
         */
        private val FIELDS: Array<r> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The !! makes productFieldsPM required whenever a product object is present.
         */
        fun map(reader: o): Product.Fragments {
          val productFieldsPM = reader.readFragment(FIELDS[0]) { reader ->
            ProductFieldsPM.fromReader(reader)
          }!!
          return Fragments(productFieldsPM)
        }
      }
    }

    companion object {
      /**
       * Both entries describe __typename, and only index 0 is read.
       */
      private val FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      fun map(reader: o): SubscriptionFields.Product {
        val __typename = reader.readString(FIELDS[0])!!
        // Fragments.map uses the same reader, so productFieldsPM is built from the product
        // object's own fields.
        val fragments = Fragments.map(reader)
        return Product(__typename, fragments)
      }
    }
  }

  companion object {
    private val FIELDS: Array<r> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
      ResponseField.forCustomType(
        "systemId", "systemId", null, false, CustomScalarType.ID, null
      ),
      ResponseField.forEnum("state", "state", null, true, null),
      ResponseField.forCustomType(
        "validFrom", "validFrom", null, true, CustomScalarType.ISODATETIME, null
      ),
      ResponseField.forCustomType(
        "validTo", "validTo", null, true, CustomScalarType.ISODATETIME, null
      ),
      ResponseField.forObject("product", "product", null, true, null)
    )

    private val QUERY_DOCUMENT =
      "fragment subscriptionFields on ProductSubscription {\n" + "  __typename\n" + "  id\n" + "  systemId\n" + "  state\n" + "  validFrom\n" + "  validTo\n" + "  product {\n" + "    __typename\n" + "    ...productFieldsPM\n" + "  }\n" + "}"

    fun map(reader: o): SubscriptionFields {
      val __typename = reader.readString(FIELDS[0])!!
      // ID scalars go through the custom adapter and must come back as a non-null String, or the
      // !! or the cast throws.
      val id = reader.readCustomType<Any>(FIELDS[1] as ResponseField.CustomTypeField)!! as kotlin.String
      val systemId = reader.readCustomType<Any>(FIELDS[2] as ResponseField.CustomTypeField)!! as kotlin.String
      // A null state field skips safeValueOf and leaves state null. Otherwise safeValueOf turns
      // the string into an AccountStatus.
      val state = reader.readString(FIELDS[3])?.let { AccountStatus.safeValueOf(it) }
      // There is no !! here because these fields are optional. The cast to Date? still requires
      // the ISODATETIME adapter to yield a Date or null.
      val validFrom = reader.readCustomType<Any>(FIELDS[4] as ResponseField.CustomTypeField) as Date?
      val validTo = reader.readCustomType<Any>(FIELDS[5] as ResponseField.CustomTypeField) as Date?
      val product = reader.readObject(FIELDS[6]) { reader -> Product.map(reader) }
      return SubscriptionFields(
        __typename, id, systemId, state, validFrom, validTo, product
      )
    }
  }
}
