/*
 * Defines a GraphQL mutation with no arguments that replaces a payment method. It returns a setup
 * session whose redirect URL is carried by one of two type-conditioned fragments. The operation
 * object supplies the minified document, a fixed operation ID, the name and an empty variable set,
 * and leaves request body composition to the Apollo composer. Parsing runs top-down: Data.read
 * reads the single object field, ReplacePaymentMethod.read reads __typename and then tries both
 * fragments, and each fragment class reads its own two strings. Each class's marshaller writes the
 * same fields back out, in the same order, through its FIELDS array.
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

class ReplacePaymentMethodMutation : GraphQLMutation<ReplacePaymentMethodMutation.Data, ReplacePaymentMethodMutation.Data, Operation.Variables> {
  /**
   * Returns the document minified once in the companion, so every call yields the same string.
   */
  override fun queryDocument(): String = OPERATION_DOCUMENT

  /**
   * Identifies this exact document to the server when persisted queries are used, so it is tied to
   * the text of OPERATION_DOCUMENT.
   */
  override fun operationId(): String = "08a5962025b208f52795e329fb56d6cca073d4d7b93ffebe4776bad6d16e7f51"

  override fun name(): OperationName = OPERATION

  /**
   * The Apollo composer uses the two flags to decide whether the ID, the document text or both go
   * into the body.
   */
  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries,
      withQueryDocument, scalarTypeAdapters)

  /**
   * Data passes through unchanged because the data and view types are the same class.
   */
  override fun wrapData(data: Data?): Data? = data

  /**
   * Parsing starts at Data and descends through nested readers; a required field missing from the
   * response fails there at one of the !! checks.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { responseReader ->
      Data.Companion.read(responseReader)
    }

  /**
   * The document declares no variables, so the shared empty set is returned.
   */
  override fun variables(): Operation.Variables = Operation.EMPTY_VARIABLES

  /**
   * Response root; replacePaymentMethod is non-null because FIELDS declares it required and read
   * forces it with !!.
   */
  class Data(val replacePaymentMethod: ReplacePaymentMethod) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeObject(FIELDS[0], replacePaymentMethod.toMarshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is Data) {
        return false
      }

      if (replacePaymentMethod != other.replacePaymentMethod) {
        return false
      }

      return true
    }

    override fun hashCode(): Int = replacePaymentMethod.hashCode()

    override fun toString(): String =
        "Data(replacePaymentMethod=$replacePaymentMethod)"

    companion object {
      /**
       * Single entry, used as FIELDS[0] by both read and marshaller; the false flag marks the
       * field as non-optional.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forObject("replacePaymentMethod", "replacePaymentMethod", null, false, null)
      )

      fun read(reader: ResponseReader): Data {
          // readObject hands a nested reader to the companion's read; a null object, which the
          // reader's return type allows, is rejected by !!.
          val replacePaymentMethod = reader.readObject<ReplacePaymentMethod>(FIELDS[0], { it ->
              ReplacePaymentMethod.ReplacePaymentMethodCompanion.read(it) })!!

        return Data(replacePaymentMethod)
      }
    }
  }

  /**
   * __typename names the concrete result type, and at most one fragment property can be set, the
   * one whose condition matches it; any other type name leaves both null.
   */
  class ReplacePaymentMethod(val __typename: String, val asSetupSessionStripe: AsSetupSessionStripe?,
      val asSetupSessionPayex: AsSetupSessionPayex?) {
    /**
     * Writes __typename first, then the fragment that is present; an absent fragment is passed as
     * null.
     */
    fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeFragment(asSetupSessionStripe?.toMarshaller())
      writer.writeFragment(asSetupSessionPayex?.toMarshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ReplacePaymentMethod) {
        return false
      }

      if (__typename != other.__typename) {
        return false
      }

      if (asSetupSessionStripe != other.asSetupSessionStripe) {
        return false
      }

      if (asSetupSessionPayex != other.asSetupSessionPayex) {
        return false
      }

      return true
    }

    /**
     * Combines fields with the usual factor 31 and counts a null fragment as 0, so objects that
     * are equal by equals get equal hashes.
     */
    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + (asSetupSessionStripe?.hashCode() ?: 0)
      result = 31 * result + (asSetupSessionPayex?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String =
        "ReplacePaymentMethod(__typename=$__typename, asSetupSessionStripe=$asSetupSessionStripe, asSetupSessionPayex=$asSetupSessionPayex)"

    companion object ReplacePaymentMethodCompanion {
      // The fragment fields are only read when the type condition matches __typename
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename",
              listOf(ResponseField.Condition.typeCondition(arrayOf("SetupSessionStripe")))),
          ResponseField.forFragment("__typename", "__typename",
              listOf(ResponseField.Condition.typeCondition(arrayOf("SetupSessionPayex"))))
      )

      /**
       * __typename is required (!!). Each fragment read checks the condition in FIELDS[1] or
       * FIELDS[2]; for example, a type name matching only the second condition leaves the first
       * fragment null and fills the second.
       */
      fun read(reader: ResponseReader): ReplacePaymentMethod {
        val __typename = reader.readString(FIELDS[0])!!

        val asSetupSessionStripe = reader.readFragment<AsSetupSessionStripe>(FIELDS[1]) { it ->
          AsSetupSessionStripe.AsSetupSessionStripeCompanion.read(it) }
        val asSetupSessionPayex = reader.readFragment<AsSetupSessionPayex>(FIELDS[2]) { it ->
          AsSetupSessionPayex.AsSetupSessionPayexCompanion.read(it) }

        return ReplacePaymentMethod(__typename, asSetupSessionStripe, asSetupSessionPayex)
      }
    }
  }

  /**
   * Fragment readers see the same response object as the parent, so __typename is read again here
   * alongside redirectUrl.
   */
  class AsSetupSessionStripe(val __typename: String, val redirectUrl: String) {
    fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeString(FIELDS[1], redirectUrl)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is AsSetupSessionStripe) {
        return false
      }

      if (__typename != other.__typename) {
        return false
      }

      if (redirectUrl != other.redirectUrl) {
        return false
      }

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + redirectUrl.hashCode()
      return result
    }

    override fun toString(): String =
        "AsSetupSessionStripe(__typename=$__typename, redirectUrl=$redirectUrl)"

    companion object AsSetupSessionStripeCompanion {
      /**
       * Index order matters because read and toMarshaller both address the entries as 0 and 1.
       */
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("redirectUrl", "redirectUrl", null, false, null)
      )

      /**
       * Both strings are required, and either one missing throws at its !!.
       */
      fun read(reader: ResponseReader): AsSetupSessionStripe {
        val __typename = reader.readString(FIELDS[0])!!

        val redirectUrl = reader.readString(FIELDS[1])!!

        return AsSetupSessionStripe(__typename, redirectUrl)
      }
    }
  }

  /**
   * Has the same shape and read rules as the first fragment class, but as a separate type it shows
   * which of the two session types the server returned.
   */
  class AsSetupSessionPayex(val __typename: String, val redirectUrl: String) {
    fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeString(FIELDS[1], redirectUrl)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is AsSetupSessionPayex) {
        return false
      }

      if (__typename != other.__typename) {
        return false
      }

      if (redirectUrl != other.redirectUrl) {
        return false
      }

      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + redirectUrl.hashCode()
      return result
    }

    override fun toString(): String =
        "AsSetupSessionPayex(__typename=$__typename, redirectUrl=$redirectUrl)"

    companion object AsSetupSessionPayexCompanion {
      private val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("redirectUrl", "redirectUrl", null, false, null)
      )

      fun read(reader: ResponseReader): AsSetupSessionPayex {
        val __typename = reader.readString(FIELDS[0])!!

        val redirectUrl = reader.readString(FIELDS[1])!!

        return AsSetupSessionPayex(__typename, redirectUrl)
      }
    }
  }

  companion object MutationCompanion {
    /**
     * Both inline fragments select the same redirectUrl field, which is why the two fragment
     * classes carry identical properties.
     */
    private val OPERATION_DOCUMENT: String = QueryDocumentMinifier.minify("mutation ReplacePaymentMethod {\n"
        + "  replacePaymentMethod {\n"
        + "    __typename\n"
        + "    ... on SetupSessionStripe {\n"
        + "      redirectUrl\n"
        + "    }\n"
        + "    ... on SetupSessionPayex {\n"
        + "      redirectUrl\n"
        + "    }\n"
        + "  }\n"
        + "}")

    /**
     * Must match the operation name written in the document text above.
     */
    private val OPERATION: OperationName = object : OperationName {
      override fun name(): String = "ReplacePaymentMethod"
    }
  }
}
