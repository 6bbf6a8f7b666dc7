/*
 * Gson adapter that writes a ProductRenewal's concrete subclass name into a "type" field and uses
 * that field to pick the subclass on read. serialize delegates to the context with the concrete
 * class and then adds the field. deserialize reads the field back and delegates the same way, so
 * both sides must use the same three names.
 */
package no.talrebex.bysykkel.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class ProductRenewalTypeAdapter: JsonSerializer<ProductRenewal>, JsonDeserializer<ProductRenewal> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): ProductRenewal {
        // The return inside also leaves deserialize itself. A null element or a missing type
        // reaches the else branch and yields a stub.
        json?.asJsonObject?.get("type")?.asString.also {
            return when(it) {
                "ProductRenewalPending" -> {
                    context!!.deserialize(json, ProductRenewalPending::class.java)
                }
                "ProductRenewalScheduled" -> {
                    context!!.deserialize(json, ProductRenewalScheduled::class.java)
                }
                "ProductRenewalFailed" -> {
                    context!!.deserialize(json, ProductRenewalFailed::class.java)
                }
                else -> {
                    ProductRenewalStub()
                }
            }
        }
    }

    override fun serialize(
        src: ProductRenewal?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val simpleClassName = src?.javaClass?.simpleName
        val jsonElement = when(simpleClassName) {
            "ProductRenewalPending" -> context!!.serialize(src, ProductRenewalPending::class.java)
            "ProductRenewalScheduled" -> context!!.serialize(src, ProductRenewalScheduled::class.java)
            "ProductRenewalFailed" -> context!!.serialize(src, ProductRenewalFailed::class.java)
            else -> JsonNull.INSTANCE
        }

        // JsonNull is returned as it is, so a stub or null source serializes to null rather than
        // to an object with a type.
        if (jsonElement != JsonNull.INSTANCE) {
            jsonElement.asJsonObject.add("type", JsonPrimitive(simpleClassName))
        }

        return jsonElement
    }
}
