/*
 * Works as a Gson factory: registerSubtype fills two mirrored maps, and create turns them into a
 * single adapter for the base type and every type assignable to it. All subtypes must be
 * registered before Gson asks for an adapter, because create copies the delegates when it runs and
 * does not see later registrations. Reading takes the label out of the parsed object and hands the
 * rest to the subtype's own adapter. Writing does the reverse and puts the label in front.
 */
package no.talrebex.bysykkel.polymorphic

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Serializes registered subtypes of a base type together with their label in a type field,
 * and picks the registered subtype from that field when deserializing.
 */
class RuntimeTypeAdapters<T> private constructor(
    private val baseType: Class<*>,
    private val typeFieldName: String
) : TypeAdapterFactory {

    /**
     * Label-to-class and class-to-label maps are kept as exact inverses, both in insertion order.
     */
    private val labelToSubtype = LinkedHashMap<String, Class<*>>()
    private val subtypeToLabel = LinkedHashMap<Class<*>, String>()

    companion object {
        // The label is always read from and written to a field named "type".
        fun <T> of(baseType: Class<T>): RuntimeTypeAdapters<T> = RuntimeTypeAdapters(baseType, "type")
    }

    override fun <R> create(gson: Gson, typeToken: TypeToken<R>?): TypeAdapter<R>? {
        // Returning null lets Gson try other factories for unrelated types; a registered subtype
        // is assignable too, so asking for it directly also gets this adapter.
        if (typeToken == null || !baseType.isAssignableFrom(typeToken.rawType)) {
            return null
        } else {
            val labelToDelegate = LinkedHashMap<String, TypeAdapter<*>>()
            val subtypeToDelegate = LinkedHashMap<Class<*>, TypeAdapter<*>>()

            // getDelegateAdapter skips this factory; without that, each subtype would resolve back
            // to this adapter and recurse forever.
            labelToSubtype.entries.forEach({ entry ->
                val delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.value))
                labelToDelegate.put(entry.key, delegate)
                subtypeToDelegate.put(entry.value, delegate)
            })

            // The nullSafe wrapper writes JSON null for a null value and reads JSON null as null,
            // so read and write only get non-null input.
            return object : TypeAdapter<R>() {

                @Throws(IOException::class)
                override fun read(reader: JsonReader): R {
                    val jsonElement = Streams.parse(reader)
                    // Throws IllegalStateException if the input is not a JSON object, for example
                    // an array.
                    val jsonObject = jsonElement.asJsonObject
                    // remove changes the parsed tree itself, so {"type":"a","x":1} reaches the
                    // delegate as {"x":1}.
                    val labelJsonElement = jsonObject.remove(typeFieldName)

                    if (labelJsonElement == null) {
                        throw JsonParseException(
                            "cannot deserialize " + baseType
                                    + " because it does not define a field named " + typeFieldName
                        )
                    }

                    // A primitive label such as 5 is read as the string "5"; an object or array
                    // label throws.
                    val label = labelJsonElement.asString
                    val delegate = labelToDelegate[label]

                    if (delegate == null) {
                        throw JsonParseException(
                            "cannot deserialize " + baseType + " subtype named " + label
                                    + "; did you forget to register a subtype?"
                        )
                    }

                    // The cast is unchecked; the delegate produces the registered subtype, which
                    // is assignable to R.
                    return delegate.fromJsonTree(jsonElement) as R
                }

                @Throws(IOException::class)
                override fun write(writer: JsonWriter, value: R) {
                    // The lookup uses the exact runtime class, so a subclass of a registered
                    // subtype is not found and causes the error below.
                    val srcType: Class<*> = value!!.javaClass
                    val label = subtypeToLabel[srcType]
                    @Suppress("UNCHECKED_CAST")
                    val delegate = subtypeToDelegate[srcType] as TypeAdapter<R>?
                            ?: throw JsonParseException(
                                "cannot serialize " + srcType.name
                                        + "; did you forget to register a subtype?"
                            )
                    // Throws IllegalStateException if the delegate produces something other than a
                    // JSON object.
                    val jsonObject = delegate.toJsonTree(value).asJsonObject

                    // A subtype with its own field named like the type field would clash with the
                    // label, so serialisation fails.
                    if (jsonObject.has(typeFieldName)) {
                        throw JsonParseException(
                            "cannot serialize " + srcType.name
                                    + " because it already defines a field named " + typeFieldName
                        )
                    }
                    // A fresh object is built so the label comes first, for example
                    // {"type":"a","x":1}.
                    val clone = JsonObject()
                    clone.add(typeFieldName, JsonPrimitive(label))

                    for (e in jsonObject.entrySet()) {
                        clone.add(e.key, e.value)
                    }
                    Streams.write(clone, writer)
                }
            }.nullSafe()
        }
    }

    /**
     * Registers a subtype for a label as identifier.
     *
     * @param subtype Subtype to create the adapter for.
     * @param label Unique name under which the subtype can be identified by.
     */
    fun registerSubtype(subtype: Class<out T>, label: String): RuntimeTypeAdapters<T> {
        // Duplicate classes or labels throw IllegalArgumentException and leave both maps
        // unchanged; the method returns this so calls can be chained.
        require(!subtypeToLabel.containsKey(subtype)
                && !labelToSubtype.containsKey(label)) { "types and labels must be unique" }
        labelToSubtype.set(label, subtype)
        subtypeToLabel.set(subtype, label)
        return this
    }
}
