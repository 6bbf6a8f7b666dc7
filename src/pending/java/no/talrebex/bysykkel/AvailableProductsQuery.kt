package no.talrebex.bysykkel

import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.p
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import j.i_2
import no.talrebex.bysykkel.fragments.ProductFields
import no.talrebex.bysykkel.type.ClientChannel
import no.talrebex.bysykkel.type.CustomScalarType

/**
 * Query for available products
 */
data class AvailableProductsQuery(
  val systemID: String,
  val locale: e.a.a.h.k_2<String>,
  val channel: e.a.a.h.k_2<ClientChannel?>
) : p<AvailableProductsQuery.Data, AvailableProductsQuery.Data, n.c_2>
 {
  @Transient
  private val variables: n.c_2 = object : n.c_2() {
    override fun b(): f_2 = object : f_2 {
      override fun a(writer: g_2) {
        writer.d("systemID", CustomScalarType.ID,
            systemID)
        // Optional variables are sent only when set; an unset locale or channel is left out so the
        // server applies the document defaults ("no" and app), while a set null is written as
        // null.
        if (locale.c) writer.f("locale", locale.b)
        if (channel.c) writer.f("channel",
            channel.b?.rawValue)
      }
    }

    override fun c(): Map<String, Any?> =
        LinkedHashMap<String, Any?>().apply {
        put("systemID", systemID)
        if (locale.c) put("locale", locale.b)
        // The map keeps insertion order and mirrors the writer above: systemID always, locale and
        // channel only when set; channel stays as the enum here but is written as its rawValue
        // above.
        if (channel.c) put("channel", channel.b)
      }
  }

  override fun b(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): i_2 =
      h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun d(): m<Data> = object : m<Data> {
    override fun a(responseReader: e.a.a.h.v.o): Data =
        AvailableProductsQuery.Data.Companion.read(responseReader)
  }

  override fun f(data: Data?): Data? = data

  override fun a(): o = OPERATION

  override fun e(): String = QUERY_DOCUMENT

  override fun g(): n.c_2 = variables

  /**
   * Fixed operation id that goes with QUERY_DOCUMENT; both must change together or a server
   * matching on this id gets the wrong query.
   */
  override fun c(): String =
      "fb213fcb914aae31958e4706eb892df463c7fd29b4ca07535f2c8097cdfe81b9"

  companion object {
    /**
     * The products field takes systemID, locale and channel, which must match the argument map in
     * Data.FIELDS.
     */
    val QUERY_DOCUMENT: String =
        k_2.a("query AvailableProducts(\$systemID: ID!, \$locale: String = \"no\", \$channel: ProductPurchaseChannel = app) {\n  products(systemId: \$systemID, locale: \$locale, channel: \$channel) {\n    __typename\n    ...productFields\n  }\n}\nfragment productFields on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}")

    val OPERATION: o = object : o {
      override fun a(): String = "AvailableProducts"

    }
  }

  data class Product(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: e.a.a.h.v.p) {
          writer.f(FIELDS[0], this@Product.__typename)
          this@Product.fragments.marshaller().a(writer)
        }
    }

    data class Fragments(
      val productFields: ProductFields
    ) {
      fun marshaller(): e.a.a.h.v.n = object : e.a.a.h.v.n {
        override fun a(writer: e.a.a.h.v.p) {
            writer.g(this@Fragments.productFields.marshaller())
          }
      }

      companion object {
        val FIELDS: Array<r> = arrayOf(
          r.e("__typename",
              "__typename", null)
        )

        fun read(reader: e.a.a.h.v.o): Fragments {
          // Fragment fields are read from the same product object; a missing fragment throws
          // through the non-null assertion.
          val productFields = reader.b<ProductFields>(FIELDS[0]) { reader ->
                ProductFields.Companion.read(reader)
              }!!
          return Fragments(
            productFields = productFields)
        }
      }
    }

    companion object {
      /**
       * Both entries are __typename; only FIELDS[0] is read, and the rest of the product comes
       * through Fragments.
       */
      val FIELDS: Array<r> = arrayOf(
        r.i("__typename", "__typename",
            null, false, null),
        r.i("__typename", "__typename",
            null, false, null)
      )

      fun read(reader: e.a.a.h.v.o): Product {
        val __typename = reader.f(FIELDS[0])!!
        val fragments = Fragments.read(
            reader)
        return Product(
          __typename = __typename, fragments = fragments)
      }
    }
  }

  data class Data(
    val products: List<Product>?
  ) : n.b_2 {
    override fun a(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: e.a.a.h.v.p) {
          // A null products list is passed to the writer as is; the item loop does nothing for
          // null.
          writer.d(FIELDS[0], this@Data.products) { value, listItemWriter ->
            value?.forEach { item ->
              listItemWriter.a(item.marshaller())
            }
          }
        }
    }

    companion object {
      val FIELDS: Array<r> = arrayOf(
        r.g("products", "products", mapOf("systemId" to
                mapOf("kind" to "Variable", "variableName" to "systemID"),
                "locale" to mapOf("kind" to "Variable", "variableName" to "locale"),
                "channel" to mapOf("kind" to "Variable", "variableName" to "channel")),
            true, null)
      )

      /**
       * A null list stays null, but any null element throws through the non-null assertion in map.
       */
      fun read(reader: e.a.a.h.v.o): Data {
        val products =
            reader.g<Product>(FIELDS[0]) { reader ->
              reader.b<Product> { reader ->
                Product.read(reader)
              }
            }?.map { it!! }
        return Data(
          products = products)
      }
    }
  }
}
