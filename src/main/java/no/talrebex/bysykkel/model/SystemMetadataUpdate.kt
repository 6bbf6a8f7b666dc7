/*
 * Carries only the opening-hours state from a smaller update query and replaces nulls with
 * defaults, so every field is non-null.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.SystemMetadataUpdateQuery

data class SystemMetadataUpdate(
    val insideOpeningHours: Boolean,
    val closedReason: String,
    val workingHours: WorkingHours
) {

    companion object {
        /**
         * A missing insideOpeningHours counts as open (true). Missing working hours become
         * WorkingHours(null, null) instead of null.
         */
        fun from(response: SystemMetadataUpdateQuery.System): SystemMetadataUpdate {
            return SystemMetadataUpdate(
                insideOpeningHours = response.insideOpeningHours ?: true,
                closedReason = response.closedReason ?: "",
                workingHours = response.workingHours?.let { WorkingHours(it.startDate, it.endDate) }
                    ?: WorkingHours(null, null)
            )
        }
    }
}
