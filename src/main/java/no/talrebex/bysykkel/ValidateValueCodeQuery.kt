/*
 * Describes a GraphQL query that asks the server to validate a value code for a system and returns
 * the matching product. The query object supplies its document text, operation name and
 * identifier, and exposes its two constructor properties as variables, written as an ID and a
 * string. Responses are parsed top-down: Data reads the nullable validateValueCode object, which
 * reads its __typename and then hands the same reader to Fragments to map the product fields
 * through ProductFields.map. Each marshaller walks the same nesting in reverse to write the data
 * back out.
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
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import okio.ByteString
import no.talrebex.bysykkel.fragments.ProductFields
import no.talrebex.bysykkel.type.CustomScalarType
import java.util.LinkedHashMap

data class ValidateValueCodeQuery(val systemID: String, val valueCode: String) :
    GraphQLQuery<ValidateValueCodeQuery.Data, ValidateValueCodeQuery.Data, Operation.Variables> {
    override fun operationId(): String =
        "9b15a451285bb9577ddbfd0f6d6058a2248b2249acbc6105c0e5be6e5a27ba94"

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Data serves as both the raw and the wrapped type, so it is passed through unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables

    /**
     * Parsing starts at Data.invoke, which reads the root validateValueCode field.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke {
        Data.invoke(it)
    }

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Kept out of Java serialization; it reads systemID and valueCode from the enclosing instance
     * on each call, so it always reflects the constructor values.
     */
    @Transient
    private val variables = object : Operation.Variables() {
        // LinkedHashMap keeps insertion order, so systemID comes before valueCode.
        override fun valueMap(): Map<String, Any> = LinkedHashMap<String, Any>().apply {
            put("systemID", this@ValidateValueCodeQuery.systemID)
            put("valueCode", this@ValidateValueCodeQuery.valueCode)
        }

        override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
            override fun marshal(writer: InputFieldWriter) {
                // Written as the ID custom scalar to match $systemID: ID! in the document, while
                // valueCode goes out as a plain string.
                writer.writeCustom("systemID", CustomScalarType.ID, systemID)
                writer.writeString("valueCode", valueCode)
            }
        }
    }

    override fun composeRequestBody(
        withoutUnknownTypes: Boolean,
        withoutNulls: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString = OperationRequestBodyComposer.compose(
        this,
        withoutUnknownTypes,
        withoutNulls,
        scalarTypeAdapters
    )

    data class Data(
        val validateValueCode: ValidateValueCode?
    ) : Operation.Data {
        override fun marshaller() = ResponseFieldMarshaller {
            // Index 0 is the validateValueCode field, declared nullable, so a null object is
            // written with a null marshaller.
            it.writeObject(RESPONSE_FIELDS[0], validateValueCode?.marshaller())
        }

        data class ValidateValueCode(
            val `__typename`: String,
            val fragments: Fragments
        ) {
            data class Fragments(
                val productFields: ProductFields
            ) {
                fun marshaller() = ResponseFieldMarshaller {
                    it.writeFragment(productFields.marshaller())
                }

                companion object {
                    val RESPONSE_FIELDS = arrayOf(
                        ResponseField.forFragment("__typename", "__typename", null)
                    )

                    operator fun invoke(reader: ResponseReader): Fragments {
                        val productFields = reader.readFragment<ProductFields>(
                            RESPONSE_FIELDS[0]
                        ) {
                            // The !! throws if the reader yields no ProductFields, since Fragments
                            // requires one.
                            ProductFields.map(it)
                        }!!
                        return Fragments(
                            productFields
                        )
                    }
                }
            }

            fun marshaller() = ResponseFieldMarshaller {
                it.writeString(RESPONSE_FIELDS[0], `__typename`)
                // __typename is written before the fragment's fields, both into the same writer,
                // keeping the object flat as in the response.
                fragments.marshaller().marshal(it)
            }

            companion object {
                val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("__typename", "__typename", null, false, null)
                )

                operator fun invoke(reader: ResponseReader): ValidateValueCode {
                    // The field is declared non-optional, and !! throws if the response lacks it.
                    val `__typename` = reader.readString(RESPONSE_FIELDS[0])!!
                    // Fragments reads from the same reader, so the product fields come from this
                    // same response object.
                    val fragments = Fragments(reader)
                    return ValidateValueCode(
                        `__typename`,
                        fragments
                    )
                }
            }
        }

        companion object {
            /**
             * The argument is named systemId while the variable is systemID; the map binds each
             * argument to its variable by name, as in the document.
             */
            val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject(
                    "validateValueCode",
                    "validateValueCode",
                    mapOf<String, Any>(
                        "systemId" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "systemID"
                        ),
                        "valueCode" to mapOf<String, Any>(
                            "kind" to "Variable",
                            "variableName" to "valueCode"
                        )
                    ),
                    true,
                    null
                )
            )

            operator fun invoke(reader: ResponseReader): Data {
                // May be null, because the field is declared nullable and Data accepts null.
                val validateValueCode =
                    reader.readObject<ValidateValueCode>(RESPONSE_FIELDS[0]) {
                        ValidateValueCode(it)
                    }
                return Data(
                    validateValueCode
                )
            }
        }
    }

    companion object {
        /**
         * trimMargin removes the '|' margins first, then the library minifies the text into the
         * form returned by queryDocument.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
            """
            |query ValidateValueCode(${'$'}systemID: ID!, ${'$'}valueCode: String!) {
            |  validateValueCode(systemId: ${'$'}systemID, valueCode: ${'$'}valueCode) {
            |    __typename
            |    ...productFields
            |  }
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
            |fragment partnerFields on Partner {
            |  __typename
            |  id
            |  name
            |}
            """.trimMargin()
        )

        /**
         * Matches the operation name declared in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "ValidateValueCode"
        }
    }
}
