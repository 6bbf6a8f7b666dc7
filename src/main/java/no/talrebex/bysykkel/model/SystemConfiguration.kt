/*
 * Reads the system configuration from the remote query, treating a missing checkbox flag as false.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.SystemQuery

data class SystemConfiguration(val showAgreedToSendDataToThirdParties: Boolean) {

  companion object {
    fun fromRemote(remoteConfiguration: SystemQuery.Configuration) = SystemConfiguration(remoteConfiguration.showAgreedToSendDataToThirdPartiesCheckbox ?: false)
  }
}
