/*
 * Sends one GraphQL mutation that applies a partner discount to an order, and maps its reply into
 * nested Kotlin data classes. On the way out, the anonymous variables object exposes the three
 * constructor inputs in two forms: as a plain map, and as an InputFieldMarshaller used when
 * composeRequestBody builds the body next to QUERY_DOCUMENT or operationId. On the way back,
 * responseFieldMapper builds Data, which reads ApplyPartnerDiscount. That class then fills AsOrder
 * or AsPartnerDiscountError according to the returned __typename. Each response class has a
 * marshaller that writes its fields back in the same order its invoke reads them.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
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
import no.talrebex.bysykkel.type.ApiErrorCode
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.PartnerMilanAtmInput
import no.talrebex.bysykkel.type.PartnerProvider
import okio.ByteString

/**
 * orderId goes out as the ID custom scalar and partnerId as its enum raw string. milanATMInput
 * uses Input so that an omitted argument can be told apart from an explicit null.
 */
data class ApplyPartnerDiscountMutation(
    val orderId: String,
    val partnerId: PartnerProvider,
    val milanATMInput: Input<PartnerMilanAtmInput>
) : GraphQLMutation<ApplyPartnerDiscountMutation.Data, ApplyPartnerDiscountMutation.Data, Operation.Variables> {

  /**
   * The field is kept out of Java serialization. Because it is not a constructor parameter, equals
   * and hashCode of this data class ignore it.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().also { result ->
      result["orderId"] = orderId
      result["partnerId"] = partnerId
      // An undefined Input leaves the key out of the map entirely. A defined Input holding null
      // adds the key with a null value, so the server receives an explicit null.
      if (milanATMInput.defined) result["milanATMInput"] = milanATMInput.value
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("orderId", CustomScalarType.ID, orderId)
      writer.writeString("partnerId", partnerId.rawValue)
      if (milanATMInput.defined) {
        // A defined Input whose value is null passes null here instead of a marshaller.
        writer.writeObject("milanATMInput", milanATMInput.value?.marshaller())
      }
    }
  }

  /**
   * Used in place of the query text when persisted queries are on, so any edit to QUERY_DOCUMENT
   * needs a matching new value here.
   */
  override fun operationId(): String = "900b56c06ed93d80be128ec225d35ac0621674e3b2b5b2ea4cff9b80cf748440"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * The wrapped and raw data types are the same class, so the data passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * The library calls this with a reader positioned at the root of the response data.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data.invoke(it)
  }

  override fun name(): OperationName = OPERATION_NAME

  /**
   * The flags decide whether the body carries operationId, the full QUERY_DOCUMENT, or both. The
   * scalar adapters encode the ID variable.
   */
  override fun composeRequestBody(
      autoPersistQueries: Boolean,
      withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  data class Data(
      val applyPartnerDiscount: ApplyPartnerDiscount
  ) : Operation.Data {
    companion object {
      /**
       * The argument map refers to the variables by name, so these names must match the keys
       * written in valueMap and the marshaller.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("applyPartnerDiscount", "applyPartnerDiscount", mapOf<String, Any?>(
              "orderId" to mapOf("kind" to "Variable", "variableName" to "orderId"), 
              "partnerId" to mapOf("kind" to "Variable", "variableName" to "partnerId"), 
              "milanATMInput" to mapOf("kind" to "Variable", "variableName" to "milanATMInput")), false, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The field is declared non-null, so a reply without applyPartnerDiscount throws here
        // instead of yielding a partial Data.
        val applyPartnerDiscount = reader.readObject<ApplyPartnerDiscount>(RESPONSE_FIELDS[0]){ ApplyPartnerDiscount.invoke(it) }!!

        return Data(
            applyPartnerDiscount = applyPartnerDiscount
        )
      }
    }

    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], applyPartnerDiscount.marshaller())
    }
  }

  data class ApplyPartnerDiscount(
      val __typename: String,
      val asOrder: AsOrder?,
      val asPartnerDiscountError: AsPartnerDiscountError?
  ) {
    companion object {
      /**
       * All three entries read the same __typename key. The second and third carry type
       * conditions, so the reader runs a fragment only when the returned type matches. For
       * example, __typename "PartnerDiscountError" fills asPartnerDiscountError and leaves asOrder
       * null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null), 
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Order")))), 
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("PartnerDiscountError"))))
      )

      operator fun invoke(reader: ResponseReader): ApplyPartnerDiscount {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val asOrder = reader.readFragment<AsOrder>(RESPONSE_FIELDS[1]) { AsOrder.invoke(it) }
        val asPartnerDiscountError = reader.readFragment<AsPartnerDiscountError>(RESPONSE_FIELDS[2]) { AsPartnerDiscountError.invoke(it) }

        return ApplyPartnerDiscount(
            __typename = __typename,
            asOrder = asOrder,
            asPartnerDiscountError = asPartnerDiscountError
        )
      }
    }

    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeFragment(asOrder?.marshaller())
      writer.writeFragment(asPartnerDiscountError?.marshaller())
    }
  }

  data class AsOrder(
      val __typename: String,
      val fragments: Fragments
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null), 
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsOrder {
        // The typename and the fragment fields are both read from the same reader, because the
        // Order fragment's fields sit directly on this object and not under a child key.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val fragments = Fragments.invoke(reader)

        return AsOrder(
            __typename = __typename,
            fragments = fragments
        )
      }
    }

    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
        val subscriptionOrderFields: SubscriptionOrderFields
    ) {
      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // No conditions are attached, so the fragment is read for every Order.
          // SubscriptionOrderFields.map parses it, and a missing result throws.
          val subscriptionOrderFields = reader.readFragment<SubscriptionOrderFields>(RESPONSE_FIELDS[0]) { SubscriptionOrderFields.map(it) }!!

          return Fragments(
              subscriptionOrderFields = subscriptionOrderFields
          )
        }
      }

      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(subscriptionOrderFields.marshaller())
      }
    }
  }

  data class AsPartnerDiscountError(
      val __typename: String,
      val message: String,
      val errorCode: ApiErrorCode
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null), 
          ResponseField.forString("message", "message", null, false, null), 
          ResponseField.forEnum("errorCode", "errorCode", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsPartnerDiscountError {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val message = reader.readString(RESPONSE_FIELDS[1])!!
        // The enum arrives as a string and is turned into ApiErrorCode through safeValueOf. The
        // marshaller writes rawValue back, so a read followed by a write gives the server's string
        // again for the codes the enum knows.
        val errorCode = ApiErrorCode.safeValueOf(reader.readString(RESPONSE_FIELDS[2])!!)

        return AsPartnerDiscountError(
            __typename = __typename,
            message = message,
            errorCode = errorCode
        )
      }
    }

    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeString(RESPONSE_FIELDS[1], message)
      writer.writeString(RESPONSE_FIELDS[2], errorCode.rawValue)
    }
  }

  companion object {
    /**
     * The operation and all three fragments it depends on are minified once, when the class is
     * initialised. The server needs the fragment definitions alongside the mutation text, and
     * RESPONSE_FIELDS above must keep mirroring the fields selected here.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation ApplyPartnerDiscount(\$orderId: ID!, \$partnerId: PartnerId!, \$milanATMInput: PartnerMilanATMInput) {\n  applyPartnerDiscount(orderId: \$orderId, partnerId: \$partnerId, milanATMInput: \$milanATMInput) {\n    __typename\n    ... on Order {\n      ...subscriptionOrderFields\n    }\n    ... on PartnerDiscountError {\n      message\n      errorCode\n    }\n  }\n}\nfragment subscriptionOrderFields on Order {\n  __typename\n  id\n  ...orderLinesFields\n  ...discountFields\n}\nfragment orderLinesFields on Order {\n  __typename\n  orderLines {\n    __typename\n    totalAmount\n    orderLineTitle\n  }\n}\nfragment discountFields on Order {\n  __typename\n  discount {\n    __typename\n    discountAmount {\n      __typename\n      ... on AbsoluteDiscountAmount {\n        amount\n      }\n      ... on RelativeDiscountAmount {\n        amount\n      }\n    }\n    totalAmountDiscounted\n    code\n    partner {\n      __typename\n      id\n    }\n  }\n}")

    /**
     * The library reports the operation under this name, which matches the name declared in the
     * query document.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ApplyPartnerDiscount"
    }
  }
}
