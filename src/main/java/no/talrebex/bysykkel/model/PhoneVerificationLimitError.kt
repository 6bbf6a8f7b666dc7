/*
 * A platform error that also carries how many minutes phone verification stays blocked.
 */
package no.talrebex.bysykkel.model

class PhoneVerificationLimitError(
    errorCode: ServerErrorCode,
    val blockedDurationInMinutes: Int
) : UipPlatformError(errorCode)
