/*
 * Fetches the intercomSettings JSON value for a required system id and an optional user id. The
 * constructor arguments feed a single variables object with two views: valueMap gives them as a
 * plain map, and marshaller writes them as ID custom scalars. In both views userID is left out
 * when its Input is not defined. The response is one nullable JSON custom scalar that Data reads
 * through the CustomScalarType.JSON adapter. equals and hashCode depend only on the two
 * constructor arguments, so queries built with equal arguments compare equal.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import okio.ByteString
import no.talrebex.bysykkel.model.ApolloJsonScalar
import no.talrebex.bysykkel.type.CustomScalarType
import com.apollographql.apollo.api.OperationName as o
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseField as r

class IntercomSettingsQuery(
  val systemID: kotlin.String,
  val userID: Input<kotlin.String>
) : GraphQLQuery<IntercomSettingsQuery.Data,
        IntercomSettingsQuery.Data, Operation.Variables> {
  override fun name(): OperationName = operationName

  override fun composeRequestBody(includeDeferredFragments: Boolean, includeStream: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
          OperationRequestBodyComposer.compose(this, includeDeferredFragments, includeStream, scalarTypeAdapters)

  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
          ResponseFieldMapper.invoke {
    responseReader ->
    Data.invoke(responseReader)
  }

  override fun queryDocument(): String = document

  /**
   * Returns the one object built when the query was created; both of its views read this query's
   * systemID and userID.
   */
  override fun variables(): Operation.Variables = variables

  override fun operationId(): String = "c7ef5a9dfc11456a857909a57a71a339c39ebc9020f55a35b20f99f0c82c74d1"

  /**
   * Two queries are equal when systemID matches and the Input wrappers for userID are equal, as
   * decided by Input's own equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IntercomSettingsQuery) return false
    return this.systemID == other.systemID &&
        this.userID == other.userID
  }

  override fun hashCode(): Int {
    var result = systemID.hashCode()
    // This is the usual 31-multiplier mix: with a systemID hash of 2 and a userID hash of 5, the
    // result is 31*2+5 = 67.
    result = 31 * result + (userID.hashCode())
    return result
  }

  override fun toString(): String = "IntercomSettingsQuery(systemID=$systemID, userID=$userID)"

  override fun wrapData(data: Data?): Data? = data

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<kotlin.String, kotlin.Any?> = mutableMapOf<kotlin.String, kotlin.Any?>().apply {
      this["systemID"] = systemID
      // userID is only sent when it has been defined
      if (userID.defined) {
        this["userID"] = userID.value
      }
    }

    override fun marshaller(): InputFieldMarshaller {
      val systemID = this@IntercomSettingsQuery.systemID
      val userID = this@IntercomSettingsQuery.userID
      return InputFieldMarshaller.invoke { writer ->
        writer.writeCustom("systemID", CustomScalarType.ID, systemID)
        // Uses the same defined check as valueMap, so an undefined userID is absent from both the
        // map and the written variables.
        if (userID.defined) {
          writer.writeCustom("userID", CustomScalarType.ID, userID.value)
        }
      }
    }
  }

  data class Data(
    val intercomSettings: ApolloJsonScalar?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      responseWriter ->
      responseWriter.writeCustom(RESPONSE_FIELDS[0] as ResponseField.CustomTypeField, intercomSettings)
    }

    companion object {
      /**
       * The argument map binds the field argument systemId to $systemID and userId to $userID;
       * true marks the field as nullable, and CustomScalarType.JSON chooses the adapter that
       * converts the value.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              ResponseField.forCustomType("intercomSettings", "intercomSettings", mapOf(
                      "systemId" to mapOf(
                              "kind" to "Variable",
                              "variableName" to "systemID"),
                      "userId" to mapOf(
                              "kind" to "Variable",
                              "variableName" to "userID")), true, CustomScalarType.JSON, null)
      )

      operator fun invoke(reader: ResponseReader): Data {
        // The cast is needed because readCustomType takes a CustomTypeField, while the array is
        // typed as plain ResponseField; a null value stays null because the field is optional.
        val intercomSettings: ApolloJsonScalar? = reader.readCustomType(RESPONSE_FIELDS[0] as ResponseField.CustomTypeField)
        return Data(intercomSettings)
      }
    }
  }

  companion object {
    /**
     * ${'$'} puts a literal dollar sign into the Kotlin string, which yields the GraphQL variables
     * $systemID (ID!, required) and $userID (ID, optional).
     */
    private val document: String = QueryDocumentMinifier.minify(
        "query IntercomSettings(${'$'}systemID: ID!, ${'$'}userID: ID) {\n"
        + "  intercomSettings(systemId: ${'$'}systemID, userId: ${'$'}userID)\n"
        + "}")

    private val operationName: o = object : o {
      override fun name(): kotlin.String = "IntercomSettings"
    }
  }
}
