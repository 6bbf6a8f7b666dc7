/*
 * Converts the productRenewalFields GraphQL fragment on User between Apollo's ResponseReader and
 * ResponseFieldMarshaller and a tree of Kotlin data classes. Reading starts at
 * ProductRenewalFields.map, which reads the productRenewals list; each element passes through
 * ProductRenewalListReader and ProductRenewalElementReader into ProductRenewal.map, which tries
 * three type-conditioned fragments for the pending, scheduled and failed variants. Each variant
 * reads its product object, and that object's Fragments part reads the shared ProductFields
 * fragment from the same response object. Product, Product1 and Product2 have the same shape and
 * differ only in which reader objects they use. Every marshaller walks the same tree back out, and
 * each map and marshaller indexes into its own companion's private fields array, so the indices
 * and that array must stay in step. Required values are unwrapped with !!, so a null for any of
 * them throws NullPointerException while mapping.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomScalarType
import java.util.Date

/**
 * Root of the fragment. It holds the User's __typename and its renewals in response order, and
 * after map productRenewals is non-null with no null elements.
 */
data class ProductRenewalFields(
	val __typename: String,
	val productRenewals: List<ProductRenewal>
) {
	/**
	 * Writes __typename, then each renewal as an object through that renewal's own marshaller, in
	 * list order; an empty list writes no items.
	 */
	fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer ->
        	writer.writeString(fields[0], __typename)
        	writer.writeList(fields[1], productRenewals) { value, listItemWriter ->
          		value?.forEach { value2 ->
                	listItemWriter.writeObject(value2.marshaller())
            	}
        	}
      	}
    }
    /**
     * Product of a pending renewal, read by AsProductRenewalPending.map through ProductReader.
     */
    data class Product(
    	val __typename: String,
    	val fragments: Fragments
    ) {
    	fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
            	writer.writeString(fields[0], __typename)
            	// ProductFields is written into the same writer rather than as a nested object,
            	// which mirrors Fragments.map reading it from the same reader as __typename.
            	fragments.marshaller().marshal(writer)
        	}
        }
        /**
         * Holds the ...productFields spread, whose data sits on the product object itself rather
         * than under a separate key.
         */
        data class Fragments(
        	val productFields: ProductFields
        ) {
        	fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                	writer.writeFragment(productFields.marshaller())
            	}
            }
            companion object ProductFragmentsCompanion {
                private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )
                fun map(reader: ResponseReader): Fragments {
                    // This fragment field carries no type condition, and !! turns a null result
                    // into a NullPointerException, so every product must supply ProductFields.
                    val productFields = reader.readFragment<ProductFields>(fields[0], ProductFieldsReader)!!
                    return Fragments(productFields)
                }
          	}
        }
        companion object ProductCompanion {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )
            fun map(reader: ResponseReader): Product {
                val __typename = reader.readString(fields[0])!!
                // The same reader is handed on, so __typename and the ProductFields data both come
                // from one product object.
                val fragments = Fragments.map(reader)
                return Product(__typename, fragments)
            }
      	}
    }
    /**
     * Product of a failed renewal. It has the same layout as Product but reads through
     * FailedProductReader and FailedProductFieldsReader.
     */
    data class Product2(
    	val __typename: String,
    	val fragments: Fragments
    ) {
    	fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
            	writer.writeString(fields[0], __typename)
            	fragments.marshaller().marshal(writer)
        	}
        }
        data class Fragments(
        	val productFields: ProductFields
        ) {
        	fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                	writer.writeFragment(productFields.marshaller())
            	}
            }
            companion object FailedProductFragmentsCompanion {
                private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )
                fun map(reader: ResponseReader): Fragments {
                    // As in Product.Fragments, a null fragment result throws at !!.
                    val productFields = reader.readFragment<ProductFields>(fields[0], FailedProductFieldsReader)!!
                    return Fragments(productFields)
                }
          	}
        }
        companion object FailedProductCompanion {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )
            fun map(reader: ResponseReader): Product2 {
                val __typename = reader.readString(fields[0])!!
                val fragments = Fragments.map(reader)
                return Product2(__typename, fragments)
            }
      	}
    }
    /**
     * Data read when a renewal's __typename is ProductRenewalFailed, carrying only the required
     * product.
     */
    data class AsProductRenewalFailed(
    	val __typename: String,
    	val product: Product2
    ) {
    	fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
            	writer.writeString(fields[0], __typename)
            	writer.writeObject(fields[1], product.marshaller())
        	}
        }
        companion object AsProductRenewalFailedCompanion {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("product", "product", null, false, null)
            )
            fun map(reader: ResponseReader): AsProductRenewalFailed {
                val __typename = reader.readString(fields[0])!!
                // product is a required object, and a null from readObject throws at !!.
                val product = reader.readObject<Product2>(fields[1], FailedProductReader)!!
                return AsProductRenewalFailed(__typename, product)
            }
      	}
    }
    /**
     * One renewal, with one nullable field per variant. For example, with __typename
     * ProductRenewalScheduled, map fills asProductRenewalScheduled and leaves the pending and
     * failed fields null.
     */
    data class ProductRenewal(
    	val __typename: String,
    	val asProductRenewalPending: AsProductRenewalPending?,
    	val asProductRenewalScheduled: AsProductRenewalScheduled?,
    	val asProductRenewalFailed: AsProductRenewalFailed?
    ) {
    	fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
            	writer.writeString(fields[0], __typename)
            	// Each non-null variant writes its own fields into this same object, while a null
            	// variant passes a null marshaller to writeFragment and writes nothing.
            	writer.writeFragment(asProductRenewalPending?.marshaller())
            	writer.writeFragment(asProductRenewalScheduled?.marshaller())
            	writer.writeFragment(asProductRenewalFailed?.marshaller())
        	}
        }
        /**
         * Entries 1 to 3 share the key __typename and differ only in their type condition, which
         * selects the variant.
         */
        companion object ProductRenewalCompanion {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("ProductRenewalPending")))),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("ProductRenewalScheduled")))),
                ResponseField.forFragment("__typename", "__typename", listOf(ResponseField.Condition.typeCondition(arrayOf("ProductRenewalFailed"))))
            )
            fun map(reader: ResponseReader): ProductRenewal {
                val __typename = reader.readString(fields[0])!!
                // These three reads are not unwrapped, because a fragment whose type condition
                // does not match __typename yields null. If __typename is none of the three types,
                // all three are null.
                val asProductRenewalPending = reader.readFragment<AsProductRenewalPending>(fields[1], AsProductRenewalPendingReader)
                val asProductRenewalScheduled = reader.readFragment<AsProductRenewalScheduled>(fields[2], AsProductRenewalScheduledReader)
                val asProductRenewalFailed = reader.readFragment<AsProductRenewalFailed>(fields[3], AsProductRenewalFailedReader)
                return ProductRenewal(__typename, asProductRenewalPending, asProductRenewalScheduled, asProductRenewalFailed)
            }
      	}
    }
    /**
     * Product of a scheduled renewal. It has the same layout as Product but reads through
     * ScheduledProductReader and ScheduledProductFieldsReader.
     */
    data class Product1(
    	val __typename: String,
    	val fragments: Fragments
    ) {
    	fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
            	writer.writeString(fields[0], __typename)
            	fragments.marshaller().marshal(writer)
        	}
        }
        data class Fragments(
        	val productFields: ProductFields
        ) {
        	fun marshaller(): ResponseFieldMarshaller {
                return ResponseFieldMarshaller { writer ->
                	writer.writeFragment(productFields.marshaller())
            	}
            }
            companion object ScheduledProductFragmentsCompanion {
                private val fields: Array<ResponseField> = arrayOf(
                    ResponseField.forFragment("__typename", "__typename", null)
                )
                fun map(reader: ResponseReader): Fragments {
                    // As in Product.Fragments, a null fragment result throws at !!.
                    val productFields = reader.readFragment<ProductFields>(fields[0], ScheduledProductFieldsReader)!!
                    return Fragments(productFields)
                }
          	}
        }
        companion object ScheduledProductCompanion {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("__typename", "__typename", null, false, null)
            )
            fun map(reader: ResponseReader): Product1 {
                val __typename = reader.readString(fields[0])!!
                val fragments = Fragments.map(reader)
                return Product1(__typename, fragments)
            }
      	}
    }
    /**
     * Data read when a renewal's __typename is ProductRenewalScheduled. Unlike the other variants,
     * it also carries scheduledAt as a Date.
     */
    data class AsProductRenewalScheduled(
    	val __typename: String,
    	val product: Product1,
    	val scheduledAt: Date
    ) {
    	fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
            	writer.writeString(fields[0], __typename)
            	writer.writeObject(fields[1], product.marshaller())
            	// The cast holds because fields[2] is built with forCustomType, and the Date is
            	// written through the adapter for CustomScalarType.ISODATETIME.
            	writer.writeCustom(fields[2] as ResponseField.CustomTypeField, scheduledAt)
        	}
        }
        companion object AsProductRenewalScheduledCompanion {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("product", "product", null, false, null),
                ResponseField.forCustomType("scheduledAt", "scheduledAt", null, false, CustomScalarType.ISODATETIME, null)
            )
            fun map(reader: ResponseReader): AsProductRenewalScheduled {
                val __typename = reader.readString(fields[0])!!
                // product is required here too, so a null result throws at !!.
                val product = reader.readObject<Product1>(fields[1], ScheduledProductReader)!!
                // Conversion to Date relies on the adapter registered for CustomScalarType.ISODATETIME.
                // A null value throws at !!.
                val scheduledAt = reader.readCustomType<Date>(fields[2] as ResponseField.CustomTypeField)!!
                return AsProductRenewalScheduled(__typename, product, scheduledAt)
            }
      	}
    }
    /**
     * Data read when a renewal's __typename is ProductRenewalPending, carrying only the required
     * product.
     */
    data class AsProductRenewalPending(
    	val __typename: String,
    	val product: Product
    ) {
    	fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
            	writer.writeString(fields[0], __typename)
            	writer.writeObject(fields[1], product.marshaller())
        	}
        }
        companion object AsProductRenewalPendingCompanion {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("product", "product", null, false, null)
            )
            fun map(reader: ResponseReader): AsProductRenewalPending {
                val __typename = reader.readString(fields[0])!!
                val product = reader.readObject<Product>(fields[1], ProductReader)!!
                return AsProductRenewalPending(__typename, product)
            }
      	}
    }
    companion object ProductRenewalFieldsCompanion {
        /**
         * GraphQL text that the classes above mirror. The inline fragments match
         * AsProductRenewalPending, AsProductRenewalScheduled and AsProductRenewalFailed, and their
         * product selections match Product, Product1 and Product2 in that order.
         */
        private const val fragmentDefinition: String = "fragment productRenewalFields on User {\n" +
        		"  __typename\n" +
        		"  productRenewals {\n" +
        		"    __typename\n" +
        		"    ... on ProductRenewalPending {\n" +
        		"      product {\n" +
        		"        __typename\n" +
        		"        ...productFields\n" +
        		"      }\n" +
        		"    }\n" +
        		"    ... on ProductRenewalScheduled {\n" +
        		"      product {\n" +
        		"        __typename\n" +
        		"        ...productFields\n" +
        		"      }\n" +
        		"      scheduledAt\n" +
        		"    }\n" +
        		"    ... on ProductRenewalFailed {\n" +
        		"      product {\n" +
        		"        __typename\n" +
        		"        ...productFields\n" +
        		"      }\n" +
        		"    }\n" +
        		"  }\n" +
        		"}"
        /**
         * Both entries pass false as the optional flag, and map enforces that with !!.
         */
        private val fields: Array<ResponseField> = arrayOf(
            ResponseField.forString("__typename", "__typename", null, false, null),
            ResponseField.forList("productRenewals", "productRenewals", null, false, null)
        )
        fun map(reader: ResponseReader): ProductRenewalFields {
            val __typename = reader.readString(fields[0])!!
            // readList calls ProductRenewalListReader once per element. The outer !! rejects a
            // null list and it!! rejects a null element, so a single null renewal fails the whole
            // mapping, while an empty list maps to an empty productRenewals.
            val productRenewals = reader.readList<ProductRenewal>(fields[1], ProductRenewalListReader)!!.map { it!! }
            return ProductRenewalFields(__typename, productRenewals)
        }
  	}
}
