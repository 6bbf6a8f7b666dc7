package no.talrebex.bysykkel.util

import java.util.Locale

/**
 * Only the language is compared; a country such as NO is ignored.
 */
object LocaleUtils {
    /** True for Norwegian in any of its codes (nb, nn, no). */
    fun isNorwegian(locale: Locale): Boolean =
            locale.language == "nb" || locale.language == "nn" || locale.language == "no"
}
