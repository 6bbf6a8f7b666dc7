/*
 * Defines one GraphQL mutation for the Apollo Android runtime: its request variables, its query
 * text and id, and the code that turns the response into typed objects and back. A request carries
 * partnerId and the optional milanAtmInput, which InputFieldsWriter and valueMap emit under the
 * variable names declared in QUERY_DOCUMENT. On a response, responseFieldMapper hands the reader
 * to MutationData.map, which reads the attachPartnerAccount object. That object's map reads
 * __typename and then the card or error fragment whose type condition matches it. Each nested
 * class has a companion FIELDS array that both map and marshaller index by position, so the array
 * order, the reads and the writes must change together.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.io.IOException
import no.talrebex.bysykkel.type.PartnerErrorCode
import no.talrebex.bysykkel.type.PartnerMilanAtmInput
import no.talrebex.bysykkel.type.PartnerProvider
import okio.ByteString

/**
 * partnerId is sent with every request, while milanAtmInput is an Apollo Input, so an absent value
 * leaves that variable out of the request rather than sending it.
 */
class AttachPartnerAccountMutation(
    val partnerId: PartnerProvider,
    val milanAtmInput: Input<PartnerMilanAtmInput>
) : GraphQLMutation<AttachPartnerAccountMutation.MutationData, AttachPartnerAccountMutation.MutationData, Operation.Variables> {

    /**
     * Holds the selections of the MilanATMCard inline fragment; every entry in its FIELDS is
     * declared non-optional, and map enforces this with !!.
     */
    class MilanAtmCard2(
        val __typename: String,
        val partnerId: PartnerProvider,
        val identificationNumber: Int,
        val serialNumber: String,
        val isValid: Boolean,
        val uUID: String
    ) {

        companion object {

            /**
             * The indices 0 to 5 used by map and marshaller refer to this order; the last entry
             * reads the response key UUID, which is stored in the property uUID.
             */
            val FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forEnum("partnerId", "partnerId", null, false, null),
                ResponseField.forInt("identificationNumber", "identificationNumber", null, false, null),
                ResponseField.forString("serialNumber", "serialNumber", null, false, null),
                ResponseField.forBoolean("isValid", "isValid", null, false, null),
                ResponseField.forString("UUID", "UUID", null, false, null)
            )

            /**
             * Reads the fields in FIELDS order, and any missing value makes !! throw a
             * NullPointerException; partnerId arrives as a raw string and is converted by
             * PartnerProvider.safeValueOf.
             */
            fun map(reader: ResponseReader): AttachPartnerAccountMutation.MilanAtmCard2 {
                var typename = reader.readString(FIELDS[0])!!
                var partnerId = PartnerProvider.safeValueOf(reader.readString(FIELDS[1])!!)
                var identificationNumber = reader.readInt(FIELDS[2])!!
                var serialNumber = reader.readString(FIELDS[3])!!
                var isValid = reader.readBoolean(FIELDS[4])!!
                var uUID = reader.readString(FIELDS[5])!!
                return MilanAtmCard2(typename, partnerId, identificationNumber, serialNumber, isValid, uUID)
            }

        }

        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(FIELDS[0], __typename)
                // The enum is written as its rawValue, the same string form that map reads, so
                // marshalling mirrors mapping.
                writer.writeString(FIELDS[1], partnerId.rawValue)
                writer.writeInt(FIELDS[2], identificationNumber)
                writer.writeString(FIELDS[3], serialNumber)
                writer.writeBoolean(FIELDS[4], isValid)
                writer.writeString(FIELDS[5], uUID)
            }
        }

        /**
         * Compares every property, including __typename; any property added here must also be
         * added to hashCode so that equal cards keep equal hashes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is MilanAtmCard2) {
                return false
            }
            val card = other
            if (__typename != card.__typename) return false
            if (partnerId != card.partnerId) return false
            if (identificationNumber != card.identificationNumber) return false
            if (serialNumber != card.serialNumber) return false
            if (isValid != card.isValid) {
                return false
            }
            if (uUID != card.uUID) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            // Computes ((((t*31+p)*31+i)*31+s)*31+v)*31+u in Int arithmetic, so overflow wraps
            // silently; isValid counts as 1 or 0. For example, if every hash is 0 and isValid is
            // true, the result is 1*31 = 31.
            result = ((((result * 31 + partnerId.hashCode()) * 31 + identificationNumber.hashCode()) * 31 + serialNumber.hashCode()) * 31 + (if (isValid) 1 else 0)) * 31 + uUID.hashCode()
            return result
        }

        override fun toString(): String {
            return "AsMilanATMCard(__typename=$__typename, partnerId=$partnerId, identificationNumber=$identificationNumber, serialNumber=$serialNumber, isValid=$isValid, uUID=$uUID)"
        }

    }

    /**
     * Holds the selections of the AttachPartnerAccountError inline fragment: the type name, a
     * message and an error code, none of them optional.
     */
    class AttachPartnerAccountError(
        val __typename: String,
        val message: String,
        val errorCode: PartnerErrorCode
    ) {

        companion object {

            val FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("message", "message", null, false, null),
                ResponseField.forEnum("errorCode", "errorCode", null, false, null)
            )

            /**
             * Reads in FIELDS order; a missing field makes !! throw, and the error code's raw
             * string is converted by PartnerErrorCode.fromRawValue.
             */
            fun map(reader: ResponseReader): AttachPartnerAccountMutation.AttachPartnerAccountError {
                var typename = reader.readString(FIELDS[0])!!
                var message = reader.readString(FIELDS[1])!!
                var errorCode = PartnerErrorCode.fromRawValue(reader.readString(FIELDS[2])!!)
                return AttachPartnerAccountError(typename, message, errorCode)
            }

        }

        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(FIELDS[0], __typename)
                writer.writeString(FIELDS[1], message)
                // The error code is written back as rawValue, matching the string form that map
                // reads.
                writer.writeString(FIELDS[2], errorCode.rawValue)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is AttachPartnerAccountError) {
                return false
            }
            val error = other
            if (__typename != error.__typename) return false
            if (message != error.message) return false
            if (errorCode != error.errorCode) return false
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            // For example, with hashes 1, 2 and 3 for the type name, the message and the error
            // code, the result is (1*31+2)*31+3 = 1026.
            result = (result * 31 + message.hashCode()) * 31 + errorCode.hashCode()
            return result
        }

        override fun toString(): String {
            return "AsAttachPartnerAccountError(__typename=$__typename, message=$message, errorCode=$errorCode)"
        }

    }

    /**
     * Holds the mutation's result field. __typename is always set, and the two nullable members
     * hold whichever fragment matched it.
     */
    class AttachPartnerAccount(
        val __typename: String,
        val asMilanATMCard: MilanAtmCard2?,
        val asAttachPartnerAccountError: AttachPartnerAccountError?
    ) {

        companion object {

            // The fragments are chosen by the response's __typename
            val FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("MilanATMCard")))),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("AttachPartnerAccountError"))))
            )

            /**
             * __typename is read first, then each fragment. With two distinct type conditions, a
             * MilanATMCard response fills only asMilanATMCard, and an AttachPartnerAccountError
             * response fills only asAttachPartnerAccountError.
             */
            fun map(reader: ResponseReader): AttachPartnerAccountMutation.AttachPartnerAccount {
                var typename = reader.readString(FIELDS[0])!!
                var milanAtmCard = reader.readFragment(FIELDS[1], AttachPartnerAccountMilanAtmCardMapper)
                var error = reader.readFragment(FIELDS[2], AttachPartnerAccountErrorMapper)
                return AttachPartnerAccount(typename, milanAtmCard, error)
            }

            /**
             * Adapts MilanAtmCard2.map to the Function1 form that readFragment takes.
             */
            object AttachPartnerAccountMilanAtmCardMapper : Function1<ResponseReader, AttachPartnerAccountMutation.MilanAtmCard2> {

                override fun invoke(reader: ResponseReader): AttachPartnerAccountMutation.MilanAtmCard2 {
                    return MilanAtmCard2.map(reader)
                }

            }

            /**
             * Adapts AttachPartnerAccountError.map to the Function1 form that readFragment takes.
             */
            object AttachPartnerAccountErrorMapper : Function1<ResponseReader, AttachPartnerAccountMutation.AttachPartnerAccountError> {

                override fun invoke(reader: ResponseReader): AttachPartnerAccountMutation.AttachPartnerAccountError {
                    return AttachPartnerAccountError.map(reader)
                }

            }

        }

        /**
         * Writes __typename and then both fragment slots in FIELDS order, passing null for a
         * fragment that is absent, so the output has the same shape that map reads.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeString(FIELDS[0], __typename)
                writer.writeFragment(
                    if (asMilanATMCard != null) {
                        asMilanATMCard.marshaller()
                    } else {
                        null
                    }
                )
                writer.writeFragment(
                    if (asAttachPartnerAccountError != null) {
                        asAttachPartnerAccountError.marshaller()
                    } else {
                        null
                    }
                )
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is AttachPartnerAccount) {
                return false
            }
            val account = other
            if (__typename != account.__typename) return false
            if (asMilanATMCard != account.asMilanATMCard) return false
            if (asAttachPartnerAccountError != account.asAttachPartnerAccountError) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = __typename.hashCode()
            // An absent fragment contributes 0. For example, with a type-name hash of 1, no card
            // and an error hash of 2, the result is (1*31+0)*31+2 = 963.
            result = result * 31 + (if (asMilanATMCard != null) asMilanATMCard.hashCode() else 0)
            result = result * 31 + (if (asAttachPartnerAccountError != null) asAttachPartnerAccountError.hashCode() else 0)
            return result
        }

        override fun toString(): String {
            return "AttachPartnerAccount(__typename=$__typename, asMilanATMCard=$asMilanATMCard, asAttachPartnerAccountError=$asAttachPartnerAccountError)"
        }

    }

    /**
     * Holds the root response data, which has the single attachPartnerAccount field.
     */
    class MutationData(
        val attachPartnerAccount: AttachPartnerAccountMutation.AttachPartnerAccount
    ) : Operation.Data {

        companion object {

            /**
             * Each argument refers to a variable by name. The schema argument milanATMInput takes
             * the variable milanAtmInput, which must match the key that InputFieldsWriter and
             * valueMap write.
             */
            val FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forObject(
                    "attachPartnerAccount",
                    "attachPartnerAccount",
                    mapOf(
                        "partnerId" to mapOf("kind" to "Variable", "variableName" to "partnerId"),
                        "milanATMInput" to mapOf("kind" to "Variable", "variableName" to "milanAtmInput")
                    ),
                    false,
                    null
                )
            )

            fun map(reader: ResponseReader): AttachPartnerAccountMutation.MutationData {
                // A null attachPartnerAccount makes !! throw, so a response without this object
                // fails to map instead of producing empty data.
                var attachPartnerAccount = reader.readObject(FIELDS[0], AttachPartnerAccountMapper)!!
                return MutationData(attachPartnerAccount)
            }

            object AttachPartnerAccountMapper : Function1<ResponseReader, AttachPartnerAccountMutation.AttachPartnerAccount> {

                override fun invoke(reader: ResponseReader): AttachPartnerAccountMutation.AttachPartnerAccount {
                    return AttachPartnerAccount.map(reader)
                }

            }

        }

        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller.invoke { writer ->
                writer.writeObject(FIELDS[0], attachPartnerAccount.marshaller())
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is MutationData) {
                return false
            }
            val data = other
            if (attachPartnerAccount != data.attachPartnerAccount) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            // Delegates to the single child, so equal data objects hash alike.
            return attachPartnerAccount.hashCode()
        }

        override fun toString(): String {
            return "Data(attachPartnerAccount=$attachPartnerAccount)"
        }

    }

    override fun name(): OperationName {
        return AttachPartnerAccountMutation.Companion.OPERATION_NAME
    }

    /**
     * Delegates to Apollo's composer, passing the autoPersist and withQueryDocument flags through
     * unchanged, so the request body is built from this operation.
     */
    override fun composeRequestBody(autoPersist: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersist, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * Every response is parsed through MutationData.map, which starts the chain down to the
     * fragment mappers.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<AttachPartnerAccountMutation.MutationData> {
        return ResponseFieldMapper.invoke {
            AttachPartnerAccountMutation.MutationData.Companion.map(it)
        }
    }

    override fun queryDocument(): String {
        return AttachPartnerAccountMutation.Companion.QUERY_DOCUMENT
    }

    override fun variables(): Operation.Variables {
        // Returns the Variables object that is created when this mutation is constructed.
        return variables
    }

    /**
     * Serializes this mutation's variables into the request.
     */
    class InputFieldsWriter(
        private val mutation: AttachPartnerAccountMutation
    ) : InputFieldMarshaller {

        @Throws(IOException::class)
        override fun marshal(writer: InputFieldWriter) {
            writer.writeString("partnerId", mutation.partnerId.rawValue)
            // An undefined Input writes nothing, while a defined one passes its value on, and
            // value?.marshaller() keeps a null value as null.
            if (mutation.milanAtmInput.defined) {
                writer.writeObject("milanAtmInput", mutation.milanAtmInput.value?.marshaller())
            }
        }

    }

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {

        override fun marshaller(): InputFieldMarshaller {
            return AttachPartnerAccountMutation.InputFieldsWriter(this@AttachPartnerAccountMutation)
        }

        override fun valueMap(): Map<String, Any?> {
            // LinkedHashMap keeps partnerId first. Unlike the marshaller, this map holds the enum
            // object itself rather than its rawValue.
            val map = LinkedHashMap<String, Any?>()
            map["partnerId"] = partnerId
            if (milanAtmInput.defined) {
                map["milanAtmInput"] = milanAtmInput.value
            }
            return map
        }

    }

    override fun operationId(): String {
        return Companion.OPERATION_ID
    }

    /**
     * Only the two variables define equality, so two mutations built with the same arguments are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is AttachPartnerAccountMutation) {
            if (partnerId != other.partnerId) return false
            if (milanAtmInput != other.milanAtmInput) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // For example, if partnerId hashes to 2 and milanAtmInput to 5, the result is 2*31+5 = 67.
        return partnerId.hashCode() * 31 + milanAtmInput.hashCode()
    }

    /**
     * The data type and the wrapped type are the same here, so the data, including null, is
     * returned as it is.
     */
    override fun wrapData(data: MutationData?): MutationData? {
        return data
    }

    override fun toString(): String {
        return "AttachPartnerAccountMutation(partnerId=$partnerId, milanAtmInput=$milanAtmInput)"
    }

    companion object {

        /**
         * The returned name matches the operation name written in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {

            override fun name(): String {
                return "AttachPartnerAccount"
            }

        }

        /**
         * This same constant is returned by operationId() for every instance.
         */
        val OPERATION_ID: String = "16e4cb3b74ec3bc5a3aae2e41f662f8e4945149f57ed789bf611546ef1563a7d"

        /**
         * The document is minified once, when the companion is initialized. Its selections must
         * match the FIELDS arrays above, and its variable names must match the keys that
         * InputFieldsWriter and valueMap write.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation AttachPartnerAccount(\$partnerId: PartnerId!, \$milanAtmInput: PartnerMilanATMInput) {\n" +
                "  attachPartnerAccount(partnerId: \$partnerId, milanATMInput: \$milanAtmInput) {\n" +
                "    __typename\n" +
                "    ... on MilanATMCard {\n" +
                "      partnerId\n" +
                "      identificationNumber\n" +
                "      serialNumber\n" +
                "      isValid\n" +
                "      UUID\n" +
                "    }\n" +
                "    ... on AttachPartnerAccountError {\n" +
                "      message\n" +
                "      errorCode\n" +
                "    }\n" +
                "  }\n" +
                "}"
        )

    }

}
