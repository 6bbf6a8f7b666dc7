/*
 * Defines a GraphQL mutation that sends an optional UserInput as the input variable to
 * updateCurrentUser and reads back the user's __typename and enabledPushNotifications flag. The
 * outer class supplies the operation id, the minified document and the operation name, and hands
 * itself to OperationRequestBodyComposer to build the request body. On the way back,
 * responseFieldMapper builds Data from a ResponseReader, and Data in turn builds UpdateCurrentUser
 * through the companion invoke functions. The marshallers go the other way, writing the same
 * fields in the same FIELDS order.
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
import no.talrebex.bysykkel.type.UserInput
import okio.ByteString

data class UpdateUserEnabledPushNotificationsMutation(
  val input: Input<UserInput> = Input.absent()
) : GraphQLMutation<UpdateUserEnabledPushNotificationsMutation.Data, UpdateUserEnabledPushNotificationsMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // An absent input writes nothing, so the variable is left out of the request, while a defined
    // null input writes an explicit null.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (input.defined) {
        writer.writeObject("input", input.value?.marshaller())
      }
    }

    // Matches the marshaller: the key exists only when input is defined, and it may map to null.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (input.defined) {
        put("input", input.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data is passed through unchanged, which is why both type parameters are Data.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
    override fun map(reader: ResponseReader): Data = Data(reader)
  }

  override fun variables(): Operation.Variables = variables

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
      this, autoPersistQueries, withQueryDocument, scalarTypeAdapters
  )

  data class Data(
    val updateCurrentUser: UpdateCurrentUser?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(FIELDS[0], updateCurrentUser?.marshaller())
    }

    companion object {
      /**
       * The argument map binds updateCurrentUser's input argument to the variable named input, and
       * true marks the field as nullable.
       */
      private val FIELDS = arrayOf(
          ResponseField.forObject("updateCurrentUser", "updateCurrentUser", mapOf<String, Any>(
          "input" to mapOf<String, Any>(
          "kind" to "Variable",
          "variableName" to "input"
          )
          ), true, null)
      )

      operator fun invoke(reader: ResponseReader): Data = Data(
          updateCurrentUser = reader.readObject<UpdateCurrentUser>(FIELDS[0]) { reader ->
            UpdateCurrentUser(reader)
          }
      )
    }
  }

  data class UpdateCurrentUser(
    val __typename: String,
    val enabledPushNotifications: Boolean?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeBoolean(FIELDS[1], enabledPushNotifications)
    }

    companion object {
      /**
       * The indices used by marshaller and invoke depend on this order. __typename is declared
       * non-null and enabledPushNotifications nullable.
       */
      private val FIELDS = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forBoolean("enabledPushNotifications", "enabledPushNotifications", null, true, null)
      )

      /**
       * The !! throws when __typename is missing, in line with its non-null declaration.
       */
      operator fun invoke(reader: ResponseReader): UpdateCurrentUser = UpdateCurrentUser(
          __typename = reader.readString(FIELDS[0])!!,
          enabledPushNotifications = reader.readBoolean(FIELDS[1])
      )
    }
  }

  companion object {
    val OPERATION_ID: String = "5cd2cb90759a29db582360fe479f20ebe9ac035af6c0ac2950a84fccc6063090"

    /**
     * trimMargin first strips the | prefixes, and ${'$'} yields a literal dollar sign so Kotlin
     * does not interpolate $input.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """mutation UpdateUserEnabledPushNotifications(${'$'}input: UserInput) {
      |  updateCurrentUser(input: ${'$'}input) {
      |    __typename
      |    enabledPushNotifications
      |  }
      |}""".trimMargin())

    /**
     * Returns the operation name exactly as it is declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateUserEnabledPushNotifications"
    }
  }
}
