/*
 * Describes the GraphQL mutation that sends one token string to the server and reads back a
 * nullable Boolean result. The runtime uses variables() and composeRequestBody() to build the
 * request, and responseFieldMapper() to parse the reply into UpdateFCMTokenData, whose marshaller
 * writes that single field back through the same descriptor.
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
import kotlin.jvm.Transient

data class UpdateFCMTokenMutation(val token: String) :
        GraphQLMutation<UpdateFCMTokenMutation.UpdateFCMTokenData, UpdateFCMTokenMutation.UpdateFCMTokenData, Operation.Variables> {
    /**
     * Skipped by Java serialization and left out of the data class's equals and hashCode; its
     * methods read token from the enclosing instance each time.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any> = LinkedHashMap<String, Any>().apply {
            this["token"] = this@UpdateFCMTokenMutation.token
        }
        // Unlike an ID scalar, the token is written as a plain string, matching the String! type
        // that QUERY_DOCUMENT declares for $token.
        override fun marshaller(): InputFieldMarshaller =
                InputFieldMarshaller.invoke { writer ->
                    writer.writeString("token", this@UpdateFCMTokenMutation.token)
                }
    }

    override fun name(): OperationName = OPERATION_NAME

    override fun composeRequestBody(withNulls: Boolean, withFragments: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString =
            OperationRequestBodyComposer.compose(this, withNulls, withFragments, scalarTypeAdapters)

    override fun responseFieldMapper(): ResponseFieldMapper<UpdateFCMTokenData> =
            ResponseFieldMapper.invoke { UpdateFCMTokenData.invoke(it) }

    override fun variables(): Operation.Variables = variables

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun wrapData(data: UpdateFCMTokenData?): UpdateFCMTokenData? = data

    override fun operationId(): String = OPERATION_ID

    /**
     * updateFCMToken is nullable because the descriptor below marks it optional, so a null result
     * gives null here instead of failing.
     */
    data class UpdateFCMTokenData(
            val updateFCMToken: Boolean?
    ) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeBoolean(RESPONSE_FIELDS[0], updateFCMToken)
            }
        }

        override fun toString(): String = "Data(updateFCMToken=$updateFCMToken)"

        companion object {
            /**
             * true marks the field optional; the arguments map binds its token argument to the
             * $token operation variable.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forBoolean(
                            "updateFCMToken",
                            "updateFCMToken",
                            mapOf(
                                    "token" to
                                            mapOf("kind" to "Variable",
                                                    "variableName" to "token")),
                            true,
                            null))
            /**
             * There is no !! here, so the parsed object exists even when the server returns null
             * for the field.
             */
            fun invoke(reader: ResponseReader) = UpdateFCMTokenData(
                    reader.readBoolean(RESPONSE_FIELDS[0])
            )
        }
    }

    companion object {
        /**
         * Returned by operationId(); keep it in step with QUERY_DOCUMENT whenever the text
         * changes.
         */
        const val OPERATION_ID: String =
    "79f5eb3902cd5e4464bc337c7e0e1607469f73355a7bab3c55fddeae71348c6f"
        /**
         * There are no fragments and no selection set because the field returns a scalar, and \$
         * stops Kotlin from treating $token as a template.
         */
        private val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation UpdateFCMToken(\$token: String!) {\n" +
                "  updateFCMToken(token: \$token)\n" +
                "}"       )
        private val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "UpdateFCMToken"
        }
    }
}
