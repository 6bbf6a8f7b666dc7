/*
 * Defines two profile status levels, NORMAL and WARNING.
 */
package no.talrebex.bysykkel.ui.profile

enum class ProfileStatusLevel {
    NORMAL,
    WARNING
}
