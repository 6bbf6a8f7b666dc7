package no.talrebex.bysykkel.util

import java.util.Locale

/**
 * Uses the default locale, so under Turkish an "I" lowercases to a dotless i.
 */
object EnumTextFormatter {
    /** An enum constant name as text, e.g. "SUBSCRIPTION_RENEWAL" gives "Subscription renewal". */
    fun format(name: String): String =
            name.replace('_', ' ').lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
}
