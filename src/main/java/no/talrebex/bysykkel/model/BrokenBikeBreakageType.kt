/*
 * Models one damage category that a rider can tick when reporting a broken bike, built from the
 * remote damage report types.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.DamageReportTypesQuery

/**
 * Report a broken bike
 */
data class BrokenBikeBreakageType(
        var key: String = "",
        var description: String ="",
        var checkable: Boolean = true,
        var checked: Boolean = false ){

    /**
     * Equality and hashCode use only key, so two entries with the same key but a different
     * description or checked state count as equal, for example in sets.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as BrokenBikeBreakageType

        if (key != other.key) return false

        return true
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    companion object {
        /**
         * Copies each remote id and localized name in order, using an empty string for a null
         * name, while checkable and checked keep their defaults of true and false.
         */
        fun from(remoteDamageReportTypes: List<DamageReportTypesQuery.DamageReportType>): List<BrokenBikeBreakageType> {
            val localBreakageTypes = ArrayList<BrokenBikeBreakageType>(remoteDamageReportTypes.size)

            remoteDamageReportTypes.forEach {
                localBreakageTypes.add(BrokenBikeBreakageType().apply {
                    key = it.id
                    description = it.localizedName ?: ""
                })
            }
            return localBreakageTypes
        }
    }
}
