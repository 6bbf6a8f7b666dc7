package no.talrebex.bysykkel.model

import com.google.gson.annotations.SerializedName

/**
 * Simple POJO for the state of a payment flow, read by Gson.
 * Field [paymentStatus] is mapped from the "payment-state" key.
 */
data class PaymentFlowState(
    @SerializedName("payment-state")
    var paymentStatus: String? = null
)
