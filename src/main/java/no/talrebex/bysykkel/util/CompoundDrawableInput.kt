package no.talrebex.bysykkel.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/**
 * One compound drawable for applyCompoundDrawables: the drawable, its optional size and tint, and
 * the side of the text it goes on.
 */
class CompoundDrawableInput(
		val drawable: Drawable?,
		val size: DrawableSize? = null,
		val tint: ColorStateList?,
		val alignment: DrawableAlignment
)

/** Slots in the order setCompoundDrawablesRelative takes them. */
enum class DrawableAlignment {
	/**
	 * Keep this order: it follows the start, top, end and bottom parameters of
	 * setCompoundDrawablesRelative.
	 */
	START, TOP, END, BOTTOM
}

data class DrawableSize(val width: Int, val height: Int)
