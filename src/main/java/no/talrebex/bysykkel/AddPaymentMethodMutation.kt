/*
 * Sends a GraphQL mutation with no variables that asks the server to add a payment method, and
 * reads back which kind of setup session was created along with its redirectUrl. The mutation
 * class gives Apollo the minified document, the operation name, a fixed id and a response mapper.
 * The mapper builds Data, Data builds AddPaymentMethod, and AddPaymentMethod reads __typename and
 * then tries each inline fragment in turn. Each marshaller walks the same tree back out and writes
 * fields by the same RESPONSE_FIELDS indexes that its invoke reads, so the two must stay in step.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import okio.ByteString
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField as r

class AddPaymentMethodMutation : GraphQLMutation<AddPaymentMethodMutation.Data, AddPaymentMethodMutation.Data, Operation.Variables> {
  override fun name(): OperationName = operationName

  override fun composeRequestBody(includeDeferredFragments: Boolean, includeStream: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
          OperationRequestBodyComposer.compose(this, includeDeferredFragments, includeStream, scalarTypeAdapters)

  /**
   * Called for each response; the lambda passes the reader to Data.invoke, which parses the whole
   * result tree from the root.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    responseReader ->
    Data.invoke(responseReader)
  }

  override fun queryDocument(): String = document

  /**
   * The document declares no variables, so the empty shared variables object is returned and no
   * variable values go into the request body.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Returns the same fixed string for every instance, since the mutation has no arguments that
   * could vary.
   */
  override fun operationId(): String = "0e4ff13ef311928840dde3a1b56024c38628dc6f083c90c9434a16e7bd973029"

  /**
   * Returns the parsed data unchanged, because the raw data type and the wrapped type are both
   * Data.
   */
  override fun wrapData(data: Data?): Data? = data

  companion object {
    /**
     * __typename is selected next to the two inline fragments so that the reader can tell which
     * fragment the returned object matches; both fragments select only redirectUrl.
     */
    private val document: String = QueryDocumentMinifier.minify(
            "mutation AddPaymentMethod {\n"
                    + "  addPaymentMethod {\n"
                    + "    __typename\n"
                    + "    ... on SetupSessionStripe {\n"
                    + "      redirectUrl\n"
                    + "    }\n"
                    + "    ... on SetupSessionPayex {\n"
                    + "      redirectUrl\n"
                    + "    }\n"
                    + "  }\n"
                    + "}")

    private val operationName: o = object : o {
      override fun name(): String = "AddPaymentMethod"
    }
  }

  data class Data(val addPaymentMethod: AddPaymentMethod) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      responseWriter ->
      responseWriter.writeObject(Data.RESPONSE_FIELDS[0], addPaymentMethod.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              ResponseField.forObject("addPaymentMethod", "addPaymentMethod",
                      null, false, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The field is declared non-optional (false in forObject), so a missing or null
        // addPaymentMethod makes the !! throw NullPointerException instead of building a partial
        // Data.
        return Data(reader.readObject(RESPONSE_FIELDS[0]) { reader ->
          AddPaymentMethod.invoke(reader)
        }!!)
      }
    }
  }

  data class AddPaymentMethod(
    val __typename: String,
    val asSetupSessionStripe: AsSetupSessionStripe?,
    val asSetupSessionPayex: AsSetupSessionPayex?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      responseWriter ->
      responseWriter.writeString(RESPONSE_FIELDS[0], __typename)
      // The safe call passes null when this object holds no Stripe fragment, and the next line
      // does the same for Payex.
      responseWriter.writeFragment(asSetupSessionStripe?.marshaller())
      responseWriter.writeFragment(asSetupSessionPayex?.marshaller())
    }

    companion object {
      /**
       * Index 0 is the plain __typename string; indexes 1 and 2 are fragment fields keyed on
       * __typename whose type conditions select SetupSessionStripe and SetupSessionPayex, in the
       * order that invoke and marshaller use.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              ResponseField.forString("__typename", "__typename", null,
                      false, null),
              ResponseField.forFragment(
                      "__typename",
                      "__typename",
                      listOf(ResponseField.Condition.typeCondition(arrayOf("SetupSessionStripe")))
              ),
              ResponseField.forFragment(
                      "__typename",
                      "__typename",
                      listOf(ResponseField.Condition.typeCondition(arrayOf("SetupSessionPayex")))
              )
      )

      operator fun invoke(reader: ResponseReader): AddPaymentMethod {
        // Each readFragment applies its type condition to __typename: for example, with __typename
        // "SetupSessionPayex" the Stripe condition does not match, so asSetupSessionStripe is null
        // and only asSetupSessionPayex is filled.
        return AddPaymentMethod(reader.readString(RESPONSE_FIELDS[0])!!, reader.readFragment(RESPONSE_FIELDS[1]) { reader ->
          AsSetupSessionStripe.invoke(reader)
        }, reader.readFragment(RESPONSE_FIELDS[2]) { reader ->
          AsSetupSessionPayex.invoke(reader)
        })
      }
    }
  }

  /**
   * Reads from the same object as AddPaymentMethod, so __typename is read again here alongside
   * redirectUrl.
   */
  data class AsSetupSessionStripe(val __typename: String, val redirectUrl: String) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      responseWriter ->
      responseWriter.writeString(RESPONSE_FIELDS[0], __typename)
      responseWriter.writeString(RESPONSE_FIELDS[1], redirectUrl)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              ResponseField.forString("__typename", "__typename", null,
                      false, null),
              ResponseField.forString("redirectUrl", "redirectUrl", null,
                      false, null)
      )

      operator fun invoke(reader: ResponseReader): AsSetupSessionStripe {
        // Both fields are non-optional; a missing redirectUrl makes the !! throw rather than yield
        // an empty URL.
        return AsSetupSessionStripe(reader.readString(RESPONSE_FIELDS[0])!!, reader.readString(RESPONSE_FIELDS[1])!!)
      }
    }
  }

  /**
   * Has the same layout and null rules as AsSetupSessionStripe, but is matched when __typename is
   * SetupSessionPayex.
   */
  data class AsSetupSessionPayex(val __typename: String, val redirectUrl: String) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      responseWriter ->
      responseWriter.writeString(RESPONSE_FIELDS[0], __typename)
      responseWriter.writeString(RESPONSE_FIELDS[1], redirectUrl)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              ResponseField.forString("__typename", "__typename", null,
                      false, null),
              ResponseField.forString("redirectUrl", "redirectUrl", null,
                      false, null)
      )

      operator fun invoke(reader: ResponseReader): AsSetupSessionPayex {
        return AsSetupSessionPayex(reader.readString(RESPONSE_FIELDS[0])!!, reader.readString(RESPONSE_FIELDS[1])!!)
      }
    }
  }
}
