package no.talrebex.bysykkel.browser

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient

/**
 * Passing null as the package list leaves the choice to the default browser when it supports
 * Custom Tabs.
 */
object CustomTabsHelper {
    /**
     * The package of the preferred browser that supports Custom Tabs, or null when none is
     * installed.
     */
    fun findCustomTabsPackage(context: Context): String? = CustomTabsClient.getPackageName(context, null)
}
