/*
 * Describes the GraphQL Logout mutation for the Apollo client. It takes no variables, sends the
 * minified document held in the companion, and maps the response's single nullable logOutFromApp
 * boolean into LogoutData. The fields array in LogoutData's companion drives both reading, in map,
 * and writing, in marshaller, so its field name must stay in step with the query text.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import okio.ByteString

class LogoutMutation : GraphQLMutation<LogoutMutation.LogoutData, LogoutMutation.LogoutData, Operation.Variables> {
  override fun name(): OperationName = LogoutCompanion.operation

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters): ByteString  = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  override fun responseFieldMapper(): ResponseFieldMapper<LogoutData> =
      object : ResponseFieldMapper<LogoutData> {
      override fun map(responseReader: ResponseReader): LogoutData = LogoutData.map(responseReader)
    }

  override fun queryDocument(): String = query

  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Fixed identifier that the Apollo request composer can send in place of the full document when
   * automatic persisted queries are on.
   */
  override fun operationId(): String = "b1c4263e5a0ce7020e994b9803e50a5995cf060d6a6438fb466245693fce42de"

  /**
   * The data type and the result type are the same, so the response is returned unchanged.
   */
  override fun wrapData(data: LogoutData?): LogoutData? = data

  class LogoutData(
    val logOutFromApp: Boolean?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeBoolean(LogoutData.fields[0], this.logOutFromApp)
      }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is LogoutData) return false
      if (logOutFromApp != other.logOutFromApp) return false
      return true
    }

    /**
     * A null value maps to 0, which matches equals, where two null values count as equal.
     */
    override fun hashCode(): Int = logOutFromApp?.hashCode() ?: 0

    override fun toString(): String {
        return "Data(logOutFromApp=$logOutFromApp)"
    }

    companion object {
      /**
       * The trailing true marks the field optional, so a missing or null value reads back as null
       * rather than failing.
       */
      private val fields: Array<ResponseField> = arrayOf(
          ResponseField.forBoolean("logOutFromApp", "logOutFromApp", null, true, null)
        )

      fun map(reader: ResponseReader): LogoutData = LogoutData(
            reader.readBoolean(fields[0])
        )
    }
  }

  companion object LogoutCompanion {
    private val operation: OperationName = object : OperationName {
      override fun name(): String = "Logout"
    }

    private val query: String =
        QueryDocumentMinifier.minify("mutation Logout {\n  logOutFromApp\n}")
  }
}
