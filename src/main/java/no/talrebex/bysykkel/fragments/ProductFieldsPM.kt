/*
 * Maps the GraphQL fragment productFieldsPM between an Apollo response and typed Kotlin objects,
 * and back again. Each class pairs a companion fromReader, which builds an instance from a
 * ResponseReader, with a marshaller that writes the same values through a ResponseFieldMarshaller.
 * Both sides address fields by index into the companion's private fields array. The array order,
 * the constructor argument order and the indices used in marshaller must therefore stay aligned.
 * Reading descends from ProductFieldsPM into ConnectionPriceMatrix, PriceMatrix and Matrix, and
 * into Partner, whose details arrive through its Fragments holder as PartnerFields.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.util.Date
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.DockAction
import no.talrebex.bysykkel.type.PeriodType
import no.talrebex.bysykkel.type.ValidityType
import no.talrebex.bysykkel.type.VehicleCategory2

/**
 * Constructor parameters follow the same order as the companion fields array. Nullable properties
 * correspond to entries declared optional there, and non-null ones to entries declared required.
 */
data class ProductFieldsPM(
    val __typename: String,
    /**
     * Product ID
     */
    val id: String,
    /**
     * Name of the product
     */
    val name: String?,
    /**
     * Description of the product
     */
    val descriptionText: String?,
    /**
     * Price
     */
    val price: Double?,
    val validFrom: Date?,
    val validTo: Date?,
    val durationMethod: ValidityType?,
    /**
     * the length of time in minutes this product is valid
     */
    val durationMins: Int?,
    /**
     * Is product purchasable
     */
    val purchasable: Boolean?,
    val renewOptMethod: DockAction,
    /**
     * Connection price matrixes for specific bike categories
     */
    val connectionPriceMatrixes: List<ConnectionPriceMatrix>?,
    /**
     * Partners
     */
    val partners: List<Partner>?
) {
    /**
     * Returns a writer callback rather than writing immediately, so the caller decides when the
     * values are serialized.
     */
    fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
            writer.writeString(ProductFieldsPM.fields[0], __typename)
            // The id is declared as the ID custom scalar, so it is written through the scalar
            // adapter even though it is held as a String; the cast fails if fields[1] is ever
            // changed to a non-custom field.
            writer.writeCustom(ProductFieldsPM.fields[1] as ResponseField.CustomTypeField, id)
            writer.writeString(ProductFieldsPM.fields[2], name)
            writer.writeString(ProductFieldsPM.fields[3], descriptionText)
            // Money and the two ISO date-times also go through custom scalar adapters, so a null
            // price, validFrom or validTo is passed straight to the writer as null.
            writer.writeCustom(ProductFieldsPM.fields[4] as ResponseField.CustomTypeField, price)
            writer.writeCustom(ProductFieldsPM.fields[5] as ResponseField.CustomTypeField, validFrom)
            writer.writeCustom(ProductFieldsPM.fields[6] as ResponseField.CustomTypeField, validTo)
            // Enums are written as their rawValue; a null durationMethod becomes a null string,
            // while renewOptMethod is non-null and always has a value.
            writer.writeString(ProductFieldsPM.fields[7], durationMethod?.rawValue)
            writer.writeInt(ProductFieldsPM.fields[8], durationMins)
            writer.writeBoolean(ProductFieldsPM.fields[9], purchasable)
            writer.writeString(ProductFieldsPM.fields[10], renewOptMethod.rawValue)
            // A null list skips the forEach, so no items are written; each present item writes
            // itself through its own marshaller.
            writer.writeList(ProductFieldsPM.fields[11], connectionPriceMatrixes) { value, listItemWriter ->
                value?.forEach { value ->
                    listItemWriter.writeObject(value.marshaller())
                }
            }
            writer.writeList(ProductFieldsPM.fields[12], partners) { value, listItemWriter ->
                value?.forEach { value ->
                    listItemWriter.writeObject(value.marshaller())
                }
            }
        }
    }

    /**
     * One entry of connectionPriceMatrixes: a price matrix tied to a single vehicle category, with
     * all three fields required.
     */
    data class ConnectionPriceMatrix(
        val __typename: String,
        val priceMatrix: PriceMatrix,
        /**
         * Bike category
         */
        val vehicleCategory: VehicleCategory2
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(ConnectionPriceMatrix.fields[0], __typename)
                // The nested matrix is written as an object by delegating to
                // PriceMatrix.marshaller.
                writer.writeObject(ConnectionPriceMatrix.fields[1], priceMatrix.marshaller())
                writer.writeString(ConnectionPriceMatrix.fields[2], vehicleCategory.rawValue)
            }
        }

        companion object {
            private val fields = arrayOf<ResponseField>(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("priceMatrix", "priceMatrix", null, false, null),
                ResponseField.forEnum("vehicleCategory", "vehicleCategory", null, false, null)
            )

            /**
             * Every value is unwrapped with !!, so a missing or null __typename, priceMatrix or
             * vehicleCategory throws instead of yielding a partial object.
             */
            fun fromReader(reader: ResponseReader): ConnectionPriceMatrix {
                return ConnectionPriceMatrix(
                    reader.readString(fields[0])!!,
                    reader.readObject<PriceMatrix>(fields[1]) { reader ->
                        PriceMatrix.fromReader(reader)
                    }!!,
                    reader.readString(fields[2])!!.let { VehicleCategory2.fromRawValue(it) }
                )
            }
        }
    }

    /**
     * Carries only __typename itself; all partner details live in fragments and are read from the
     * same response object.
     */
    data class Partner(
        val __typename: String,
        val fragments: Fragments
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(Partner.fields[0], __typename)
                // The fragment marshaller writes into the same writer, so partner fields end up
                // beside __typename instead of in a nested object.
                fragments.marshaller().marshal(writer)
            }
        }

        companion object {
            private val fields = arrayOf<ResponseField>(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )

            /**
             * Fragments.fromReader is handed the same reader, so the fragment is read from the
             * partner object itself.
             */
            fun fromReader(reader: ResponseReader): Partner {
                return Partner(
                    reader.readString(fields[0])!!,
                    Fragments.fromReader(reader)
                )
            }
        }

        /**
         * Fragments object
         *
         * @param partnerFields Partner details
         */
        data class Fragments(
            val partnerFields: PartnerFields
        ) {
            /**
             * Writes partnerFields as a fragment rather than as a named field.
             */
            fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                    writer.writeFragment(partnerFields.marshaller())
                }
            }

            companion object {
                /**
                 * A single fragment field keyed on __typename, which readFragment uses to decide
                 * whether to read PartnerFields.
                 */
                private val fields = arrayOf<ResponseField>(
                    ResponseField.forFragment("__typename", "__typename", null)
                )

                /**
                 * The !! makes PartnerFields mandatory: if readFragment yields null for a partner,
                 * construction throws.
                 */
                fun fromReader(reader: ResponseReader): Fragments {
                    return Fragments(
                        reader.readFragment<PartnerFields>(fields[0]) { reader ->
                            PartnerFields.fromReader(reader)
                        }!!
                    )
                }
            }
        }
    }

    /**
     * Holds the ordered steps of one price matrix along with the lastStepInfinite flag; matrix and
     * lastStepInfinite are both required.
     */
    data class PriceMatrix(
        val __typename: String,
        /**
         * Price matrix details
         */
        val matrix: List<Matrix>,
        val lastStepInfinite: Boolean
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(PriceMatrix.fields[0], __typename)
                // The list is required, but the null-safe forEach still tolerates a null value
                // from the writer callback.
                writer.writeList(PriceMatrix.fields[1], matrix) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeObject(value.marshaller())
                    }
                }
                writer.writeBoolean(PriceMatrix.fields[2], lastStepInfinite)
            }
        }

        companion object {
            private val fields = arrayOf<ResponseField>(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forList("matrix", "matrix", null, false, null),
                ResponseField.forBoolean("lastStepInfinite", "lastStepInfinite", null, false, null)
            )

            /**
             * readList returns a list whose items may be null; the required list is unwrapped with
             * !! and then each item with it!!, so a response like matrix: [null] throws.
             */
            fun fromReader(reader: ResponseReader): PriceMatrix {
                return PriceMatrix(
                    reader.readString(fields[0])!!,
                    reader.readList<Matrix>(fields[1]) { reader ->
                        reader.readObject<Matrix> { reader ->
                            Matrix.fromReader(reader)
                        }
                    }!!.map { it!! },
                    reader.readBoolean(fields[2])!!
                )
            }
        }
    }

    /**
     * A single step of a price matrix.
     */
    data class Matrix(
        val __typename: String,
        val type: PeriodType,
        val price: Double,
        val quantity: Int,
        val minutes: Int
    ) {
        /**
         * Writes the five step fields in the order of Matrix.fields; price goes through the MONEY
         * scalar adapter.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(Matrix.fields[0], __typename)
                writer.writeString(Matrix.fields[1], type.rawValue)
                writer.writeCustom(Matrix.fields[2] as ResponseField.CustomTypeField, price)
                writer.writeInt(Matrix.fields[3], quantity)
                writer.writeInt(Matrix.fields[4], minutes)
            }
        }

        companion object {
            private val fields = arrayOf<ResponseField>(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forEnum("type", "type", null, false, null),
                ResponseField.forCustomType("price", "price", null, false, CustomScalarType.MONEY, null),
                ResponseField.forInt("quantity", "quantity", null, false, null),
                ResponseField.forInt("minutes", "minutes", null, false, null)
            )

            /**
             * All five fields are required; the type string is mapped with PeriodType.safeValueOf,
             * and price is read as Double through the MONEY adapter.
             */
            fun fromReader(reader: ResponseReader): Matrix {
                return Matrix(
                    reader.readString(fields[0])!!,
                    reader.readString(fields[1])!!.let { PeriodType.safeValueOf(it) },
                    reader.readCustomType<Double>(fields[2] as ResponseField.CustomTypeField)!!,
                    reader.readInt(fields[3])!!,
                    reader.readInt(fields[4])!!
                )
            }
        }
    }

    companion object {
        /**
         * The fifth argument of each factory marks optionality; index 0 to 12 here are the
         * positions used by fromReader and marshaller. For example, price is index 4 with optional
         * true, so a JSON null leaves price null.
         */
        private val fields = arrayOf<ResponseField>(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forCustomType("id", "id", null, false, CustomScalarType.ID, null),
            ResponseField.forString("name", "name", null, true, null),
            ResponseField.forString("descriptionText", "descriptionText", null, true, null),
            ResponseField.forCustomType("price", "price", null, true, CustomScalarType.MONEY, null),
            ResponseField.forCustomType("validFrom", "validFrom", null, true, CustomScalarType.ISODATETIME, null),
            ResponseField.forCustomType("validTo", "validTo", null, true, CustomScalarType.ISODATETIME, null),
            ResponseField.forEnum("durationMethod", "durationMethod", null, true, null),
            ResponseField.forInt("durationMins", "durationMins", null, true, null),
            ResponseField.forBoolean("purchasable", "purchasable", null, true, null),
            ResponseField.forEnum("renewOptMethod", "renewOptMethod", null, false, null),
            ResponseField.forList("connectionPriceMatrixes", "connectionPriceMatrixes", null, true, null),
            ResponseField.forList("partners", "partners", null, true, null)
        )

        /**
         * The GraphQL text for this fragment, selecting the same fields as the fields arrays of
         * the nested classes. Partners are selected through the partnerFields spread, whose
         * definition must be supplied alongside this one when the fragment is used.
         */
        val fragmentDefinition: String = "fragment productFieldsPM on Product {\n" +
                "  __typename\n" +
                "  id\n" +
                "  name\n" +
                "  descriptionText\n" +
                "  price\n" +
                "  validFrom\n" +
                "  validTo\n" +
                "  durationMethod\n" +
                "  durationMins\n" +
                "  purchasable\n" +
                "  renewOptMethod\n" +
                "  connectionPriceMatrixes {\n" +
                "    __typename\n" +
                "    priceMatrix {\n" +
                "      __typename\n" +
                "      matrix {\n" +
                "        __typename\n" +
                "        type\n" +
                "        price\n" +
                "        quantity\n" +
                "        minutes\n" +
                "      }\n" +
                "      lastStepInfinite\n" +
                "    }\n" +
                "    vehicleCategory\n" +
                "  }\n" +
                "  partners {\n" +
                "    __typename\n" +
                "    ...partnerFields\n" +
                "  }\n" +
                "}"

        /**
         * Reads the thirteen fields in constructor order. Only __typename, id and renewOptMethod
         * are unwrapped with !!, so these three must be present; the rest may come back null.
         */
        fun fromReader(reader: ResponseReader): ProductFieldsPM {
            return ProductFieldsPM(
                reader.readString(fields[0])!!,
                reader.readCustomType<String>(fields[1] as ResponseField.CustomTypeField)!!,
                reader.readString(fields[2]),
                reader.readString(fields[3]),
                reader.readCustomType<Double>(fields[4] as ResponseField.CustomTypeField),
                reader.readCustomType<Date>(fields[5] as ResponseField.CustomTypeField),
                reader.readCustomType<Date>(fields[6] as ResponseField.CustomTypeField),
                reader.readString(fields[7])?.let { ValidityType.safeValueOf(it) },
                reader.readInt(fields[8]),
                reader.readBoolean(fields[9]),
                reader.readString(fields[10])!!.let { DockAction.safeValueOf(it) },
                reader.readList<ConnectionPriceMatrix>(fields[11]) { reader ->
                    reader.readObject<ConnectionPriceMatrix> { reader ->
                        ConnectionPriceMatrix.fromReader(reader)
                    }
                }?.map { it!! },
                reader.readList<Partner>(fields[12]) { reader ->
                    reader.readObject<Partner> { reader ->
                        Partner.fromReader(reader)
                    }
                }?.map { it!! }
            )
        }
    }
}
