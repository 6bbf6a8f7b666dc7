/*
 * Names the three hint states the email field can show.
 */
package no.talrebex.bysykkel.ui.profile.edit

enum class InputHint {
    HINT,
    REQUIRED,
    EMPTY
}
