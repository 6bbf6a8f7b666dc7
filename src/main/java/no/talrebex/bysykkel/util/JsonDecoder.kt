package no.talrebex.bysykkel.util

import com.google.gson.Gson

/** Gives the Gson that decodes JSON handed over by the web pages' JavaScript bridge. */
object JsonDecoder {
    /**
     * Returns [gson] as given; no adapters are added here.
     */
    fun create(gson: Gson): Gson = gson
}

/**
 * Same as JsonDecoder.create.
 */
fun withTypeAdapters(gson: Gson): Gson = JsonDecoder.create(gson)
