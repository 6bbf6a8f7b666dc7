/*
 * Defines a GraphQL mutation that sends one required ReportDamageInput as the variable input and
 * gets back a nullable boolean. The variables object serializes that input into the request and
 * also exposes it in a value map under the key the document uses. Data.read turns the response
 * into a single Boolean, which stays null when the server returns null. Equality and hashing of
 * the mutation depend on input alone, so two instances built from equal inputs compare equal.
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

import okio.ByteString

import no.talrebex.bysykkel.type.ReportDamageInput

class ReportDamageMutation(val input: ReportDamageInput) : GraphQLMutation<ReportDamageMutation.Data, ReportDamageMutation.Data, Operation.Variables> {
  /**
   * Marked transient, so Java serialization of the mutation leaves this field out; it only wraps
   * input and keeps no state of its own.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // The key "input" must match the $input variable in OPERATION_DOCUMENT; the input's own
    // marshaller writes its fields.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
      writer.writeObject("input", input.marshaller())
    }

    // Builds a fresh map on each call, holding the unmarshalled input object under the same key.
    override fun valueMap(): Map<String, Any> {
      val result = mutableMapOf<String, Any>()
      result["input"] = input
      return result
    }
  }

  override fun queryDocument(): String = OPERATION_DOCUMENT

  override fun operationId(): String = "1a720889c4c49628fecd976a78fe594af3c0685f9676354e699d148135ce129b"

  override fun name(): OperationName = OPERATION

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries,
      withQueryDocument, scalarTypeAdapters)

  override fun wrapData(data: Data?): Data? = data

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader ->
      Data.Companion.read(responseReader)
    }

  /**
   * Returns the same variables instance on every call.
   */
  override fun variables(): Operation.Variables = variables

  /**
   * reportDamage is nullable because FIELDS marks it optional and read applies no !!.
   */
  class Data(val reportDamage: Boolean?) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeBoolean(FIELDS[0], reportDamage)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Data) {
        return false
      }

      if (reportDamage != other.reportDamage) {
        return false
      }

      return true
    }

    override fun hashCode(): Int = reportDamage?.hashCode() ?: 0

    override fun toString(): String = "Data(reportDamage=$reportDamage)"

    companion object {
      /**
       * The argument map binds the field's input argument to the operation variable of the same
       * name, mirroring reportDamage(input: $input) in the document.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forBoolean("reportDamage", "reportDamage", mapOf("input" to
          mapOf("kind" to "Variable", "variableName" to "input")), true,
              null)
      )

      fun read(reader: ResponseReader): Data {
        val reportDamage = reader.readBoolean(FIELDS[0])

        return Data(reportDamage)
      }
    }
  }

  /**
   * Only input is compared, since the variables object is derived from it.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is ReportDamageMutation) {
      return false
    }

    if (input != other.input) {
      return false
    }

    return true
  }

  override fun hashCode(): Int = input.hashCode()

  override fun toString(): String = "ReportDamageMutation(input=$input)"

  companion object MutationCompanion {
    /**
     * The \$ escapes stop Kotlin from treating $input as a string template, so the document
     * contains a literal $input.
     */
    private val OPERATION_DOCUMENT: String = QueryDocumentMinifier.minify("mutation ReportDamage(\$input: ReportDamageInput!) {\n"
        + "  reportDamage(input: \$input)\n"
        + "}")

    private val OPERATION: OperationName = object : OperationName {
      override fun name(): String = "ReportDamage"
    }
  }
}
