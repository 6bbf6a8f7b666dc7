/*
 * Defines the Apollo GraphQL query that fetches the products available in one system, with
 * optional locale and channel inputs. The constructor values become request variables through both
 * a field marshaller and a value map. Only optional inputs marked as defined are sent, so the
 * server-side defaults in QUERY_DOCUMENT apply otherwise. Responses are parsed top-down: Data.read
 * reads the products list, Product.read reads each element, and Fragments.read passes the same
 * reader to ProductFields.map. The marshallers write the same fields back in the same order.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import no.talrebex.bysykkel.fragments.ProductFields
import no.talrebex.bysykkel.type.ClientChannel
import no.talrebex.bysykkel.type.CustomScalarType
import okio.ByteString as i_2
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r
import com.apollographql.apollo.api.ScalarTypeAdapters as t

/**
 * Query for available products
 */
data class AvailableProductsQuery(
  val systemID: String,
  val locale: Input<String>,
  val channel: Input<ClientChannel?>
) : GraphQLQuery<AvailableProductsQuery.Data, AvailableProductsQuery.Data, Operation.Variables>
 {
  /**
   * Excluded from Java serialization; every instance builds the variables from its own constructor
   * values.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // systemID is required, so it is always written, using the ID custom scalar.
        writer.writeCustom("systemID", CustomScalarType.ID,
            systemID)
        // An undefined input is omitted, so the query's default applies. A defined input whose
        // value is null is written as null.
        if (locale.defined) writer.writeString("locale", locale.value)
        // The enum is sent as its rawValue, so a null channel writes null.
        if (channel.defined) writer.writeString("channel",
            channel.value?.rawValue)
      }
    }

    // Insertion order matches the marshaller. Unlike the marshaller, channel is stored as the enum
    // object rather than its rawValue.
    override fun valueMap(): Map<String, Any?> =
        LinkedHashMap<String, Any?>().apply {
        put("systemID", systemID)
        if (locale.defined) put("locale", locale.value)
        if (channel.defined) put("channel", channel.value)
      }
  }

  /**
   * Delegates to Apollo's composer, which uses this operation's document, variables and
   * operationId.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): i_2 =
      OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data =
        AvailableProductsQuery.Data.Companion.read(responseReader)
  }

  /**
   * The response data needs no wrapping, so it is returned as is.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun name(): OperationName = OPERATION

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun variables(): Operation.Variables = variables

  /**
   * A constant that is the same for every instance, whatever the variables.
   */
  override fun operationId(): String =
      "fb213fcb914aae31958e4706eb892df463c7fd29b4ca07535f2c8097cdfe81b9"

  companion object {
    /**
     * Minified once when the class loads. It includes the productFields fragment and the nested
     * partnerFields fragment that the fragment depends on.
     */
    val QUERY_DOCUMENT: String =
        QueryDocumentMinifier.minify("query AvailableProducts(\$systemID: ID!, \$locale: String = \"no\", \$channel: ProductPurchaseChannel = app) {\n  products(systemId: \$systemID, locale: \$locale, channel: \$channel) {\n    __typename\n    ...productFields\n  }\n}\nfragment productFields on Product {\n  __typename\n  id\n  name\n  descriptionText\n  price\n  validFrom\n  validTo\n  durationMethod\n  durationMins\n  purchasable\n  renewOptMethod\n  partners {\n    __typename\n    ...partnerFields\n  }\n}\nfragment partnerFields on Partner {\n  __typename\n  id\n  name\n}")

    val OPERATION: o = object : o {
      override fun name(): String = "AvailableProducts"

    }
  }

  data class Product(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
          // Writes __typename before the fragment, the same order Product.read consumes them in.
          writer.writeString(FIELDS[0], this@Product.__typename)
          this@Product.fragments.marshaller().marshal(writer)
        }
    }

    data class Fragments(
      val productFields: ProductFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
            writer.writeFragment(this@Fragments.productFields.marshaller())
          }
      }

      companion object {
        /**
         * The type condition is null, so the fragment is read for every product.
         */
        val FIELDS: Array<r> = arrayOf(
          ResponseField.forFragment("__typename",
              "__typename", null)
        )

        fun read(reader: ResponseReader): Fragments {
          // The !! throws NullPointerException if the reader yields no fragment data.
          val productFields = reader.readFragment<ProductFields>(FIELDS[0]) { reader ->
                ProductFields.map(reader)
              }!!
          return Fragments(
            productFields = productFields)
        }
      }
    }

    companion object {
      /**
       * Product.read and the marshaller use only index 0 of this array.
       */
      val FIELDS: Array<r> = arrayOf(
        ResponseField.forString("__typename", "__typename",
            null, false, null),
        ResponseField.forString("__typename", "__typename",
            null, false, null)
      )

      fun read(reader: ResponseReader): Product {
        // __typename is non-null in the schema, so a missing value throws here.
        val __typename = reader.readString(FIELDS[0])!!
        val fragments = Fragments.read(
            reader)
        return Product(
          __typename = __typename, fragments = fragments)
      }
    }
  }

  data class Data(
    val products: List<Product>?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
      override fun marshal(writer: ResponseWriter) {
          // A null products list is written as null. Each element writes through its own Product
          // marshaller.
          writer.writeList(FIELDS[0], this@Data.products) { value, listItemWriter ->
            value?.forEach { item ->
              listItemWriter.writeObject(item.marshaller())
            }
          }
        }
    }

    companion object {
      /**
       * The argument map binds systemId, locale and channel to the operation variables by name.
       * The trailing true marks the field as nullable.
       */
      val FIELDS: Array<r> = arrayOf(
        ResponseField.forList("products", "products", mapOf("systemId" to
                mapOf("kind" to "Variable", "variableName" to "systemID"),
                "locale" to mapOf("kind" to "Variable", "variableName" to "locale"),
                "channel" to mapOf("kind" to "Variable", "variableName" to "channel")),
            true, null)
      )

      /**
       * products is null when the field is null. A null element inside the list throws at it!!.
       */
      fun read(reader: ResponseReader): Data {
        val products =
            reader.readList<Product>(FIELDS[0]) { reader ->
              reader.readObject<Product> { reader ->
                Product.read(reader)
              }
            }?.map { it!! }
        return Data(
          products = products)
      }
    }
  }
}
