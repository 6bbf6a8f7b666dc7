/*
 * Collects partner discount inputs through a Builder that mutates one instance and refuses to
 * build without a Milan ATM input.
 */
package no.talrebex.bysykkel.model

class PartnerDiscountInput {
    var milanAtmInput: MilanAtmInput? = null

    class Builder {
        private val partnerDiscountInput: PartnerDiscountInput = PartnerDiscountInput()

        fun addMilanAtmInput(milanAtmInput: MilanAtmInput): Builder {
            this.partnerDiscountInput.milanAtmInput = milanAtmInput
            return this
        }

        fun build(): PartnerDiscountInput {

            // If no input was added, build throws IllegalStateException.
            if (this.partnerDiscountInput.milanAtmInput == null) {
                throw IllegalStateException("Any partner discount input is missing")
            }

            return this.partnerDiscountInput
        }
    }
}
