package no.talrebex.bysykkel

import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import e.a.a.h.v.n
import e.a.a.h.v.o
import e.a.a.h.v.p
import j.i_2
import java.io.IOException
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.OrderType2
import no.talrebex.bysykkel.type.PaymentFailureReason2

data class CheckPaymentCompletionQuery(val token: String, val type: OrderType2) : e.a.a.h.p<CheckPaymentCompletionQuery.Data, CheckPaymentCompletionQuery.Data, e.a.a.h.n.c_2> {
    override fun c(): String = "bab6bb25c44be043793569ae7b4d21b3b0a86c3275fe0b8d1a9772176f52eeaa"
    override fun e(): String = QUERY_DOCUMENT
    override fun g(): e.a.a.h.n.c_2 = variables
    override fun f(data: Data?): Data? = data
    override fun d(): m<Data> = object : m<Data> {
        override fun a(responseReader: o): Data = Data.fromResponse(responseReader)
    }
    @Transient
    private val variables: e.a.a.h.n.c_2 = object : e.a.a.h.n.c_2() {
        override fun b(): f_2 {
            return object : f_2 {
                @Throws(IOException::class)
                override fun a(writer: g_2) {
                    // The names "token" and "type" must match $token and $type in QUERY_DOCUMENT,
                    // or the server receives unbound variables.
                    writer.f("token", token)
                    writer.f("type", type.rawValue)
                }
            }
        }

        override fun c(): Map<String, Any> {
            val result = mutableMapOf<String, Any>()
            result["token"] = token
            // This map holds the OrderType2 value itself, while the writer above sends
            // type.rawValue. Code using this map sees the enum, not the wire string.
            result["type"] = type
            return result
        }
    }
    override fun a(): e.a.a.h.o = OPERATION
    /**
     * Request body creation is delegated with these three flags unchanged. Whether the document
     * text or only the identifier is sent is decided by the caller's arguments.
     */
    override fun b(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 = h_2.a(this,
            autoPersistQueries,
            withQueryDocument,
            scalarTypeAdapters)

    data class Data(val checkPaymentCompletion: CheckPaymentCompletion) : e.a.a.h.n.b_2 {
        override fun a(): n = object : n {
            override fun a(writer: p) {
                writer.c(RESPONSE_FIELDS[0], checkPaymentCompletion.marshaller())
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(r.h("checkPaymentCompletion", "checkPaymentCompletion", mapOf<String, Any>(
                "token" to mapOf<String, Any>("kind" to "Variable", "variableName" to "token"),
                "type" to mapOf<String, Any>("kind" to "Variable", "variableName" to "type")), false,  null))
            /**
             * checkPaymentCompletion is declared non-null, so a missing object fails here with a
             * NullPointerException rather than producing a Data with a null field.
             */
            fun fromResponse(reader: o): Data {
                return Data(
                    reader.d(RESPONSE_FIELDS[0]) { reader ->
                        CheckPaymentCompletion.fromResponse(reader)
                    }!!
                )
            }
        }
    }

    data class CheckPaymentCompletion(
            val __typename: String,
            val asAsyncProcessCompleted: AsAsyncProcessCompleted?,
            val asAsyncProcessCompletionPending: AsAsyncProcessCompletionPending?,
            val asAsyncProcessFailed: AsAsyncProcessFailed?,
            val asAsyncProcessCompletionPostponed: AsAsyncProcessCompletionPostponed?
    ) {
        fun marshaller(): n {
            return object : n {
                override fun a(writer: p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    // A null marshaller is passed for every variant that was not read, so only the
                    // populated variants contribute fields when writing back.
                    writer.g(asAsyncProcessCompleted?.marshaller())
                    writer.g(asAsyncProcessCompletionPending?.marshaller())
                    writer.g(asAsyncProcessFailed?.marshaller())
                    writer.g(asAsyncProcessCompletionPostponed?.marshaller())
                }
            }
        }

        companion object {
            /**
             * The order here is the index contract. fromResponse reads entries 1 to 4 into the
             * four variant slots, so reordering this array swaps which variant each slot receives.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(r.i("__typename", "__typename", null, false, null), r.e("__typename", "__typename", listOf(r.c_2.a.a(arrayOf("AsyncProcessCompleted")))), r.e("__typename", "__typename", listOf(r.c_2.a.a(arrayOf("AsyncProcessCompletionPending")))), r.e("__typename", "__typename", listOf(r.c_2.a.a(arrayOf("AsyncProcessFailed")))), r.e("__typename", "__typename", listOf(r.c_2.a.a(arrayOf("AsyncProcessCompletionPostponed")))))

            fun fromResponse(reader: o): CheckPaymentCompletion {
                // Only __typename is required. Each variant is read through its own type-name
                // condition, so variants whose name differs from the returned __typename stay
                // null.
                return CheckPaymentCompletion(reader.f(RESPONSE_FIELDS[0])!!, reader.b(RESPONSE_FIELDS[1]) { reader -> AsAsyncProcessCompleted.fromResponse(reader) }, reader.b(RESPONSE_FIELDS[2]) { reader -> AsAsyncProcessCompletionPending.fromResponse(reader) }, reader.b(RESPONSE_FIELDS[3]) { reader -> AsAsyncProcessFailed.fromResponse(reader) }, reader.b(RESPONSE_FIELDS[4]) { reader -> AsAsyncProcessCompletionPostponed.fromResponse(reader) })
            }
        }
    }

    data class AsAsyncProcessCompleted(
            val __typename: String,
            val completedAt: Date
    ) {
        fun marshaller(): n {
            return object : n {
                override fun a(writer: p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    // The cast to r.d_2 relies on entry 1 being built with r.b and a custom scalar
                    // type. Changing that builder makes this cast fail at runtime.
                    writer.b(RESPONSE_FIELDS[1] as r.d_2, completedAt)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(r.i("__typename", "__typename", null, false, null), r.b("completedAt", "completedAt", null, false, CustomScalarType.ISODATETIME, null))

            fun fromResponse(reader: o): AsAsyncProcessCompleted {
                // completedAt goes through the ISODATETIME custom scalar adapter. The !! turns a
                // null result into an exception, so a Completed variant never has a null date.
                return AsAsyncProcessCompleted(reader.f(RESPONSE_FIELDS[0])!!, reader.c<Date>(RESPONSE_FIELDS[1] as r.d_2)!!)
            }
        }
    }

    data class AsAsyncProcessCompletionPending(
            val __typename: String,
            val checkAfterMilliseconds: Int
    ) {
        fun marshaller(): n {
            return object : n {
                override fun a(writer: p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    writer.b(RESPONSE_FIELDS[1] as r.d_2, checkAfterMilliseconds)
                }
            }
        }

        companion object {
            /**
             * The POSITIVEINT scalar means the schema promises at least 1 ms. The value is still
             * decoded by the adapter, so this class does not enforce the range itself.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(r.i("__typename", "__typename", null, false, null), r.b("checkAfterMilliseconds", "checkAfterMilliseconds", null, false, CustomScalarType.POSITIVEINT, null))

            fun fromResponse(reader: o): AsAsyncProcessCompletionPending {
                // The decoded Int is used as is. A caller polling again waits this many
                // milliseconds, for example 1500 for 1.5 s.
                return AsAsyncProcessCompletionPending(reader.f(RESPONSE_FIELDS[0])!!, reader.c<Int>(RESPONSE_FIELDS[1] as r.d_2)!!)
            }
        }
    }

    data class AsAsyncProcessFailed(
            val __typename: String,
            val paymentFailureReason: PaymentFailureReason2
    ) {
        fun marshaller(): n {
            return object : n {
                override fun a(writer: p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    writer.f(RESPONSE_FIELDS[1], paymentFailureReason.rawValue)
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS: Array<r> = arrayOf(r.i("__typename", "__typename", null, false, null), r.d("paymentFailureReason", "paymentFailureReason", null, false, null))

            fun fromResponse(reader: o): AsAsyncProcessFailed {
                // The reason is read as a plain string and mapped with safeValueOf, so the enum
                // conversion happens here and not in the reader.
                return AsAsyncProcessFailed(reader.f(RESPONSE_FIELDS[0])!!, reader.f(RESPONSE_FIELDS[1])!!.let { PaymentFailureReason2.safeValueOf(it) })
            }
        }
    }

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
                override fun a(writer: p) {
                    writer.f(RESPONSE_FIELDS[0], __typename)
                    writer.b(RESPONSE_FIELDS[1] as r.d_2, scheduledAt)
                    writer.b(RESPONSE_FIELDS[2] as r.d_2, scheduledIn)
                    writer.b(RESPONSE_FIELDS[3] as r.d_2, attempt)
                    writer.b(RESPONSE_FIELDS[4] as r.d_2, attemptsAmount)
                    // The enum is written back as rawValue, the same string form fromResponse
                    // parsed, so a read-then-write round trip keeps the server's spelling.
                    writer.f(RESPONSE_FIELDS[5], paymentFailureReason.rawValue)
                }
            }
        }

        companion object {
            /**
             * scheduledIn and attemptsAmount are NONNEGATIVEINT, so 0 is allowed. attempt is
             * POSITIVEINT and starts at 1, so attempt 2 of attemptsAmount 3 reads as the second of
             * three.
             */
            private val RESPONSE_FIELDS: Array<r> = arrayOf(r.i("__typename", "__typename", null, false, null), r.b("scheduledAt", "scheduledAt", null, false, CustomScalarType.ISODATETIME, null), r.b("scheduledIn", "scheduledIn", null, false, CustomScalarType.NONNEGATIVEINT, null), r.b("attempt", "attempt", null, false, CustomScalarType.POSITIVEINT, null), r.b("attemptsAmount", "attemptsAmount", null, false, CustomScalarType.NONNEGATIVEINT, null), r.d("paymentFailureReason", "paymentFailureReason", null, false, null))

            fun fromResponse(reader: o): AsAsyncProcessCompletionPostponed {
                // Fields are read positionally from RESPONSE_FIELDS. Entries 2 to 4 are all Int,
                // so swapping two of them in the array would silently exchange values.
                return AsAsyncProcessCompletionPostponed(reader.f(RESPONSE_FIELDS[0])!!, reader.c<Date>(RESPONSE_FIELDS[1] as r.d_2)!!, reader.c<Int>(RESPONSE_FIELDS[2] as r.d_2)!!, reader.c<Int>(RESPONSE_FIELDS[3] as r.d_2)!!, reader.c<Int>(RESPONSE_FIELDS[4] as r.d_2)!!, reader.f(RESPONSE_FIELDS[5])!!.let { PaymentFailureReason2.safeValueOf(it) })
            }
        }
    }

    companion object {
        private val OPERATION: e.a.a.h.o = object : e.a.a.h.o {
            override fun a(): String {
                return "CheckPaymentCompletion"
            }
        }

        // Minified GraphQL document sent with the request
        private val QUERY_DOCUMENT: String = k_2.a("query CheckPaymentCompletion(\$token: String!, \$type: PaymentDocumentType!) {\n" +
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
