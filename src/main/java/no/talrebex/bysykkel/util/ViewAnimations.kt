/*
 * Four View extensions show or hide a view by playing a slide animation loaded from an animation
 * resource. Each turns on a hardware layer before starting and turns it off when the animation
 * ends. Slide-ins make the view visible as the animation starts, while slide-outs set it to GONE
 * and clear the animation once it ends.
 */
package no.talrebex.bysykkel.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import no.talrebex.bysykkel.skrova.production.R

/** Slide in this view from the left, revealing it. */
fun View.slideInFromLeft() {
    // The layer is released only in onAnimationEnd, so an animation that is cancelled without
    // ending leaves the view on a hardware layer.
    setLayerType(View.LAYER_TYPE_HARDWARE, null)

    val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_in_left_medium)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // Visibility is switched by the listener when the animation begins, so the caller does
            // not need to make the view visible first.
            visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
            setLayerType(View.LAYER_TYPE_NONE, null)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    })

    startAnimation(animation)
}

/** Slide in this view from the right, revealing it. */
fun View.slideInFromRight() {
    setLayerType(View.LAYER_TYPE_HARDWARE, null)

    val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_in_right_medium)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
            setLayerType(View.LAYER_TYPE_NONE, null)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    })

    startAnimation(animation)
}

/** Slide out this view to the left, hiding it. */
fun View.slideOutToLeft() {
    setLayerType(View.LAYER_TYPE_HARDWARE, null)

    val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_out_left_medium)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            // GONE is set only after the slide finishes, so the view stays drawn while moving out.
            // clearAnimation then detaches the finished animation.
            visibility = View.GONE
            setLayerType(View.LAYER_TYPE_NONE, null)
            clearAnimation()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    })

    startAnimation(animation)
}

/** Slide out this view to the right, hiding it. */
fun View.slideOutToRight() {
    setLayerType(View.LAYER_TYPE_HARDWARE, null)

    val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.onboarding_slide_out_right_medium)
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            visibility = View.GONE
            setLayerType(View.LAYER_TYPE_NONE, null)
            clearAnimation()
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    })

    startAnimation(animation)
}
