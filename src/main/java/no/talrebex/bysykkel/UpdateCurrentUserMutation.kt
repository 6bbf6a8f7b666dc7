/*
 * Describes one GraphQL mutation for the Apollo client. It carries an optional user input,
 * supplies the minified query text, operation id and name, and builds the request body through
 * OperationRequestBodyComposer. Variables are written only when the input is defined, so an absent
 * input sends no "input" entry. A response is read top-down: Data reads the nullable
 * updateCurrentUser object, UpdateCurrentUser reads its type name and passes the same reader to
 * Fragments, which reads the userFields fragment. The marshallers walk the same tree to write data
 * back out, and use the same companion field arrays as the readers.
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
import okio.ByteString
import no.talrebex.bysykkel.fragments.UserFields
import no.talrebex.bysykkel.type.UserInput

/**
 * The Input.absent() default leaves the variable out entirely. An Input that is defined but holds
 * null is still written under "input", with a null value.
 */
data class UpdateCurrentUserMutation(
  val input: Input<UserInput> = Input.absent()
) : GraphQLMutation<UpdateCurrentUserMutation.Data, UpdateCurrentUserMutation.Data, Operation.Variables> {
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  /**
   * Returns the single variables object that is built when this instance is created.
   */
  override fun variables(): Operation.Variables = variables

  /**
   * Delegates to the Data companion's invoke, which starts the nested read.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<Data> =
      ResponseFieldMapper { reader -> Data.invoke(reader) }

  /**
   * Data already is the wrapped result type, so it passes through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    // Builds a new map on every call, holding at most one entry.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      if (input.defined) {
        put("input", input.value)
      }
    }

    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (input.defined) {
        // When input is defined but its value is null, the object is written as null rather than
        // skipped.
        writer.writeObject("input", input.value?.marshaller())
      }
    }
  }

  data class Data(
    val updateCurrentUser: UpdateCurrentUser?
  ) : Operation.Data {
    /**
     * A null updateCurrentUser yields a null marshaller, so the field is written as null.
     */
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeObject(RESPONSE_FIELDS[0], updateCurrentUser?.marshaller())
    }

    companion object Mapper {
      /**
       * readObject returns null for a null field without calling the block, which is why
       * updateCurrentUser is nullable.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
        updateCurrentUser =
            reader.readObject<UpdateCurrentUser>(RESPONSE_FIELDS[0]) { UpdateCurrentUser.invoke(it) }
      )
    }
  }

  data class UpdateCurrentUser(
    val __typename: String,
    val fragments: Fragments
  ) {
    /**
     * The type name and the fragment's fields go into the same writer, so the fragment fields sit
     * flat beside __typename in the output.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(UPDATECURRENTUSER_RESPONSE_FIELDS[0], __typename)
      fragments.marshaller().marshal(writer)
    }

    companion object UpdateCurrentUserMapper {
      /**
       * The !! throws NullPointerException if the response lacks __typename. The same reader is
       * handed to Fragments because the fragment's fields live in this same JSON object.
       */
      operator fun invoke(reader: ResponseReader): UpdateCurrentUser = UpdateCurrentUser(
        __typename = reader.readString(UPDATECURRENTUSER_RESPONSE_FIELDS[0])!!,
        fragments = Fragments.invoke(reader)
      )
    }
  }

  data class Fragments(
    val userFields: UserFields
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeFragment(userFields.marshaller())
    }

    companion object FragmentsMapper {
      /**
       * The fragment field has no type conditions, so readFragment is asked to read userFields for
       * every response. The !! throws if it yields null.
       */
      operator fun invoke(reader: ResponseReader): Fragments = Fragments(
        userFields = reader.readFragment<UserFields>(FRAGMENTS_RESPONSE_FIELDS[0]) {
            UserFields.invoke(it) }!!
      )
    }
  }

  companion object {
    /**
     * Matches the operation name declared in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "UpdateCurrentUser"
    }

    /**
     * Passed with the request in place of, or alongside, the query text when composeRequestBody is
     * asked for automatic persisted queries.
     */
    val OPERATION_ID: String =
        "e8e6a76970c2672f6bdd2c75c6d6c5fec37b1316bbd1e157a3107974712b2170"

    /**
     * trimMargin strips each "|" prefix, ${'$'} yields a literal dollar sign inside the raw
     * string, and minify collapses the whitespace. The text defines every fragment reached from
     * ...userFields, because a GraphQL document must define each fragment it spreads.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
          |mutation UpdateCurrentUser(${'$'}input: UserInput) {
          |  updateCurrentUser(input: ${'$'}input) {
          |    __typename
          |    ...userFields
          |  }
          |}
          |fragment userFields on User {
          |  __typename
          |  id
          |  name
          |  email
          |  gender
          |  birthYear
          |  phoneNumber
          |  email
          |  postalCode
          |  superpowers
          |  agreedToTerms
          |  requiresAddingPaymentCard
          |  enabledExtendedRentalTrips
          |  penaltyStatus
          |  remainingGiveaways {
          |    __typename
          |    id
          |  }
          |  isObosMember
          |  currentSubscription {
          |    __typename
          |    ...subscriptionFields
          |  }
          |  paymentMethod {
          |    __typename
          |    ... on Card {
          |      displayBrand
          |      last4
          |      expiresAt
          |      expired
          |      removable
          |    }
          |  }
          |  agreedToReceiveEmail
          |  agreedToReceiveExternalPromotions
          |  agreedToSendDataToThirdParties
          |  ...productRenewalFields
          |  partnerAccounts {
          |    __typename
          |    ... on MilanATMCard {
          |      partnerId
          |      identificationNumber
          |      serialNumber
          |      isValid
          |      UUID
          |    }
          |  }
          |  hasUnpaidOrders
          |  hasUnpaidInvoices
          |  enabledPushNotifications
          |}
          |fragment productRenewalFields on User {
          |  __typename
          |  productRenewals {
          |    __typename
          |    ... on ProductRenewalPending {
          |      product {
          |        __typename
          |        ...productFields
          |      }
          |    }
          |    ... on ProductRenewalScheduled {
          |      product {
          |        __typename
          |        ...productFields
          |      }
          |      scheduledAt
          |    }
          |    ... on ProductRenewalFailed {
          |      product {
          |        __typename
          |        ...productFields
          |      }
          |    }
          |  }
          |}
          |fragment subscriptionFields on ProductSubscription {
          |  __typename
          |  id
          |  systemId
          |  state
          |  validFrom
          |  validTo
          |  product {
          |    __typename
          |    ...productFieldsPM
          |  }
          |}
          |fragment productFieldsPM on Product {
          |  __typename
          |  id
          |  name
          |  descriptionText
          |  price
          |  validFrom
          |  validTo
          |  durationMethod
          |  durationMins
          |  purchasable
          |  renewOptMethod
          |  connectionPriceMatrixes {
          |    __typename
          |    priceMatrix {
          |      __typename
          |      matrix {
          |        __typename
          |        type
          |        price
          |        quantity
          |        minutes
          |      }
          |      lastStepInfinite
          |    }
          |    vehicleCategory
          |  }
          |  partners {
          |    __typename
          |    ...partnerFields
          |  }
          |}
          |fragment partnerFields on Partner {
          |  __typename
          |  id
          |  name
          |}
          |fragment productFields on Product {
          |  __typename
          |  id
          |  name
          |  descriptionText
          |  price
          |  validFrom
          |  validTo
          |  durationMethod
          |  durationMins
          |  purchasable
          |  renewOptMethod
          |  partners {
          |    __typename
          |    ...partnerFields
          |  }
          |}
          """.trimMargin()
    )

    /**
     * The argument map binds the field's "input" argument to the operation variable named "input".
     * The true flag marks the field as nullable, which matches the nullable updateCurrentUser in
     * Data.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forObject(
        "updateCurrentUser",
        "updateCurrentUser",
        mapOf<String, Any?>("input" to mapOf<String, Any?>(
            "kind" to "Variable",
              "variableName" to "input"
            )),
        true,
        null
      )
    )

    /**
     * Only index 0 is read and written, by UpdateCurrentUser's mapper and marshaller.
     */
    private val UPDATECURRENTUSER_RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forString("__typename", "__typename", null, false, null)
    )

    /**
     * The null condition list lets the fragment be read regardless of the concrete __typename.
     */
    private val FRAGMENTS_RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forFragment("__typename", "__typename", null)
    )
  }
}
