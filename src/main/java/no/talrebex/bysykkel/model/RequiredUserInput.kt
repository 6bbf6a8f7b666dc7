/*
 * Wraps the single email flag of the RequiredUserInputFields query result, and from() copies it
 * across unchanged.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.RequiredUserInputFieldsQuery

data class RequiredUserInput(
    val email: Boolean
) {
    companion object {
        fun from(networkData: RequiredUserInputFieldsQuery.RequiredUserInputFields): RequiredUserInput {
            return RequiredUserInput(
                email = networkData.email
            )
        }
    }
}
