/*
 * Outcome of a profile save, emitted after each update attempt.
 */
package no.talrebex.bysykkel.ui.profile.edit

enum class UpdateResult {
    SUCCESSFULLY_UPDATED,
    SOMETHING_WENT_WRONG_RETRY
}
