/*
 * Builds the GraphQL mutation that places a subscription order for a single productId and turns
 * the server's reply into typed objects. The constructor's productId feeds the variables object,
 * which writes it into the request as an ID scalar, and also decides the mutation's equality and
 * hash. Parsing runs top-down: Data reads placeSubscriptionOrder, PlaceSubscriptionOrder reads
 * __typename and then two type-conditioned fragments, and AsOrder hands its body to the shared
 * SubscriptionOrderFields fragment. Each response class has a marshaller that writes its fields
 * back through the same ResponseField entries it reads them with.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.fragments.SubscriptionOrderFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.ErrorCode
import okio.ByteString
import java.util.Objects

class PlaceSubscriptionOrderMutation(val productId: String) : GraphQLMutation<PlaceSubscriptionOrderMutation.Data, PlaceSubscriptionOrderMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables =
      object : Operation.Variables() {
        // The key must stay "productId", because Data's argument map refers to the variable by
        // that exact name.
        override fun valueMap(): Map<String, Any?> {
          val result = mutableMapOf<String, Any>()
          result["productId"] = productId
          return result
        }

        // Writes the value as the ID custom scalar, matching the $productId: ID! declaration in
        // QUERY_DOCUMENT, so the scalar type adapters passed to composeRequestBody decide how it
        // is encoded.
        override fun marshaller(): InputFieldMarshaller {
          return InputFieldMarshaller { writer ->
            writer.writeCustom("productId", CustomScalarType.ID, productId)
          }
        }
      }

  
  override fun operationId(): String = "6bbc6a51e49dd173dd6e6bcffc795eee6ac08c54cba778c40944cfa8da6c2a4f"
  
  override fun queryDocument(): String = QUERY_DOCUMENT
  
  override fun variables(): Operation.Variables = variables
  
  /**
   * Data is already the type callers receive, so the response is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data
  
  /**
   * Builds the root Data from a ResponseReader, which starts the whole nested parse described in
   * Data's invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { Data(it) }
  
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  
  override fun equals(other: Any?) = when {
    this === other -> true
    // Two mutations are equal whenever their productId values match, since productId is the only
    // state that varies between instances.
    other is PlaceSubscriptionOrderMutation -> this.productId == other.productId
    else -> false
  }
  
  override fun hashCode(): Int {
    return Objects.hashCode(productId)
  }
  
  override fun toString(): String {
    return "PlaceSubscriptionOrderMutation(productId=$productId)"
  }
  
  /**
   * The Order branch of the result, holding its __typename plus the fields read by the
   * subscriptionOrderFields fragment.
   */
  class AsOrder(
    val __typename: String,
    val fragments: Fragments
  ) {
    class Fragments(
      val subscriptionOrderFields: SubscriptionOrderFields
    ) {
      fun marshaller(): ResponseFieldMarshaller {
        // Writes the fragment's fields into the same writer as the enclosing object, so they sit
        // beside __typename rather than under a nested key.
        return ResponseFieldMarshaller { writer -> writer.writeFragment(subscriptionOrderFields.marshaller()) }
      }
      
      override fun equals(other: Any?) = when {
        this === other -> true
        other is AsOrder.Fragments -> this.subscriptionOrderFields == other.subscriptionOrderFields
        else -> false
      }
      
      override fun hashCode(): Int {
        return Objects.hashCode(subscriptionOrderFields)
      }
      
      override fun toString(): String {
        return "Fragments(subscriptionOrderFields=$subscriptionOrderFields)"
      }
      
      companion object {
        /**
         * No type condition is given here, so the fragment is read whenever this reader is
         * reached, which happens only once the outer Order condition has matched.
         */
        private val responseFields = arrayOf(ResponseField.forFragment("__typename", "__typename", null))
        
        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The non-null assertion throws a NullPointerException if the fragment comes back null,
          // so an Order reply without the fragment fields fails the whole parse.
          val subscriptionOrderFields = readFragment<SubscriptionOrderFields>(responseFields[0]) { value ->
            SubscriptionOrderFields.map(value)
          }!!
          Fragments(subscriptionOrderFields)
        }
      }
    }
    
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this@AsOrder.__typename)
        // The fragment fields are written after __typename, the same order in which invoke reads
        // them.
        this@AsOrder.fragments.marshaller().marshal(writer)
      }
    }
    
    override fun equals(other: Any?) = when {
      this === other -> true
      other is AsOrder -> this.__typename == other.__typename && this.fragments == other.fragments
      else -> false
    }
    
    override fun hashCode(): Int {
      return Objects.hashCode(__typename) * 31 + Objects.hashCode(fragments)
    }
    
    override fun toString(): String {
      return "AsOrder(__typename=$__typename, fragments=$fragments)"
    }
    
    companion object {
      private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null), 
      ResponseField.forString("__typename", "__typename", null, false, null))
      
      operator fun invoke(reader: ResponseReader): AsOrder = reader.run {
        // Fragments is built from this same reader rather than from a nested object, because the
        // fragment fields sit on the Order object itself.
        AsOrder(readString(RESPONSE_FIELDS[0])!!, Fragments(this)
        )
      }
    }
  }
  
  /**
   * The error branch, carrying the server's message and an ErrorCode taken from the errorCode enum
   * field.
   */
  class AsSubscriptionOrderError(
    val __typename: String,
    val message: String,
    val errorCode: ErrorCode
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this@AsSubscriptionOrderError.__typename)
        writer.writeString(RESPONSE_FIELDS[1], this@AsSubscriptionOrderError.message)
        // The enum is written back as its rawValue string, the form that invoke reads it in before
        // converting.
        writer.writeString(RESPONSE_FIELDS[2], this@AsSubscriptionOrderError.errorCode.rawValue)
      }
    }
    
    override fun equals(other: Any?) = when {
      this === other -> true
      other is AsSubscriptionOrderError -> this.__typename == other.__typename && this.message == other.message && this.errorCode == other.errorCode
      else -> false
    }
    
    override fun hashCode(): Int {
      // Hashes are combined with the usual multiply-by-31 scheme; for hashes a, b and c of the
      // three fields the result is (a*31 + b)*31 + c.
      return (((Objects.hashCode(__typename) * 31 + Objects.hashCode(message)) * 31 + Objects.hashCode(errorCode))) }
    
    override fun toString(): String {
      return "AsSubscriptionOrderError(__typename=$__typename, message=$message, errorCode=$errorCode)"
    }
    
    companion object {
      private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null), 
      ResponseField.forString("message", "message", null, false, null), 
      ResponseField.forEnum("errorCode", "errorCode", null, false, null))
      
      operator fun invoke(reader: ResponseReader): AsSubscriptionOrderError = reader.run {
        // Each readString is asserted non-null, so a missing __typename, message or errorCode
        // throws instead of building a partial error object.
        AsSubscriptionOrderError(readString(RESPONSE_FIELDS[0])!!,
            
            readString(RESPONSE_FIELDS[1])!!,
            
            ErrorCode.safeValueOf(readString(RESPONSE_FIELDS[2])!!)
            
            )
      }
    }
  }
  
  /**
   * The union-like result of the mutation, where __typename tells which of the two optional
   * branches the server filled in.
   */
  class PlaceSubscriptionOrder(
    val __typename: String,
    val asOrder: AsOrder?,
    val asSubscriptionOrderError: AsSubscriptionOrderError?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], this@PlaceSubscriptionOrder.__typename)
        // A null branch is passed to writeFragment as null through the safe call, so only the
        // branch that was read gets written.
        writer.writeFragment(this@PlaceSubscriptionOrder.asOrder?.marshaller())
        writer.writeFragment(this@PlaceSubscriptionOrder.asSubscriptionOrderError?.marshaller())
      }
    }
    
    override fun equals(other: Any?) = when {
      this === other -> true
      other is PlaceSubscriptionOrder -> this.__typename == other.__typename && this.asOrder == other.asOrder && this.asSubscriptionOrderError == other.asSubscriptionOrderError
      else -> false
    }
    
    override fun hashCode(): Int {
      // Objects.hashCode gives 0 for a null branch, so with asOrder null the hash is (h*31 + 0)*31
      // + e, where h and e are the hashes of __typename and the error.
      return ((Objects.hashCode(__typename) * 31 + Objects.hashCode(asOrder)) * 31 + Objects.hashCode(asSubscriptionOrderError)) }
    
    override fun toString(): String {
      return "PlaceSubscriptionOrder(__typename=$__typename, asOrder=$asOrder, asSubscriptionOrderError=$asSubscriptionOrderError)"
    }
    
    companion object {
      private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null), 
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Order")))), 
      ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("SubscriptionOrderError")))))
      
      operator fun invoke(reader: ResponseReader): PlaceSubscriptionOrder = reader.run {
        // Neither fragment read is asserted non-null, unlike __typename, because at most one of
        // the two type conditions can match a given __typename.
        PlaceSubscriptionOrder(readString(RESPONSE_FIELDS[0])!!,
            
            readFragment<AsOrder>(RESPONSE_FIELDS[1]) { value -> AsOrder(value) }
             ,
            
            readFragment<AsSubscriptionOrderError>(RESPONSE_FIELDS[2]) { value -> AsSubscriptionOrderError(value) }
             )
      }
    }
  }
  
  /**
   * Root of the parsed response; callers get this object back through wrapData.
   */
  class Data(
    /**
     * Place a subscription order and receive an Order or a error
     */
    val placeSubscriptionOrder: PlaceSubscriptionOrder
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller {
      // The result is written as a nested object under the placeSubscriptionOrder key, unlike the
      // fragments, which write into their parent.
      return ResponseFieldMarshaller { writer -> writer.writeObject(RESPONSE_FIELDS[0], this@Data.placeSubscriptionOrder.marshaller()) }
    }
    
    override fun equals(other: Any?) = when {
      this === other -> true
      other is PlaceSubscriptionOrderMutation.Data -> this.placeSubscriptionOrder == other.placeSubscriptionOrder
      else -> false
    }
    
    override fun hashCode(): Int {
      return Objects.hashCode(placeSubscriptionOrder) }
    
    override fun toString(): String {
      return "Data(placeSubscriptionOrder=$placeSubscriptionOrder)"
    }
    
    companion object {
      private val RESPONSE_FIELDS = arrayOf(
      ResponseField.forObject("placeSubscriptionOrder", "placeSubscriptionOrder", mapOf<String, Any>("productId" to mapOf(
          "kind" to "Variable", 
          "variableName" to "productId")), false, null))
      
      operator fun invoke(reader: ResponseReader): Data = reader.run {
        // The non-null assertion makes a reply without a placeSubscriptionOrder object throw here
        // instead of giving a Data with a missing result.
        Data(readObject<PlaceSubscriptionOrder>(RESPONSE_FIELDS[0]) { value -> PlaceSubscriptionOrder(value) }!!
            )
      }
    }
  }
  
  override fun name(): OperationName {
    return OPERATION_NAME
  }
  
  companion object {
    /**
     * The name must match the operation name PlaceSubscriptionOrder declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "PlaceSubscriptionOrder"
    }
    
    /**
     * The selections in this document must stay in step with the RESPONSE_FIELDS arrays and with
     * SubscriptionOrderFields, since the readers look up exactly those fields; the document is
     * minified once, when the companion object is initialized.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
          mutation PlaceSubscriptionOrder(${'$'}productId: ID!) {
            placeSubscriptionOrder(productId: ${'$'}productId) {
              __typename
              ... on Order {
                ...subscriptionOrderFields
              }
              ... on SubscriptionOrderError {
                message
                errorCode
              }
            }
          }
          fragment subscriptionOrderFields on Order {
            __typename
            id
            ...orderLinesFields
            ...discountFields
          }
          fragment orderLinesFields on Order {
            __typename
            orderLines {
              __typename
              totalAmount
              orderLineTitle
            }
          }
          fragment discountFields on Order {
            __typename
            discount {
              __typename
              discountAmount {
                __typename
                ... on AbsoluteDiscountAmount {
                  amount
                }
                ... on RelativeDiscountAmount {
                  amount
                }
              }
              totalAmountDiscounted
              code
              partner {
                __typename
                id
              }
            }
          }
    """.trimIndent())
  }
}
