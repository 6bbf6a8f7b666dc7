/*
 * Maps one trip object of a GraphQL response to and from Kotlin values using the Apollo response
 * reader and marshaller APIs. Reading starts at TripFields.invoke(reader), which reads the trip's
 * scalar fields and hands each nested object to the invoke of its own nested class, down to the
 * dock groups, enum values and the shared fragments for vehicle, product, order and rental
 * details. Writing runs the other way: toMarshaller on each class emits its fields and calls
 * toMarshaller or marshaller on its children. Every class keeps its own RESPONSE_FIELDS array, and
 * its reader and writer must address the same entries by the same index.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.util.Date
import no.talrebex.bysykkel.type.CardType
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.InvoiceStatus2
import no.talrebex.bysykkel.type.RentalState

/**
 * Fields for a single trip
 */
data class TripFields(
    val __typename: String,
    val id: String,
    val startedAt: Date?,
    val startDock: StartDock?,
    val vehicle: Vehicle?,
    val subscription: Subscription?,
    val freePeriodMins: Int,
    val endedAt: Date?,
    val endDock: EndDock?,
    val paymentDocument: PaymentDocument?,
    val userVehicleState: RentalState?,
    val duration: Int?,
    /**
     * Rental details for the trip
     */
    val rentalDetails: RentalDetails
) {
    /**
     * Builds a marshaller that writes the fields in RESPONSE_FIELDS order, where each index picks
     * the descriptor whose name and type match the property written. Reordering the array without
     * updating these indices would write values under the wrong names.
     */
    fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // id and the two timestamps are custom scalars, so the cast to CustomTypeField is needed
        // for writeCustom; turning a Date back into its wire form depends on the adapter the
        // writer has for ISODATETIME.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, startedAt)
        // Nullable children are turned into marshallers only when present; when the property is
        // null, null is passed in place of the object marshaller.
        writer.writeObject(RESPONSE_FIELDS[3], startDock?.toMarshaller())
        writer.writeObject(RESPONSE_FIELDS[4], vehicle?.toMarshaller())
        writer.writeObject(RESPONSE_FIELDS[5], subscription?.toMarshaller())
        writer.writeInt(RESPONSE_FIELDS[6], freePeriodMins)
        writer.writeCustom(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField, endedAt)
        writer.writeObject(RESPONSE_FIELDS[8], endDock?.toMarshaller())
        writer.writeObject(RESPONSE_FIELDS[9], paymentDocument?.toMarshaller())
        // The enum is written as its rawValue string, the same text that invoke later turns back
        // into a RentalState.
        writer.writeString(RESPONSE_FIELDS[10], userVehicleState?.rawValue)
        writer.writeInt(RESPONSE_FIELDS[11], duration)
        // rentalDetails is non-null, so its marshaller is always built, unlike the nullable
        // objects above.
        writer.writeObject(RESPONSE_FIELDS[12], rentalDetails.toMarshaller())
    }

    /**
     * Holds the field descriptors and the reader entry point; both are shared by every TripFields
     * instance.
     */
    companion object {
        /**
         * Each entry gives response name, field name, arguments, whether null is allowed, and
         * conditions. The nullable flags mirror the Kotlin types: index 6, freePeriodMins, is not
         * nullable and is read with !!, while index 11, duration, is nullable and stays Int?.
         */
        val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
            ResponseField.forCustomType("startedAt", "startedAt", null, true, CustomScalarType.ISODATETIME,
                null),
            ResponseField.forObject("startDock", "startDock", null, true, null),
            ResponseField.forObject("vehicle", "vehicle", null, true, null),
            ResponseField.forObject("subscription", "subscription", null, true, null),
            ResponseField.forInt("freePeriodMins", "freePeriodMins", null, false, null),
            ResponseField.forCustomType("endedAt", "endedAt", null, true, CustomScalarType.ISODATETIME,
                null),
            ResponseField.forObject("endDock", "endDock", null, true, null),
            ResponseField.forObject("paymentDocument", "paymentDocument", null, true, null),
            ResponseField.forEnum("userVehicleState", "userVehicleState", null, true, null),
            ResponseField.forInt("duration", "duration", null, true, null),
            ResponseField.forObject("rentalDetails", "rentalDetails", null, false, null)
        )

        /**
         * GraphQL text of the fragment; its selection lists the same top-level fields as
         * RESPONSE_FIELDS and spreads vehicleFields, productFieldsPM, tripOrderFields and
         * rentalDetailsFields, which the nested Fragments classes read.
         */
        private val FRAGMENT_DEFINITION: String = "fragment tripFields on Trip {\n  __typename\n  id\n  startedAt\n  startDock {\n    __typename\n    number\n    type\n    dockGroup {\n      __typename\n      id\n    }\n  }\n  vehicle {\n    __typename\n    ...vehicleFields\n  }\n  subscription {\n    __typename\n    product {\n      __typename\n      ...productFieldsPM\n    }\n  }\n  freePeriodMins\n  endedAt\n  endDock {\n    __typename\n    dockGroup {\n      __typename\n      id\n    }\n  }\n  paymentDocument {\n    __typename\n    ... on Order {\n      ...tripOrderFields\n    }\n    ... on InvoiceTrip {\n      token\n      status\n    }\n  }\n  userVehicleState\n  duration\n  rentalDetails {\n    __typename\n    ...rentalDetailsFields\n  }\n}"

        /**
         * Reads one trip from the reader in descriptor order. Any non-null field missing from the
         * response makes the matching !! throw a NullPointerException instead of yielding a
         * partial object.
         */
        operator fun invoke(reader: ResponseReader): TripFields = reader.run {
            val __typename = readString(RESPONSE_FIELDS[0])!!
            // The ID scalar is read as a String; the !! enforces the non-null flag given to this
            // descriptor.
            val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
            // Start and end times stay null when the response has none; the Date value itself
            // comes from the adapter the reader has for ISODATETIME.
            val startedAt = readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
            // Each nested object is built by its own class's invoke on a reader for that object;
            // readObject returns null when the field is null in the response.
            val startDock = readObject<StartDock>(RESPONSE_FIELDS[3]) { reader ->
                StartDock(reader)
            }
            val vehicle = readObject<Vehicle>(RESPONSE_FIELDS[4]) { reader -> Vehicle(reader) }
            val subscription = readObject<Subscription>(RESPONSE_FIELDS[5]) { reader ->
                Subscription(reader)
            }
            // freePeriodMins is declared non-null, so a missing value throws here.
            val freePeriodMins = readInt(RESPONSE_FIELDS[6])!!
            val endedAt = readCustomType<Date>(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField)
            val endDock = readObject<EndDock>(RESPONSE_FIELDS[8]) { reader -> EndDock(reader) }
            val paymentDocument = readObject<PaymentDocument>(RESPONSE_FIELDS[9]) { reader ->
                PaymentDocument(reader)
            }
            // The enum arrives as a string. Only a present string is passed to
            // RentalState.safeValueOf, so a null field gives a null userVehicleState.
            val userVehicleState = readString(RESPONSE_FIELDS[10])?.let {
                RentalState.safeValueOf(it)
            }
            val duration = readInt(RESPONSE_FIELDS[11])
            // rentalDetails is the only required nested object on the trip, hence the !! after
            // readObject.
            val rentalDetails = readObject<RentalDetails>(RESPONSE_FIELDS[12]) { reader ->
                RentalDetails(reader)
            }!!
            // Named arguments tie each local to its property, so the constructor call does not
            // depend on the order in which the values were read.
            TripFields(
                __typename = __typename,
                id = id,
                startedAt = startedAt,
                startDock = startDock,
                vehicle = vehicle,
                subscription = subscription,
                freePeriodMins = freePeriodMins,
                endedAt = endedAt,
                endDock = endDock,
                paymentDocument = paymentDocument,
                userVehicleState = userVehicleState,
                duration = duration,
                rentalDetails = rentalDetails
            )
        }
    }

    /**
     * Dock where the trip began; number and type may be null, but dockGroup is required.
     */
    data class StartDock(
        val __typename: String,
        val number: Int?,
        val type: CardType?,
        val dockGroup: DockGroup
    ) {
        /**
         * Writes in the same index order that StartDock.invoke reads.
         */
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeInt(RESPONSE_FIELDS[1], number)
            // type is a CardType enum written as its rawValue, or null when absent.
            writer.writeString(RESPONSE_FIELDS[2], type?.rawValue)
            writer.writeObject(RESPONSE_FIELDS[3], dockGroup.toMarshaller())
        }

        /**
         * Descriptors and reader for StartDock; the indices in toMarshaller and invoke refer to
         * this array, not to the trip's.
         */
        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forInt("number", "number", null, true, null),
                ResponseField.forEnum("type", "type", null, true, null),
                    ResponseField.forObject("dockGroup", "dockGroup", null, false, null)
            )

            /**
             * Reads the dock fields; only __typename and dockGroup are required and use !!.
             */
            operator fun invoke(reader: ResponseReader): StartDock = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val number = readInt(RESPONSE_FIELDS[1])
                // Same null handling as userVehicleState: a missing string stays null, and only a
                // present one is converted via CardType.safeValueOf.
                val type = readString(RESPONSE_FIELDS[2])?.let {
                    CardType.safeValueOf(it)
            }
                // The nested DockGroup.invoke reads the group from the dock's own sub-object; the
                // group is required.
                val dockGroup = readObject<DockGroup>(RESPONSE_FIELDS[3]) { reader ->
                    DockGroup(reader)
                }!!
                StartDock(
                    __typename = __typename,
                    number = number,
                    type = type,
                    dockGroup = dockGroup
                )
            }
        }
    }

    /**
     * Group that the start dock belongs to, holding only its type name and ID.
     */
    data class DockGroup(
        val __typename: String,
        val id: String
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // The ID is a custom scalar, so it goes through writeCustom with the cast descriptor.
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null)
            )

            /**
             * Both fields are required; a response lacking either throws at the matching !!.
             */
            operator fun invoke(reader: ResponseReader): DockGroup = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val id = readCustomType<String>(RESPONSE_FIELDS[1] as
                    ResponseField.CustomTypeField)!!
                DockGroup(
                    __typename = __typename,
                    id = id
                )
            }
        }
    }

    /**
     * Wraps the vehicle object. Its fields come from the shared VehicleFields fragment held in
     * fragments, not from properties of its own.
     */
    data class Vehicle(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // The fragment's fields are written into the same writer as __typename, so the
            // vehicle's output stays one flat object.
            fragments.marshaller().marshal(writer)
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * Reads __typename, then passes the same reader to Fragments, so the fragment reads
             * from this vehicle object.
             */
            operator fun invoke(reader: ResponseReader): Vehicle = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val fragments = Fragments(reader)
                Vehicle(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }

        /**
         * Holds the vehicleFields fragment parsed from the vehicle object.
         */
        data class Fragments(
            val vehicleFields: VehicleFields
        ) {
            /**
             * writeFragment puts the fragment's fields into the vehicle's object rather than into
             * a new nested one.
             */
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(vehicleFields.marshaller())
            }

            companion object {
                /**
                 * A single fragment descriptor without type conditions, so the fragment is read
                 * for every vehicle.
                 */
                val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    // VehicleFields.map builds the fragment from the reader; the result is
                    // required, hence the !!.
                    val vehicleFields = readFragment<VehicleFields>(RESPONSE_FIELDS[0]) { reader ->
                        VehicleFields.map(reader)
                    }!!
                    Fragments(
                        vehicleFields = vehicleFields
                    )
                }
            }
        }
    }

    /**
     * Subscription linked to the trip; its product may be null.
     */
    data class Subscription(
        val __typename: String,
        val product: Product?
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // A null product is passed as a null marshaller.
            writer.writeObject(RESPONSE_FIELDS[1], product?.toMarshaller())
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("product", "product", null, true, null)
            )

            /**
             * Reads __typename, then the optional product through Product.invoke.
             */
            operator fun invoke(reader: ResponseReader): Subscription = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val product = readObject<Product>(RESPONSE_FIELDS[1]) { reader ->
                    Product(reader)
                }
                Subscription(
                    __typename = __typename,
                    product = product
                )
            }
        }
    }

    /**
     * Product of a subscription, whose fields come from the productFieldsPM fragment.
     */
    data class Product(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Fragment fields are emitted into the same writer as the product's __typename.
            fragments.marshaller().marshal(writer)
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): Product = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // The same reader is handed on, so ProductFieldsPM reads from the product object
                // itself.
                val fragments = Fragments(reader)
                Product(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }

        /**
         * Holds the productFieldsPM fragment for one product.
         */
        data class Fragments(
            val productFieldsPM: ProductFieldsPM
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(productFieldsPM.marshaller())
            }

            companion object {
                val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    // Unlike the other fragment holders, this one builds its value through
                    // ProductFieldsPM.fromReader; the result is required.
                    val productFieldsPM = readFragment<ProductFieldsPM>(RESPONSE_FIELDS[0]) { reader ->
                        ProductFieldsPM.fromReader(reader)
                    }!!
                    Fragments(
                        productFieldsPM = productFieldsPM
                    )
                }
            }
        }
    }

    /**
     * Dock where the trip ended; it carries only the required dockGroup.
     */
    data class EndDock(
        val __typename: String,
        val dockGroup: DockGroup1
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // dockGroup is non-null, so its marshaller is always written.
            writer.writeObject(RESPONSE_FIELDS[1], dockGroup.toMarshaller())
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("dockGroup", "dockGroup", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): EndDock = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // Uses DockGroup1, which has the same fields as DockGroup but is a separate class,
                // so values of the two types are not interchangeable.
                val dockGroup = readObject<DockGroup1>(RESPONSE_FIELDS[1]) { reader ->
                    DockGroup1(reader)
                }!!
                EndDock(
                    __typename = __typename,
                    dockGroup = dockGroup
                )
            }
        }
    }

    /**
     * Group of the end dock; same shape and null rules as DockGroup.
     */
    data class DockGroup1(
        val __typename: String,
        val id: String
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null)
            )

            /**
             * Both fields are required and read with !!.
             */
            operator fun invoke(reader: ResponseReader): DockGroup1 = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val id = readCustomType<String>(RESPONSE_FIELDS[1] as
                    ResponseField.CustomTypeField)!!
                DockGroup1(
                    __typename = __typename,
                    id = id
                )
            }
        }
    }

    /**
     * Payment record of the trip, which can be an Order or an InvoiceTrip; the concrete type
     * decides which of asOrder or asInvoiceTrip is set.
     */
    data class PaymentDocument(
        val __typename: String,
        val asOrder: AsOrder?,
        val asInvoiceTrip: AsInvoiceTrip?
    ) {
        /**
         * Writes __typename and then passes each type-specific part. After reading, at most one of
         * them is set, so only that one's fields are added.
         */
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeFragment(asOrder?.toMarshaller())
            writer.writeFragment(asInvoiceTrip?.toMarshaller())
        }

        companion object {
            /**
             * Entries 1 and 2 carry type conditions on "Order" and "InvoiceTrip", so each fragment
             * is read only when __typename matches that name.
             */
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forFragment("__typename", "__typename",
                    listOf(ResponseField.Condition.typeCondition(arrayOf("Order")))),
                ResponseField.forFragment("__typename", "__typename",
                    listOf(ResponseField.Condition.typeCondition(arrayOf("InvoiceTrip"))))
            )

            /**
             * Reads __typename first, then tries each conditional fragment, which yields null
             * unless the type matches. For example, __typename "InvoiceTrip" leaves asOrder null
             * and sets asInvoiceTrip, while a type name matching neither condition leaves both
             * null.
             */
            operator fun invoke(reader: ResponseReader): PaymentDocument = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val asOrder = readFragment<AsOrder>(RESPONSE_FIELDS[1]) { reader ->
                    AsOrder(reader)
                }
                val asInvoiceTrip = readFragment<AsInvoiceTrip>(RESPONSE_FIELDS[2]) { reader ->
                    AsInvoiceTrip(reader)
                }
                PaymentDocument(
                    __typename = __typename,
                    asOrder = asOrder,
                    asInvoiceTrip = asInvoiceTrip
                )
            }
        }
    }

    /**
     * Order variant of the payment document, carrying the tripOrderFields fragment.
     */
    data class AsOrder(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // The order's fragment fields are written next to its __typename in the same object.
            fragments.marshaller().marshal(writer)
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): AsOrder = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // Passes the same reader on, so TripOrderFields reads from the order object.
                val fragments = Fragments(reader)
                AsOrder(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }

        /**
         * Holds the tripOrderFields fragment of one order.
         */
        data class Fragments(
            val tripOrderFields: TripOrderFields
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(tripOrderFields.marshaller())
            }

            companion object {
                val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    // TripOrderFields.map builds the fragment; it is required, hence the !!.
                    val tripOrderFields = readFragment<TripOrderFields>(RESPONSE_FIELDS[0]) { reader ->
                        TripOrderFields.map(reader)
                    }!!
                    Fragments(
                        tripOrderFields = tripOrderFields
                    )
                }
            }
        }
    }

    /**
     * InvoiceTrip variant of the payment document; token and status are both required.
     */
    data class AsInvoiceTrip(
        val __typename: String,
        val token: String,
        val status: InvoiceStatus2
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            writer.writeString(RESPONSE_FIELDS[1], token)
            // The status enum is written as its rawValue, the text that invoke converts back.
            writer.writeString(RESPONSE_FIELDS[2], status.rawValue)
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("token", "token", null, false, null),
                ResponseField.forEnum("status", "status", null, false, null)
            )

            /**
             * Reads the invoice fields; all three are required and throw at !! when missing.
             */
            operator fun invoke(reader: ResponseReader): AsInvoiceTrip = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                val token = readString(RESPONSE_FIELDS[1])!!
                // The !! comes before safeValueOf, so a null status throws instead of producing a
                // null enum.
                val status = readString(RESPONSE_FIELDS[2])!!.let { InvoiceStatus2.safeValueOf(it) }
                AsInvoiceTrip(
                    __typename = __typename,
                    token = token,
                    status = status
                )
            }
        }
    }

    /**
     * Rental details of the trip, taken from the shared rentalDetailsFields fragment.
     */
    data class RentalDetails(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun toMarshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
            writer.writeString(RESPONSE_FIELDS[0], __typename)
            // Fragment fields are written into the same object as __typename.
            fragments.marshaller().marshal(writer)
        }

        companion object {
            val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            operator fun invoke(reader: ResponseReader): RentalDetails = reader.run {
                val __typename = readString(RESPONSE_FIELDS[0])!!
                // The same reader is passed on, so RentalDetailsFields reads from this object.
                val fragments = Fragments(reader)
                RentalDetails(
                    __typename = __typename,
                    fragments = fragments
                )
            }
        }

        /**
         * Holds the rentalDetailsFields fragment for one trip's rental details.
         */
        data class Fragments(
            val rentalDetailsFields: RentalDetailsFields
        ) {
            fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
                writer.writeFragment(rentalDetailsFields.marshaller())
            }

            companion object {
                val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                operator fun invoke(reader: ResponseReader): Fragments = reader.run {
                    // RentalDetailsFields.map builds the fragment; it is required, hence the !!.
                    val rentalDetailsFields =
                        readFragment<RentalDetailsFields>(RESPONSE_FIELDS[0]) { reader ->
                        RentalDetailsFields.map(reader)
                    }!!
                    Fragments(
                        rentalDetailsFields = rentalDetailsFields
                    )
                }
            }
        }
    }
}
