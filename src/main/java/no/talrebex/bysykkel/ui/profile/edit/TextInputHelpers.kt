/*
 * Sets a TextInputLayout's helper text from an InputHint: the email hint string, the
 * required-field string, or empty text for any other value.
 */
@file:JvmName("TextInputHelpers")

package no.talrebex.bysykkel.ui.profile.edit

import com.google.android.material.textfield.TextInputLayout

import no.talrebex.bysykkel.skrova.production.R

fun applyHint(view: TextInputLayout, textType: InputHint) {
    when (textType) {
        InputHint.HINT -> view.context.getString(R.string.onboarding_profile_data_email_hint)
        InputHint.REQUIRED -> view.context.getString(R.string.input_required)
        else -> ""
    }.also {
        view.helperText = it
    }
}
