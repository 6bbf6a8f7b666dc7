/*
 * Extension functions that set or recolor the four relative compound drawables (start, top, end,
 * bottom) of a TextView. One builds the slots from alignment-tagged inputs, then sizes and tints
 * them. The others reread the current drawables, tint the chosen slots and reinstall all four.
 */
package no.talrebex.bysykkel.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.content.ContextCompat

fun TextView.applyCompoundDrawables(vararg compoundDrawableInputs: CompoundDrawableInput) {
	val drawables = arrayOfNulls<Drawable>(4)
	val sizes = arrayOfNulls<DrawableSize>(4)
	val tintLists = arrayOfNulls<ColorStateList>(4)

	for (input in compoundDrawableInputs) {
		// The alignment ordinal is the slot index handed positionally to
		// setCompoundDrawablesRelative. A later input with the same alignment overwrites an
		// earlier one.
		drawables[input.alignment.ordinal] = input.drawable
		sizes[input.alignment.ordinal] = input.size
		tintLists[input.alignment.ordinal] = input.tint
	}

	// Tint all drawables
	for (index in 0..3) {
		// Bounds are set for every slot; only slots with a tint list are tinted.
		val tintList = tintLists[index]
		// mutate() keeps the tint and bounds from spreading to other drawables sharing the same
		// state.
		val drawable = if (drawables[index] != null) drawables[index]!!.mutate() else null
		if (drawable != null) {
			if (tintList != null) drawable.setTintList(tintList)
			drawable.setBounds(0, 0,
					sizes[index]?.width ?: drawable.intrinsicWidth,
					sizes[index]?.height ?: drawable.intrinsicHeight)
		}
	}

	// Populate all new drawables
	setCompoundDrawablesRelative(
			drawables[0],
			drawables[1],
			drawables[2],
			drawables[3]
	)
}

fun TextView.tintCompoundDrawables(colorResIds: Array<Int?>) {
	val drawables = compoundDrawablesRelative

	// Tint all drawables
	for (i in 0..3) {
		// colorResIds needs at least four entries. A null or 0 entry leaves that slot's drawable
		// as it was.
		if (colorResIds[i] == null) continue
		if (colorResIds[i] == 0) continue
		val color = ContextCompat.getColor(context, colorResIds[i]!!)
		drawables[i]?.mutate()?.setTint(color)
	}

	// Populate all new drawables
	setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
}

fun TextView.applyCompoundTintLists(colorStateLists: Array<Int?>) {
	val drawables = compoundDrawablesRelative

	// Tint all drawables
	for (i in 0..3) {
		if (colorStateLists[i] == null) continue
		if (colorStateLists[i] == 0) continue
		val colorList: ColorStateList? = ContextCompat.getColorStateList(context, colorStateLists[i]!!)
		drawables[i]?.mutate()?.setTintList(colorList)
	}

	// Populate all new drawables
	setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
}
