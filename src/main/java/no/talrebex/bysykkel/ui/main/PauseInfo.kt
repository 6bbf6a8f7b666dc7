package no.talrebex.bysykkel.ui.main

/**
 * Whether the active-trip banner shows its pause button, and whether that button can be pressed.
 */
data class PauseInfo(
    val pauseVisible: Boolean,
    val pauseEnabled: Boolean
)
