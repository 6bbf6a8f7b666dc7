/*
 * Carries one flag for onResume: whether notifications are enabled.
 */
package no.talrebex.bysykkel.ui.main

data class MainResumeData(val areNotificationsEnabled: Boolean)
