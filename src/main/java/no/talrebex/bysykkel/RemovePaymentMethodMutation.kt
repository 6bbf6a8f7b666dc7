/*
 * Defines a GraphQL mutation that removes a payment method and maps its typed response into Kotlin
 * objects. It takes no variables. A response flows from DataResponseParser to Data.parse, then
 * RemovePaymentMethod.parse, which hands the same reader to the two fragment parsers. Each
 * marshaller writes the fields back in the reverse direction. Every class keeps a private fields
 * array whose indexes are shared by its parse and marshaller methods, so the entries and those
 * indexes must change together.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.UserPaymentErrorCode
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField as r
import com.apollographql.apollo.api.ScalarTypeAdapters as t

class RemovePaymentMethodMutation
  : GraphQLMutation<RemovePaymentMethodMutation.Data, RemovePaymentMethodMutation.Data, Operation.Variables> {

  // Wraps the single root field of the response, which the field list declares as not optional.
  data class Data(val removePaymentMethod: RemovePaymentMethod) : Operation.Data {
    
    companion object {
      private val fields = arrayOf(
          ResponseField.forObject("removePaymentMethod", "removePaymentMethod", null, false, null)
      )

      /**
       * If the server sends null for removePaymentMethod, the !! assertion throws
       * NullPointerException instead of building a Data with a missing result.
       */
      fun parse(reader: ResponseReader): Data {
        return Data(
            removePaymentMethod = reader.readObject<RemovePaymentMethod>(fields[0]) { reader ->
              RemovePaymentMethod.parse(reader)
            }!!
        )
      }
    }
    
    override fun marshaller(): ResponseFieldMarshaller {
      val companion = ResponseFieldMarshaller.Companion
      return object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          // Writes the nested object through its own marshaller under the same field as parse
          // reads from, so the write mirrors the read.
          writer.writeObject(fields[0], this@Data.removePaymentMethod.marshaller())
        }
      }
    }
  }

  
  // The result carries __typename plus one nullable view per inline fragment. A view is filled
  // only when __typename matches that fragment's type condition, so for any other type name both
  // views stay null.
  data class RemovePaymentMethod(
    val __typename: String,
    val asObjectDeleted: AsObjectDeleted?,
    val asPaymentMethodError: AsPaymentMethodError?
  ) {
    
    companion object {
      // The inline fragments are chosen by the value of __typename.
      private val fields = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("ObjectDeleted")))),
          ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("PaymentMethodError"))))
      )

      /**
       * __typename is read first and is required, then each fragment is read from the same reader
       * at the same object level as the typename.
       */
      fun parse(reader: ResponseReader): RemovePaymentMethod {
        return RemovePaymentMethod(
            __typename = reader.readString(fields[0])!!,
            asObjectDeleted = reader.readFragment(fields[1]) { reader ->
              AsObjectDeleted.parse(reader)
            },
            asPaymentMethodError = reader.readFragment(fields[2]) { reader ->
              AsPaymentMethodError.parse(reader)
            }
        )
      }
    }
    
    fun marshaller(): ResponseFieldMarshaller {
      val companion = ResponseFieldMarshaller.Companion
      return object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(fields[0], this@RemovePaymentMethod.__typename)
          // The safe calls pass null when a fragment view is absent, so only the matching
          // fragment's fields are written.
          writer.writeFragment(this@RemovePaymentMethod.asObjectDeleted?.marshaller())
          writer.writeFragment(this@RemovePaymentMethod.asPaymentMethodError?.marshaller())
        }
      }
    }
  }

  
  // Holds the id of the deleted object; the ID custom scalar is read and written as a String.
  data class AsObjectDeleted(val __typename: String, val id: String) {
    
    companion object {
      private val fields = arrayOf<r>(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null)
      )

      fun parse(reader: ResponseReader): AsObjectDeleted {
        return AsObjectDeleted(
            __typename = reader.readString(fields[0])!!,
            id = reader.readCustomType<String>(fields[1] as ResponseField.CustomTypeField)!!
        )
      }
    }
    
    fun marshaller(): ResponseFieldMarshaller {
      val companion = ResponseFieldMarshaller.Companion
      return object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(fields[0], this@AsObjectDeleted.__typename)
          writer.writeCustom(fields[1] as ResponseField.CustomTypeField, this@AsObjectDeleted.id)
        }
      }
    }
  }

  
  // Holds the error view, with a required message and an errorCode enum.
  data class AsPaymentMethodError(
    val __typename: String,
    val message: String,
    val errorCode: UserPaymentErrorCode
  ) {
    
    companion object {
      private val fields = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("message", "message", null, false, null),
          ResponseField.forEnum("errorCode", "errorCode", null, false, null)
      )

      fun parse(reader: ResponseReader): AsPaymentMethodError {
        return AsPaymentMethodError(
            __typename = reader.readString(fields[0])!!,
            message = reader.readString(fields[1])!!,
            errorCode = UserPaymentErrorCode.fromRawValue(reader.readString(fields[2])!!)
        )
      }
    }
    
    fun marshaller(): ResponseFieldMarshaller {
      val companion = ResponseFieldMarshaller.Companion
      return object : ResponseFieldMarshaller {
        override fun marshal(writer: ResponseWriter) {
          writer.writeString(fields[0], this@AsPaymentMethodError.__typename)
          writer.writeString(fields[1], this@AsPaymentMethodError.message)
          writer.writeString(fields[2], this@AsPaymentMethodError.errorCode.rawValue)
        }
      }
    }
  }

  // Returns a new stateless parser on each call, which delegates to Data.parse.
  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    val companion = ResponseFieldMapper.Companion
    return DataResponseParser()
  }

  // The mutation document declares no arguments, so the shared empty variables object is used.
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  override fun queryDocument() = document

  // The operation's data type and its wrapped result are both Data, so the value passes through
  // unchanged.
  override fun wrapData(data: Data?) = data

  override fun operationId() = operationId

  // Delegates to the library composer; the two flags choose whether the operationId and the query
  // document are included in the request body.
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun name(): OperationName = operation

  class DataResponseParser : ResponseFieldMapper<Data> {
    override fun map(responseReader: ResponseReader): Data = Data.parse(responseReader)
  }

  companion object {
    /**
     * Fixed identifier returned by operationId(), paired with the document below.
     */
    private val operationId: String =
        "f4b53f0c96d62947c471d3797a6ce396623968f9749dba44e938501d6f152a81"
    /**
     * trimMargin removes the leading "|" margins before minifying, and this runs once when the
     * class loads. Its selections must match the fields arrays above, or parsing will look for
     * fields the server never sends.
     */
    private val document: String = QueryDocumentMinifier.minify("""mutation RemovePaymentMethod {
          |  removePaymentMethod {
          |    __typename
          |    ... on ObjectDeleted {
          |      id
          |    }
          |    ... on PaymentMethodError {
          |      message
          |      errorCode
          |    }
          |  }
          |}""".trimMargin())

    /**
     * This name matches the operation name inside the document.
     */
    private val operation: o = object : o {
      override fun name() = "RemovePaymentMethod"
    }
  }
}
