package no.talrebex.bysykkel.browser

import android.content.Context
import android.graphics.BitmapFactory
import c.c.b.d_2
import c.h.e.a
import no.talrebex.bysykkel.skrova.production.R

object CustomTabsConnector {
    /**
     * Enter and exit slides match the ones CustomTabFallback uses, so both paths animate alike.
     */
    fun createIntent(context: Context) : d_2 {
        val intentBuilder = d_2.a()
        intentBuilder.e(true)
        intentBuilder.f(context, R.anim.slide_in_right, R.anim.slide_out_left)
        intentBuilder.c(context, R.anim.slide_in_left, R.anim.slide_out_right)
        intentBuilder.g(a.d(context, R.color.darkprimary))
        intentBuilder.b(BitmapFactory.decodeResource(context.resources, R.drawable.ic_arrow_back))
        return intentBuilder.a()
    }
}
