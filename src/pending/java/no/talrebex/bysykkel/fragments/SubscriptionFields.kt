package no.talrebex.bysykkel.fragments

import e.a.a.h.r
import e.a.a.h.v.n
import e.a.a.h.v.o
import no.talrebex.bysykkel.type.AccountStatus
import no.talrebex.bysykkel.type.CustomScalarType
import java.util.Date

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
    it.f(FIELDS[0], __typename)
    it.b(FIELDS[1] as r.d_2, id)
    it.b(FIELDS[2] as r.d_2, systemId)
    // State is sent as its raw string, or null when absent.
    it.f(FIELDS[3], state?.rawValue)
    it.b(FIELDS[4] as r.d_2, validFrom)
    it.b(FIELDS[5] as r.d_2, validTo)
    it.c(FIELDS[6], product?.marshaller())
  }

  data class Product(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): n = n {
      it.f(FIELDS[0], __typename)
      // The fragment writes into the same writer so its fields sit alongside __typename rather
      // than in a child object.
      fragments.marshaller().a(it)
    }

    data class Fragments(
      val productFieldsPM: ProductFieldsPM
    ) {
      fun marshaller(): n = n { it.g(productFieldsPM.marshaller()) }

      companion object {
        private val FIELDS: Array<r> = arrayOf(
          r.e("__typename", "__typename", null)
        )

        fun map(reader: o): Product.Fragments {
          // The fragment is read off the __typename entry; a missing productFieldsPM result throws
          // on the assertion.
          val productFieldsPM = reader.b(FIELDS[0]) { reader ->
            ProductFieldsPM.map(reader)
          }!!
          return Fragments(productFieldsPM)
        }
      }
    }

    companion object {
      /**
       * The second __typename entry is unused by map, which only reads index 0.
       */
      private val FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename", null, false, null),
        r.i("__typename", "__typename", null, false, null)
      )

      fun map(reader: o): SubscriptionFields.Product {
        val __typename = reader.f(FIELDS[0])!!
        // Fragments are read from the same reader as the product, not a nested object, because the
        // spread merges productFieldsPM fields into this level.
        val fragments = Fragments.map(reader)
        return Product(__typename, fragments)
      }
    }
  }

  companion object {
    private val FIELDS: Array<r> = arrayOf(
      r.i("__typename", "__typename", null, false, null),
      r.b("id", "id", null, false, CustomScalarType.ID, null),
      r.b(
        "systemId", "systemId", null, false, CustomScalarType.ID, null
      ),
      r.d("state", "state", null, true, null),
      r.b(
        "validFrom", "validFrom", null, true, CustomScalarType.ISODATETIME, null
      ),
      r.b(
        "validTo", "validTo", null, true, CustomScalarType.ISODATETIME, null
      ),
      r.h("product", "product", null, true, null)
    )

    /**
     * Field names here must stay in step with FIELDS and the ProductFieldsPM fragment it spreads.
     */
    private val QUERY_DOCUMENT =
      "fragment subscriptionFields on ProductSubscription {\n" + "  __typename\n" + "  id\n" + "  systemId\n" + "  state\n" + "  validFrom\n" + "  validTo\n" + "  product {\n" + "    __typename\n" + "    ...productFieldsPM\n" + "  }\n" + "}"

    fun map(reader: o): SubscriptionFields {
      val __typename = reader.f(FIELDS[0])!!
      val id = reader.c<Any>(FIELDS[1] as r.d_2)!! as kotlin.String
      val systemId = reader.c<Any>(FIELDS[2] as r.d_2)!! as kotlin.String
      // Unknown raw values are handed to safeValueOf instead of failing; a null state stays null.
      val state = reader.f(FIELDS[3])?.let { AccountStatus.safeValueOf(it) }
      // Validity dates are nullable in FIELDS, so there is no non-null assertion and an absent
      // date stays null.
      val validFrom = reader.c<Any>(FIELDS[4] as r.d_2) as Date?
      val validTo = reader.c<Any>(FIELDS[5] as r.d_2) as Date?
      val product = reader.d(FIELDS[6]) { reader -> Product.map(reader) }
      return SubscriptionFields(
        __typename, id, systemId, state, validFrom, validTo, product
      )
    }
  }
}
