/*
 * Sends the ApplyDiscountCode GraphQL mutation for one order and one discount code, and reads the
 * reply into typed classes. The variables object supplies orderId and discountCode, and
 * composeRequestBody passes the whole operation to OperationRequestBodyComposer. The response is
 * read by starting at Data, which reads applyDiscountCode, which then reads either the Order
 * branch or the DiscountCodeError branch. Each class has a marshaller that writes its fields back
 * in the same order as its RESPONSE_FIELDS. The parse overloads and the short composeRequestBody
 * overloads come from OperationParsing through GraphQLMutation.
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
import no.talrebex.bysykkel.fragments.DiscountFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.DiscountError
import okio.ByteString

data class ApplyDiscountCodeMutation(
    val orderId: String,
    val discountCode: String
) : GraphQLMutation<ApplyDiscountCodeMutation.Data, ApplyDiscountCodeMutation.Data, Operation.Variables> {

  /**
   * Built once per instance from the two constructor values. Because it is not a
   * primary-constructor property, the data class's equals, hashCode and copy ignore it. The
   * transient mark keeps the anonymous object out of Java serialization.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The keys must match the $orderId and $discountCode names in QUERY_DOCUMENT and the
    // variableName entries in Data's field arguments. Each call builds a fresh map.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().also { result ->
      result["orderId"] = orderId
      result["discountCode"] = discountCode
    }

    // orderId goes through the ID custom scalar, so the ScalarTypeAdapters given at compose time
    // decide how it is encoded, while discountCode is written as a plain string. Both are
    // non-null, matching ID! and String! in the document.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeCustom("orderId", CustomScalarType.ID, orderId)
      writer.writeString("discountCode", discountCode)
    }
  }

  /**
   * The fixed identifier Apollo sends for this operation when the body is composed with
   * autoPersistQueries. It has to stay paired with QUERY_DOCUMENT.
   */
  override fun operationId(): String = "550916257d2f782785e0d812145f51b62108e216957d4a7ff7460df7681df921"

  override fun queryDocument(): String = QUERY_DOCUMENT

  /**
   * T is Data itself, so the parsed data is returned unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * Response reading always starts at the top-level Data.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data.invoke(it)
  }

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Passes all three flags through unchanged. The short overloads in OperationParsing fix
   * autoPersistQueries to false and withQueryDocument to true.
   */
  override fun composeRequestBody(
      autoPersistQueries: Boolean,
      withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  data class Data(
      val applyDiscountCode: ApplyDiscountCode?
  ) : Operation.Data {
    companion object {
      /**
       * The arguments point at the operation variables by name rather than holding values. The
       * trailing true marks the field as optional, so a null applyDiscountCode in the reply gives
       * Data(applyDiscountCode = null).
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("applyDiscountCode", "applyDiscountCode", mapOf<String, Any?>(
              "orderId" to mapOf("kind" to "Variable", "variableName" to "orderId"),
              "discountCode" to mapOf("kind" to "Variable", "variableName" to "discountCode")), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // readObject skips the lambda and returns null when the field is null.
        val applyDiscountCode = reader.readObject<ApplyDiscountCode>(RESPONSE_FIELDS[0]) { ApplyDiscountCode.invoke(it) }

        return Data(
            applyDiscountCode = applyDiscountCode
        )
      }
    }

    // A null applyDiscountCode is written as a null object.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], applyDiscountCode?.marshaller())
    }
  }

  /**
   * Result union: asOrder or asDiscountCodeError is set, chosen by __typename.
   */
  data class ApplyDiscountCode(
      val __typename: String,
      val asOrder: AsOrder?,
      val asDiscountCodeError: AsDiscountCodeError?
  ) {
    companion object {
      /**
       * All three entries read the same __typename key. The first reads it as a required string.
       * The other two are fragment fields guarded by a type condition, so only the branch whose
       * condition names the reply's typename is read. For example, "Order" fills asOrder and
       * leaves asDiscountCodeError null, and a typename matching neither condition leaves both
       * null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("Order")))),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("DiscountCodeError"))))
      )

      operator fun invoke(reader: ResponseReader): ApplyDiscountCode {
        // The !! throws if the reply lacks __typename, which the field declares as required.
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val asOrder = reader.readFragment<AsOrder>(RESPONSE_FIELDS[1]) { AsOrder.invoke(it) }
        val asDiscountCodeError = reader.readFragment<AsDiscountCodeError>(RESPONSE_FIELDS[2]) { AsDiscountCodeError.invoke(it) }

        return ApplyDiscountCode(
            __typename = __typename,
            asOrder = asOrder,
            asDiscountCodeError = asDiscountCodeError
        )
      }
    }

    /**
     * Writes the typename and then both branches in the order they were read. The absent branch
     * contributes a null marshaller.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      writer.writeFragment(asOrder?.marshaller())
      writer.writeFragment(asDiscountCodeError?.marshaller())
    }
  }

  data class AsOrder(
      val __typename: String,
      val fragments: Fragments
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsOrder {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from the same reader, so discountFields comes from the same Order object
        // rather than a nested one.
        val fragments = Fragments.invoke(reader)

        return AsOrder(
            __typename = __typename,
            fragments = fragments
        )
      }
    }

    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], __typename)
      // The fragment writes into this same writer, so the output stays flat, as the input was.
      fragments.marshaller().marshal(writer)
    }

    data class Fragments(
        val discountFields: DiscountFields
    ) {
      companion object {
        /**
         * This fragment field has no type condition, because AsOrder is only built for Order
         * replies.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
        )

        operator fun invoke(reader: ResponseReader): Fragments {
          // The !! requires the discountFields data to be present on every Order reply.
          val discountFields = reader.readFragment<DiscountFields>(RESPONSE_FIELDS[0]) { DiscountFields.invoke(it) }!!

          return Fragments(
              discountFields = discountFields
          )
        }
      }

      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(discountFields.marshaller())
      }
    }
  }

  data class AsDiscountCodeError(
      val __typename: String,
      val message: String,
      val errorCode: DiscountError
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("message", "message", null, false, null),
          ResponseField.forEnum("errorCode", "errorCode", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): AsDiscountCodeError {
        val __typename = reader.readString(RESPONSE_FIELDS[0])!!
        val message = reader.readString(RESPONSE_FIELDS[1])!!
        // The raw enum string goes through DiscountError.safeValueOf. The marshaller writes
        // rawValue back, so reading and writing use the same string.
        val errorCode = DiscountError.safeValueOf(reader.readString(RESPONSE_FIELDS[2])!!)

        return AsDiscountCodeError(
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
     * Minified once when the class loads. The document includes the discountFields fragment
     * definition that AsOrder.Fragments reads: the discount amount, either absolute or relative,
     * plus totalAmountDiscounted, code and the partner id.
     */
    private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation ApplyDiscountCode(\$orderId: ID!, \$discountCode: String!) {\n  applyDiscountCode(orderId: \$orderId, discountCode: \$discountCode) {\n    __typename\n    ... on Order {\n      ...discountFields\n    }\n    ... on DiscountCodeError {\n      message\n      errorCode\n    }\n  }\n}\nfragment discountFields on Order {\n  __typename\n  discount {\n    __typename\n    discountAmount {\n      __typename\n      ... on AbsoluteDiscountAmount {\n        amount\n      }\n      ... on RelativeDiscountAmount {\n        amount\n      }\n    }\n    totalAmountDiscounted\n    code\n    partner {\n      __typename\n      id\n    }\n  }\n}")

    /**
     * Must match the mutation name declared in QUERY_DOCUMENT.
     */
    private val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "ApplyDiscountCode"
    }
  }
}
