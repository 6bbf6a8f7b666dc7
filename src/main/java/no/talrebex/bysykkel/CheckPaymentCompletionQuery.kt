/*
 * Builds the CheckPaymentCompletion GraphQL query for the Apollo client and decodes its response
 * into nested data classes. The constructor's token and type become the query variables. Requests
 * are built from variables(), queryDocument() and composeRequestBody(). Responses enter through
 * responseFieldMapper(), which calls Data.fromResponse, which reads checkPaymentCompletion through
 * CheckPaymentCompletion.fromResponse. That object reads __typename and offers four fragment
 * readers, one per result type in the query document; each reads its own fields by index into a
 * private RESPONSE_FIELDS array, and each marshaller writes the same fields back in the same
 * order.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import okio.ByteString
import java.io.IOException
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.OrderType2
import no.talrebex.bysykkel.type.PaymentFailureReason2
import com.apollographql.apollo.api.internal.InputFieldMarshaller as f_2
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller as n
import com.apollographql.apollo.api.internal.ResponseReader as o

/**
 * Equality, hashCode and toString of this data class cover only token and type. Two queries with
 * the same token and type compare equal even though each holds its own variables object.
 */
data class CheckPaymentCompletionQuery(val token: String, val type: OrderType2) : GraphQLQuery<CheckPaymentCompletionQuery.Data, CheckPaymentCompletionQuery.Data, Operation.Variables> {
    /**
     * Returned unchanged as the operation identifier. If the query document below changes, this
     * value no longer corresponds to it.
     */
    override fun operationId(): String = "bab6bb25c44be043793569ae7b4d21b3b0a86c3275fe0b8d1a9772176f52eeaa"
    override fun queryDocument(): String = QUERY_DOCUMENT
    override fun variables(): Operation.Variables = variables
    /**
     * Data is both the operation's data type and its wrapped result type, so wrapping returns the
     * input as is, null included.
     */
    override fun wrapData(data: Data?): Data? = data
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
        // Parsing throws if checkPaymentCompletion or any non-null field inside it is absent,
        // because fromResponse unwraps every required value with !!.
        override fun map(responseReader: ResponseReader): Data = Data.fromResponse(responseReader)
    }
    /**
     * Transient keeps this anonymous object out of JVM serialization. It captures this instance's
     * token and type and is built once at construction.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun marshaller(): InputFieldMarshaller {
            return object : f_2 {
                @Throws(IOException::class)
                override fun marshal(writer: InputFieldWriter) {
                    // The enum is sent as its rawValue string, which must match a value the
                    // server's PaymentDocumentType accepts.
                    writer.writeString("token", token)
                    writer.writeString("type", type.rawValue)
                }
            }
        }

        // Unlike marshal, which writes type.rawValue, this map holds the OrderType2 enum object
        // itself under "type".
        override fun valueMap(): Map<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["token"] = token
            result["type"] = type
            return result
        }
    }
    override fun name(): OperationName = OPERATION
    /**
     * Passes this operation to the Apollo composer together with the caller's flags, so the body
     * can include or omit the query document.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(this,
            autoPersistQueries,
            withQueryDocument,
            scalarTypeAdapters)

    data class Data(val checkPaymentCompletion: CheckPaymentCompletion) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = object : ResponseFieldMarshaller {
            override fun marshal(writer: ResponseWriter) {
                // Nests the child's marshaller under the checkPaymentCompletion field, so
                // serialisation mirrors the structure that fromResponse reads.
                writer.writeObject(RESPONSE_FIELDS[0], checkPaymentCompletion.marshaller())
            }
        }

        companion object {
            /**
             * Both arguments are declared as references to the operation variables token and type
             * rather than literal values. The field is non-optional, which matches the !! in
             * fromResponse.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("checkPaymentCompletion", "checkPaymentCompletion", mapOf<String, Any>(
                "token" to mapOf<String, Any>("kind" to "Variable", "variableName" to "token"),
                "type" to mapOf<String, Any>("kind" to "Variable", "variableName" to "type")), false,  null))
            fun fromResponse(reader: o): Data {
                // A null or missing checkPaymentCompletion object makes !! throw a
                // NullPointerException instead of producing a Data.
                return Data(
                    reader.readObject(RESPONSE_FIELDS[0]) { reader ->
                        CheckPaymentCompletion.fromResponse(reader)
                    }!!
                )
            }
        }
    }

    /**
     * Holds the result's __typename plus one nullable property per possible result type. For
     * example, a response with __typename AsyncProcessCompletionPending and checkAfterMilliseconds
     * 2000 yields (AsyncProcessCompletionPending, null, AsAsyncProcessCompletionPending(...,
     * 2000), null, null).
     */
    data class CheckPaymentCompletion(
            val __typename: String,
            val asAsyncProcessCompleted: AsAsyncProcessCompleted?,
            val asAsyncProcessCompletionPending: AsAsyncProcessCompletionPending?,
            val asAsyncProcessFailed: AsAsyncProcessFailed?,
            val asAsyncProcessCompletionPostponed: AsAsyncProcessCompletionPostponed?
    ) {
        fun marshaller(): n {
            return object : n {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    // Absent fragments pass null through the safe call; the writer receives one
                    // entry for each of the four result types.
                    writer.writeFragment(asAsyncProcessCompleted?.marshaller())
                    writer.writeFragment(asAsyncProcessCompletionPending?.marshaller())
                    writer.writeFragment(asAsyncProcessFailed?.marshaller())
                    writer.writeFragment(asAsyncProcessCompletionPostponed?.marshaller())
                }
            }
        }

        companion object {
            /**
             * Index 0 reads the plain __typename string. Indices 1 to 4 are fragment fields whose
             * type conditions each name one result type, in the same order as the constructor
             * parameters, so reordering this array would misassign fragments.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("AsyncProcessCompleted")))), ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("AsyncProcessCompletionPending")))), ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("AsyncProcessFailed")))), ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("AsyncProcessCompletionPostponed")))))

            fun fromResponse(reader: o): CheckPaymentCompletion {
                // The reader matches each fragment's type condition against the received
                // __typename and fills only the property whose condition names it; the others stay
                // null.
                return CheckPaymentCompletion(reader.readString(RESPONSE_FIELDS[0])!!, reader.readFragment(RESPONSE_FIELDS[1]) { reader -> AsAsyncProcessCompleted.fromResponse(reader) }, reader.readFragment(RESPONSE_FIELDS[2]) { reader -> AsAsyncProcessCompletionPending.fromResponse(reader) }, reader.readFragment(RESPONSE_FIELDS[3]) { reader -> AsAsyncProcessFailed.fromResponse(reader) }, reader.readFragment(RESPONSE_FIELDS[4]) { reader -> AsAsyncProcessCompletionPostponed.fromResponse(reader) })
            }
        }
    }

    data class AsAsyncProcessCompleted(
            val __typename: String,
            val completedAt: Date
    ) {
        fun marshaller(): n {
            return object : n {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    // The Date is handed to the adapter registered for ISODATETIME, so the client
                    // must register that adapter in its ScalarTypeAdapters.
                    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, completedAt)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forCustomType("completedAt", "completedAt", null, false, CustomScalarType.ISODATETIME, null))

            fun fromResponse(reader: o): AsAsyncProcessCompleted {
                // completedAt is non-optional. A null value, or a value the ISODATETIME adapter
                // cannot convert, makes this constructor call fail.
                return AsAsyncProcessCompleted(reader.readString(RESPONSE_FIELDS[0])!!, reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!)
            }
        }
    }

    data class AsAsyncProcessCompletionPending(
            val __typename: String,
            val checkAfterMilliseconds: Int
    ) {
        fun marshaller(): n {
            return object : n {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    // The Int is written through the POSITIVEINT custom adapter rather than as a
                    // plain integer field.
                    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, checkAfterMilliseconds)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forCustomType("checkAfterMilliseconds", "checkAfterMilliseconds", null, false, CustomScalarType.POSITIVEINT, null))

            fun fromResponse(reader: o): AsAsyncProcessCompletionPending {
                // The value is read as an Int through the POSITIVEINT adapter, so a zero or
                // negative value is accepted only if that adapter allows it.
                return AsAsyncProcessCompletionPending(reader.readString(RESPONSE_FIELDS[0])!!, reader.readCustomType<Int>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!)
            }
        }
    }

    data class AsAsyncProcessFailed(
            val __typename: String,
            val paymentFailureReason: PaymentFailureReason2
    ) {
        fun marshaller(): n {
            return object : n {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    // The enum goes back out as its rawValue string, which is the form
                    // fromResponse parses with safeValueOf.
                    writer.writeString(RESPONSE_FIELDS[1], paymentFailureReason.rawValue)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forEnum("paymentFailureReason", "paymentFailureReason", null, false, null))

            fun fromResponse(reader: o): AsAsyncProcessFailed {
                // The enum field arrives as a string. The string is unwrapped with !! and then
                // mapped through PaymentFailureReason2.safeValueOf.
                return AsAsyncProcessFailed(reader.readString(RESPONSE_FIELDS[0])!!, reader.readString(RESPONSE_FIELDS[1])!!.let { PaymentFailureReason2.safeValueOf(it) })
            }
        }
    }

    /**
     * The integer fields use different scalars: attempt is POSITIVEINT, while scheduledIn and
     * attemptsAmount are NONNEGATIVEINT. So attempt 1 with attemptsAmount 0 is representable at
     * the type level.
     */
    data class AsAsyncProcessCompletionPostponed(
            val __typename: String,
            val scheduledAt: Date,
            val scheduledIn: Int,
            val attempt: Int,
            val attemptsAmount: Int,
            val paymentFailureReason: PaymentFailureReason2
    ) {
        fun marshaller(): n {
            return object : n {
                override fun marshal(writer: ResponseWriter) {
                    writer.writeString(RESPONSE_FIELDS[0], __typename)
                    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, scheduledAt)
                    writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, scheduledIn)
                    writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, attempt)
                    writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, attemptsAmount)
                    // The write order (typename, scheduledAt, scheduledIn, attempt,
                    // attemptsAmount, reason) follows RESPONSE_FIELDS indices 0 to 5.
                    writer.writeString(RESPONSE_FIELDS[5], paymentFailureReason.rawValue)
                }
            }
        }

        companion object {
            /**
             * Each index here is referenced positionally by both marshal and fromResponse.
             * Inserting or moving a field requires updating both methods together.
             */
            private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forCustomType("scheduledAt", "scheduledAt", null, false, CustomScalarType.ISODATETIME, null), ResponseField.forCustomType("scheduledIn", "scheduledIn", null, false, CustomScalarType.NONNEGATIVEINT, null), ResponseField.forCustomType("attempt", "attempt", null, false, CustomScalarType.POSITIVEINT, null), ResponseField.forCustomType("attemptsAmount", "attemptsAmount", null, false, CustomScalarType.NONNEGATIVEINT, null), ResponseField.forEnum("paymentFailureReason", "paymentFailureReason", null, false, null))

            fun fromResponse(reader: o): AsAsyncProcessCompletionPostponed {
                // Every field is required: each custom read is unwrapped with !!, so one null
                // field causes this whole fragment to fail rather than leaving it null.
                return AsAsyncProcessCompletionPostponed(reader.readString(RESPONSE_FIELDS[0])!!, reader.readCustomType<Date>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!, reader.readCustomType<Int>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!, reader.readCustomType<Int>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)!!, reader.readCustomType<Int>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)!!, reader.readString(RESPONSE_FIELDS[5])!!.let { PaymentFailureReason2.safeValueOf(it) })
            }
        }
    }

    companion object {
        private val OPERATION: OperationName = object : OperationName {
            override fun name(): String {
                // Must equal the operation name declared in QUERY_DOCUMENT, since both identify
                // the same operation.
                return "CheckPaymentCompletion"
            }
        }

        // Minified GraphQL document sent with the request
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query CheckPaymentCompletion(\$token: String!, \$type: PaymentDocumentType!) {\n" +
                "  checkPaymentCompletion(token: \$token, type: \$type) {\n" +
                "    __typename\n" +
                "    ... on AsyncProcessCompleted {\n" +
                "      completedAt\n" +
                "    }\n" +
                "    ... on AsyncProcessCompletionPending {\n" +
                "      checkAfterMilliseconds\n" +
                "    }\n" +
                "    ... on AsyncProcessFailed {\n" +
                "      paymentFailureReason\n" +
                "    }\n" +
                "    ... on AsyncProcessCompletionPostponed {\n" +
                "      scheduledAt\n" +
                "      scheduledIn\n" +
                "      attempt\n" +
                "      attemptsAmount\n" +
                "      paymentFailureReason\n" +
                "    }\n" +
                "  }\n" +
                "}")
    }
}
