/*
 * Maps one GraphQL selection on a payment intent charge between Apollo response readers and typed
 * Kotlin objects, and writes it back out. The companion map reads the shared __typename and then
 * reads four fragment fields, each guarded by a type condition, so which of the four variant
 * properties get filled depends on the response's type. Marshallers follow the same path in
 * reverse. Each nested class reads and writes against its own FIELDS array, so the entry order in
 * each array and the indices used in map and marshaller must stay in step. The
 * completed-subscription branch nests one level deeper, through Subscription2 and its Fragments
 * holder, to reach SubscriptionFields.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.PaymentError

/**
 * The four as* properties are nullable because each one is filled only when its type condition
 * held during mapping, while __typename is required.
 */
class PaymentIntentChargeFields(
  val __typename: String,
  val asChargeCompleted: AsChargeCompleted?,
  val asChargeCompletedSubscription: AsChargeCompletedSubscription?,
  val asConfirmationSessionStripe: AsConfirmationSessionStripe?,
  val asPaymentIntentError: AsPaymentIntentError?
) {
  /**
   * Writes __typename first, then one fragment per variant. For an absent variant, the safe call
   * hands writeFragment a null marshaller.
   */
  fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
    writer.writeString(FIELDS[0], __typename)
    writer.writeFragment(asChargeCompleted?.marshaller())
    writer.writeFragment(asChargeCompletedSubscription?.marshaller())
    writer.writeFragment(asConfirmationSessionStripe?.marshaller())
    writer.writeFragment(asPaymentIntentError?.marshaller())
  }

  /**
   * Compares __typename and all four variants through their own equals. Any change here must be
   * mirrored in hashCode so that equal objects keep equal hashes.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is PaymentIntentChargeFields) return false
    if (__typename != other.__typename) return false
    if (asChargeCompleted != other.asChargeCompleted) return false
    if (asChargeCompletedSubscription != other.asChargeCompletedSubscription) return false
    if (asConfirmationSessionStripe != other.asConfirmationSessionStripe) return false
    if (asPaymentIntentError != other.asPaymentIntentError) return false
    return true
  }

  override fun hashCode(): Int {
    var result = __typename.hashCode()
    // Each step multiplies by 31 and adds the part's hash, using 0 for a null variant. With all
    // four variants null, the result is __typename.hashCode() * 923521, which is 31 to the fourth
    // power.
    result = 31 * result + (asChargeCompleted?.hashCode() ?: 0)
    result = 31 * result + (asChargeCompletedSubscription?.hashCode() ?: 0)
    result = 31 * result + (asConfirmationSessionStripe?.hashCode() ?: 0)
    result = 31 * result + (asPaymentIntentError?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String =
      "PaymentIntentChargeFields(__typename=$__typename, asChargeCompleted=$asChargeCompleted, asChargeCompletedSubscription=$asChargeCompletedSubscription, asConfirmationSessionStripe=$asConfirmationSessionStripe, asPaymentIntentError=$asPaymentIntentError)"

  /**
   * Variant with no fields of its own beyond __typename, which defaults to "ChargeCompleted" when
   * the object is built by hand.
   */
  class AsChargeCompleted(
    val __typename: String = "ChargeCompleted"
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AsChargeCompleted) return false
      if (__typename != other.__typename) return false
      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      return result
    }

    override fun toString(): String = "AsChargeCompleted(__typename=$__typename)"

    companion object {
      val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads only __typename. The !! throws a NullPointerException if the reader yields null for
       * this required field.
       */
      fun map(reader: ResponseReader): AsChargeCompleted {
        val __typename = reader.readString(FIELDS[0])!!

        return AsChargeCompleted(
          __typename = __typename
        )
      }
    }
  }

  /**
   * Holds the subscription object nested inside the completed-subscription variant: its __typename
   * plus the subscriptionFields fragment wrapped in Fragments.
   */
  class Subscription2(
    val __typename: String,
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      // Fragments writes into the same writer rather than into a nested object, matching how
      // Fragments.map reads from the same reader as this object.
      fragments.marshaller().marshal(writer)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Subscription2) return false
      if (__typename != other.__typename) return false
      if (fragments != other.fragments) return false
      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + fragments.hashCode()
      return result
    }

    override fun toString(): String = "Subscription(__typename=$__typename, fragments=$fragments)"

    /**
     * Holder for the named fragments spread into the subscription object; here that is only
     * subscriptionFields.
     */
    class Fragments(
      val subscriptionFields: SubscriptionFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
        writer.writeFragment(subscriptionFields.marshaller())
      }

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Fragments) return false
        if (subscriptionFields != other.subscriptionFields) return false
        return true
      }

      override fun hashCode(): Int {
        var result = subscriptionFields.hashCode()
        return result
      }

      override fun toString(): String = "Fragments(subscriptionFields=$subscriptionFields)"

      companion object {
        /**
         * This fragment field carries no type condition, unlike the fragment entries in the outer
         * FIELDS.
         */
        val FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        fun map(reader: ResponseReader): Fragments {
          // The !! makes a missing subscriptionFields result fail with a NullPointerException
          // instead of producing a Fragments with a null member.
          val subscriptionFields = reader.readFragment<SubscriptionFields>(FIELDS[0]) { reader2 ->
            SubscriptionFields.map(reader2)
          }!!

          return Fragments(
            subscriptionFields = subscriptionFields
          )
        }
      }
    }

    companion object {
      val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )

      /**
       * Reads __typename through FIELDS[0], then hands the same reader to Fragments.map, which
       * uses its own FIELDS array for the fragment read.
       */
      fun map(reader: ResponseReader): Subscription2 {
        val __typename = reader.readString(FIELDS[0])!!
        val fragments = Fragments.map(reader)

        return Subscription2(
          __typename = __typename,
          fragments = fragments
        )
      }
    }
  }

  /**
   * Variant for a completed charge tied to a subscription. Unlike the other variants, it carries a
   * nested object and not only scalars.
   */
  class AsChargeCompletedSubscription(
    val __typename: String,
    val subscription: Subscription2
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      // The subscription is written as a nested object under FIELDS[1], and its own marshaller
      // then writes its typename and fragments.
      writer.writeObject(FIELDS[1], subscription.marshaller())
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AsChargeCompletedSubscription) return false
      if (__typename != other.__typename) return false
      if (subscription != other.subscription) return false
      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + subscription.hashCode()
      return result
    }

    override fun toString(): String =
        "AsChargeCompletedSubscription(__typename=$__typename, subscription=$subscription)"

    companion object {
      val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("subscription", "subscription", null, false, null)
      )

      fun map(reader: ResponseReader): AsChargeCompletedSubscription {
        val __typename = reader.readString(FIELDS[0])!!
        // readObject descends into the subscription object and maps it with Subscription2.map. The
        // field is declared non-null in FIELDS, and the !! enforces that here.
        val subscription = reader.readObject<Subscription2>(FIELDS[1]) { reader2 ->
          Subscription2.map(reader2)
        }!!

        return AsChargeCompletedSubscription(
          __typename = __typename,
          subscription = subscription
        )
      }
    }
  }

  /**
   * Variant carrying a redirect URL string for a Stripe confirmation session; both of its fields
   * are required.
   */
  class AsConfirmationSessionStripe(
    val __typename: String,
    val redirectUrl: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeString(FIELDS[1], redirectUrl)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AsConfirmationSessionStripe) return false
      if (__typename != other.__typename) return false
      if (redirectUrl != other.redirectUrl) return false
      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + redirectUrl.hashCode()
      return result
    }

    override fun toString(): String =
        "AsConfirmationSessionStripe(__typename=$__typename, redirectUrl=$redirectUrl)"

    companion object {
      val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("redirectUrl", "redirectUrl", null, false, null)
      )

      fun map(reader: ResponseReader): AsConfirmationSessionStripe {
        val __typename = reader.readString(FIELDS[0])!!
        // Like __typename, redirectUrl must be present; a null from the reader throws at the !!.
        val redirectUrl = reader.readString(FIELDS[1])!!

        return AsConfirmationSessionStripe(
          __typename = __typename,
          redirectUrl = redirectUrl
        )
      }
    }
  }

  /**
   * Error variant: a message string plus an error code held as the PaymentError type.
   */
  class AsPaymentIntentError(
    val __typename: String,
    val message: String,
    val errorCode: PaymentError
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
      writer.writeString(FIELDS[0], __typename)
      writer.writeString(FIELDS[1], message)
      // The code is written as its rawValue string, the reverse of map, which reads a string and
      // converts it.
      writer.writeString(FIELDS[2], errorCode.rawValue)
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is AsPaymentIntentError) return false
      if (__typename != other.__typename) return false
      if (message != other.message) return false
      if (errorCode != other.errorCode) return false
      return true
    }

    override fun hashCode(): Int {
      var result = __typename.hashCode()
      result = 31 * result + message.hashCode()
      result = 31 * result + errorCode.hashCode()
      return result
    }

    override fun toString(): String =
        "AsPaymentIntentError(__typename=$__typename, message=$message, errorCode=$errorCode)"

    companion object {
      /**
       * errorCode is declared with forEnum, but map reads it with readString and converts the text
       * itself.
       */
      val FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("message", "message", null, false, null),
        ResponseField.forEnum("errorCode", "errorCode", null, false, null)
      )

      /**
       * Reads the three fields in FIELDS order, and every one is required.
       */
      fun map(reader: ResponseReader): AsPaymentIntentError {
        val __typename = reader.readString(FIELDS[0])!!
        val message = reader.readString(FIELDS[1])!!
        // The raw string is required by the !! and is then turned into a PaymentError through
        // safeValueOf.
        val errorCode = reader.readString(FIELDS[2])!!.let{ PaymentError.safeValueOf(it)}

        return AsPaymentIntentError(
          __typename = __typename,
          message = message,
          errorCode = errorCode
        )
      }
    }
  }

  companion object {
    /**
     * Index 0 is the plain __typename. Indices 1 to 4 are fragment fields, each guarded by a type
     * condition naming one concrete type, in the same order that map reads the four variants and
     * marshaller writes them.
     */
    val FIELDS: Array<ResponseField> = arrayOf(
      ResponseField.forString("__typename", "__typename", null, false, null),
      ResponseField.forFragment("__typename", "__typename",
          listOf(ResponseField.Condition.typeCondition(arrayOf("ChargeCompleted")))),
      ResponseField.forFragment("__typename", "__typename",
          listOf(ResponseField.Condition.typeCondition(arrayOf("ChargeCompletedSubscription")))),
      ResponseField.forFragment("__typename", "__typename",
          listOf(ResponseField.Condition.typeCondition(arrayOf("ConfirmationSessionStripe")))),
      ResponseField.forFragment("__typename", "__typename",
          listOf(ResponseField.Condition.typeCondition(arrayOf("PaymentIntentError"))))
    )

    /**
     * GraphQL text for this fragment. trimMargin strips each line up to and including its leading
     * bar, so the query keeps its indentation. The text spreads subscriptionFields, whose result
     * is mapped by SubscriptionFields.map inside Subscription2.Fragments.
     */
    val FRAGMENT_DEFINITION: String =
        """fragment paymentIntentChargeFields on PaymentIntentCharge {
        |  __typename
        |  ... on ChargeCompleted {
        |    __typename
        |  }
        |  ... on ChargeCompletedSubscription {
        |    subscription {
        |      __typename
        |      ... subscriptionFields
        |    }
        |  }
        |  ... on ConfirmationSessionStripe {
        |    redirectUrl
        |  }
        |  ... on PaymentIntentError {
        |    message
        |    errorCode
        |  }
        |}""".trimMargin()

    /**
     * Turns one response object into this class by reading the typename and then each
     * type-conditioned variant in FIELDS order.
     */
    fun map(reader: ResponseReader): PaymentIntentChargeFields {
      // __typename is read unconditionally and is required; the !! throws if it is absent.
      val __typename = reader.readString(FIELDS[0])!!
      // The variant reads have no !!, so a variant whose type condition does not apply is stored
      // as null instead of failing.
      val asChargeCompleted = reader.readFragment<AsChargeCompleted>(FIELDS[1]) { reader2 ->
        AsChargeCompleted.map(reader2)
      }
      val asChargeCompletedSubscription =
          reader.readFragment<AsChargeCompletedSubscription>(FIELDS[2]) { reader2 ->
        AsChargeCompletedSubscription.map(reader2)
      }
      val asConfirmationSessionStripe =
          reader.readFragment<AsConfirmationSessionStripe>(FIELDS[3]) { reader2 ->
        AsConfirmationSessionStripe.map(reader2)
      }
      val asPaymentIntentError = reader.readFragment<AsPaymentIntentError>(FIELDS[4]) { reader2 ->
        AsPaymentIntentError.map(reader2)
      }

      // The result keeps every variant as read, so callers can check which as* property is
      // non-null to tell which type the response was.
      return PaymentIntentChargeFields(
        __typename = __typename,
        asChargeCompleted = asChargeCompleted,
        asChargeCompletedSubscription = asChargeCompletedSubscription,
        asConfirmationSessionStripe = asConfirmationSessionStripe,
        asPaymentIntentError = asPaymentIntentError
      )
    }
  }
}
