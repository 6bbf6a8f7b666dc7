/*
 * Builds the app's standard CustomTabsIntent: title shown, slide animations, darkprimary toolbar
 * color and a back-arrow close icon.
 */
package no.talrebex.bysykkel.browser

import android.content.Context
import android.graphics.BitmapFactory
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import no.talrebex.bysykkel.skrova.production.R

object CustomTabsConnector {
    fun createIntent(context: Context) : CustomTabsIntent {
        val intentBuilder = CustomTabsIntent.Builder()
        intentBuilder.setShowTitle(true)
        // Entry slides in from the right, the same as the WebviewActivity fallback, and exit
        // reverses it.
        intentBuilder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)
        intentBuilder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right)
        intentBuilder.setToolbarColor(ContextCompat.getColor(context, R.color.darkprimary))
        intentBuilder.setCloseButtonIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_arrow_back))
        return intentBuilder.build()
    }
}
