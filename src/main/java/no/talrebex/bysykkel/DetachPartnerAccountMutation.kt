/*
 * Describes one GraphQL mutation that sends a single partner provider value and turns the server's
 * answer into typed Kotlin objects. The outer class supplies the operation name, the minified
 * document, a fixed id and the variables, and passes itself to Apollo's request body composer to
 * build the body. Responses come back through responseFieldMapper into Data, then into
 * DetachPartnerAccount, which reads __typename and then whichever fragment's type condition
 * matches it. Each nested class keeps a private RESPONSE_FIELDS array whose indices are shared by
 * its read and marshaller, so the two must be changed together.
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
import no.talrebex.bysykkel.type.PartnerAccountErrorCode
import no.talrebex.bysykkel.type.PartnerProvider
import okio.ByteString

data class DetachPartnerAccountMutation(
  val partnerId: PartnerProvider
) : GraphQLMutation<DetachPartnerAccountMutation.Data, DetachPartnerAccountMutation.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Writes the enum's rawValue, the string form sent for the PartnerId! argument, while valueMap
    // below exposes the enum object itself.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke {
      it.writeString("partnerId", partnerId.rawValue)
    }

    override fun valueMap(): Map<String, Any?> = mutableMapOf("partnerId" to partnerId)
  }

  override fun name(): OperationName = OPERATION

  /**
   * Constant id string returned for this operation; it is not computed here, so editing DOCUMENT
   * leaves it unchanged.
   */
  override fun operationId(): String =
      "8ddd7a179672565b6ee717d7b4197fa6a2fe39370d00e03a5bc206c2700dcf9a"

  override fun queryDocument(): String = DOCUMENT

  /**
   * The response data and the wrapped data are the same type, so the value passes through
   * unchanged, including null.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * Each response is parsed by handing Apollo's reader to Data.invoke.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
    Data.invoke(it)
  }

  /**
   * Delegates to Apollo's composer; the two flags decide whether the query text and the
   * persisted-query id go into the body.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString =
      OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  data class Data(
    val detachPartnerAccount: DetachPartnerAccount
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      // Index 0 is the only entry; it carries the argument map, so the written field matches the
      // one that is read.
      it.writeObject(RESPONSE_FIELDS[0], detachPartnerAccount.marshaller())
    }

    companion object {
      /**
       * The argument map names the partnerId variable rather than a literal value, tying this
       * field to the operation's variable.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("detachPartnerAccount", "detachPartnerAccount", mapOf<String, Any?>(
          "partnerId" to mapOf<String, Any?>("kind" to "Variable", "variableName" to "partnerId")
          ), false, null)
      )

      /**
       * The field is declared non-null (the false flag), and the !! makes parsing throw if
       * detachPartnerAccount comes back null.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(
            detachPartnerAccount = reader.readObject(RESPONSE_FIELDS[0]) {
              DetachPartnerAccount.read(it)
            }!!
        )
      }
    }
  }

  data class DetachPartnerAccount(
    val __typename: String,
    // Each fragment is only present when __typename matches its type condition
    val asPartnerAccountDetached: AsPartnerAccountDetached?,
    val asDetachPartnerAccountError: AsDetachPartnerAccountError?
  ) {
    /**
     * Writes __typename and then both fragments; the fragment that is absent is passed to
     * writeFragment as null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeFragment(asPartnerAccountDetached?.marshaller())
      it.writeFragment(asDetachPartnerAccountError?.marshaller())
    }

    companion object {
      /**
       * Entries 1 and 2 both use __typename as their key and differ only in type condition. For
       * example, a __typename of "DetachPartnerAccountError" matches entry 2 only.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("PartnerAccountDetached"))
          )),
          ResponseField.forFragment("__typename", "__typename", listOf(
          ResponseField.Condition.typeCondition(arrayOf("DetachPartnerAccountError"))
          ))
      )

      /**
       * readFragment returns null when its condition fails. So for "PartnerAccountDetached",
       * asPartnerAccountDetached is filled and asDetachPartnerAccountError stays null.
       */
      fun read(reader: ResponseReader): DetachPartnerAccount {
        return DetachPartnerAccount(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            asPartnerAccountDetached = reader.readFragment(RESPONSE_FIELDS[1]) { reader ->
              AsPartnerAccountDetached.read(reader)
            },
            asDetachPartnerAccountError = reader.readFragment(RESPONSE_FIELDS[2]) { reader ->
              AsDetachPartnerAccountError.read(reader)
            }
        )
      }
    }
  }

  data class AsPartnerAccountDetached(
    val __typename: String,
    val partnerId: PartnerProvider
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeString(RESPONSE_FIELDS[1], partnerId.rawValue)
    }

    companion object {
      /**
       * partnerId is an enum field, a plain string on the wire that safeValueOf turns into a
       * PartnerProvider.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("partnerId", "partnerId", null, false, null)
      )

      fun read(reader: ResponseReader): AsPartnerAccountDetached {
        return AsPartnerAccountDetached(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            partnerId = PartnerProvider.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
        )
      }
    }
  }

  data class AsDetachPartnerAccountError(
    val __typename: String,
    val message: String,
    val errorCode: PartnerAccountErrorCode
  ) {
    /**
     * Follows the RESPONSE_FIELDS order: typename, then message, then errorCode written as its raw
     * string.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeString(RESPONSE_FIELDS[1], message)
      it.writeString(RESPONSE_FIELDS[2], errorCode.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("message", "message", null, false, null),
          ResponseField.forEnum("errorCode", "errorCode", null, false, null)
      )

      /**
       * All three fields are declared non-null, so a missing value throws at its !!.
       */
      fun read(reader: ResponseReader): AsDetachPartnerAccountError {
        return AsDetachPartnerAccountError(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            message = reader.readString(RESPONSE_FIELDS[1])!!,
            errorCode = PartnerAccountErrorCode.safeValueOf(reader.readString(RESPONSE_FIELDS[2])!!)
        )
      }
    }
  }

  companion object {
    /**
     * The name "DetachPartnerAccount" is the same as the mutation name in DOCUMENT.
     */
    val OPERATION: OperationName = object : OperationName {
      override fun name(): String = "DetachPartnerAccount"
    }

    /**
     * Minified once when the companion loads. Each ${"$"} inserts a literal dollar sign, so Kotlin
     * does not treat $partnerId as a string template.
     */
    val DOCUMENT: String = QueryDocumentMinifier.minify(
        """
        mutation DetachPartnerAccount(${"$"}partnerId: PartnerId!) {
          detachPartnerAccount(partnerId: ${"$"}partnerId) {
            __typename
            ... on PartnerAccountDetached {
              partnerId
            }
            ... on DetachPartnerAccountError {
              message
              errorCode
            }
          }
        }
        """.trimIndent()
    )
  }
}
