/*
 * Wraps a platform error from the server as an unchecked exception that carries a code, the
 * server's message and a uuid. One constructor reads these from an Apollo GraphQL error. Its
 * "code" and "uuid" custom attributes go through private helpers, which fall back to ERR_GENERIC
 * or an empty string. The other two constructors take the values directly.
 * getLocalizedErrorDescription turns the code into user-facing text, and isAuthError and toString
 * read the same three fields.
 */
package no.talrebex.bysykkel.model

import android.content.Context


import java.util.TimeZone

import timber.log.Timber

import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode.*
import no.talrebex.bysykkel.skrova.production.R
import no.talrebex.bysykkel.DataModelStore
import no.talrebex.bysykkel.type.PhoneVerificationError
import no.talrebex.bysykkel.util.DateFormatter
import com.apollographql.apollo.api.Error as h_2

open class UipPlatformError : RuntimeException {

    /**
     * Server codes are matched to these constants by exact name through valueOf, so renaming a
     * constant sends that server code to ERR_GENERIC.
     */
    enum class ServerErrorCode {
        ERR_GENERIC,
        ERR_EMPTY_RESPONSE,
        ERR_INVALID_DOCKGROUP,
        ERR_NO_AVAILABLE_DOCKS,
        ERR_SYSTEM_CLOSED,
        ERR_DOCKGROUP_CLOSED,
        ERR_NO_VEHICLES_AVAILABLE,
        ERR_INVALID_TRIP,
        ERR_UNKNOWN_PHONE_NUMBER,
        ERR_IN_USE_PHONE_NUMBER,
        ERR_INVALID_PHONE_NUMBER,
        ERR_INVALID_PHONE_VERIFICATION_CODE,
        ERR_VALUE_CODE_UNKNOWN,
        ERR_VALUE_CODE_USED,
        ERR_VALUE_CODE_EXPIRED,
        ERR_VALUE_CODE_NO_LONGER_AVAILABLE,
        ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION,
        ERR_PAYMENT_ERROR,
        ERR_PAYMENT_DECLINED,
        ERR_INVALID_AUTH_TOKEN,
        ERR_MISSING_AUTH_TOKEN,
        ERR_MAX_PENALTY_POINTS_REACHED,
        ERR_VEHICLE_NO_LONGER_AVAILABLE_FOR_SELECTION,
        ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN,
        ERR_VALIDATION_FAILED,
        ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT,
        ERR_PHONE_VERIFICATION_DENIED,
        ERR_PHONE_VERIFICATION_ERROR,
        ERR_PHONE_VERIFICATION_EXPIRED,
        ERR_PHONE_VERIFICATION_NOT_FOUND,
        ERR_PHONE_VERIFICATION_PENDING,
        ERR_COOLOFF_PERIOD,
        ERR_USER_CARD_EXPIRED,
        ERR_USER_MUST_ADD_PAYMENT_CARD,
        ERR_UNRESPONSIVE_DOCKGROUP,
        ERR_UNRESPONSIVE_CONTROLLER,
        ERR_MAX_VEHICLE_COUNT_REACHED,
        ERR_TOO_MANY_REQUESTS,
        ERR_DOCKGROUP_UNAVAILABLE,
        ERR_DOCKGROUP_IN_SUPERVISOR_MODE;

        companion object {
            /**
             * Matches by name. Any PhoneVerificationError value not listed maps to ERR_GENERIC
             * rather than throwing.
             */
            fun fromPhoneVerificationError(code: PhoneVerificationError): ServerErrorCode {
                return when (code) {
                    PhoneVerificationError.ERR_PHONE_VERIFICATION_ERROR -> ERR_PHONE_VERIFICATION_ERROR
                    PhoneVerificationError.ERR_INVALID_PHONE_NUMBER -> ERR_INVALID_PHONE_NUMBER
                    PhoneVerificationError.ERR_UNKNOWN_PHONE_NUMBER -> ERR_UNKNOWN_PHONE_NUMBER
                    PhoneVerificationError.ERR_IN_USE_PHONE_NUMBER -> ERR_IN_USE_PHONE_NUMBER
                    PhoneVerificationError.ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT -> ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT
                    PhoneVerificationError.ERR_PHONE_VERIFICATION_NOT_FOUND -> ERR_PHONE_VERIFICATION_NOT_FOUND
                    PhoneVerificationError.ERR_INVALID_PHONE_VERIFICATION_CODE -> ERR_INVALID_PHONE_VERIFICATION_CODE
                    PhoneVerificationError.ERR_PHONE_VERIFICATION_DENIED -> ERR_PHONE_VERIFICATION_DENIED
                    PhoneVerificationError.ERR_PHONE_VERIFICATION_EXPIRED -> ERR_PHONE_VERIFICATION_EXPIRED
                    else -> ERR_GENERIC
                }
            }
        }
    }

    /**
     * Each field is assigned exactly once, in whichever constructor runs. The message and uuid are
     * empty strings, never null, when the server gives none.
     */
    val serverErrorCode: ServerErrorCode
    val platformMessage: String
    val uuid: String

    /**
     * For example, customAttributes {"code": "ERR_INVALID_TRIP", "uuid": some string} gives
     * ERR_INVALID_TRIP with that uuid. A missing or non-string "code" gives ERR_GENERIC.
     */
    constructor(errorFromServer: h_2) {
        serverErrorCode = errorFromServer.customAttributes["code"].toserverErrorCode()
        platformMessage = errorFromServer.message
        uuid = errorFromServer.customAttributes["uuid"].toUuid()
    }

    constructor(serverErrorCode: ServerErrorCode, message: String, uuid: String) {
        this.serverErrorCode = serverErrorCode
        this.platformMessage = message
        this.uuid = uuid
    }

    /**
     * Logs at error level on every construction. It leaves the message and uuid empty, so toString
     * prints only the code.
     */
    constructor(serverErrorCode: ServerErrorCode) {
        Timber.e("Error created, based on platform error code: %s", serverErrorCode)
        this.serverErrorCode = serverErrorCode
        platformMessage = ""
        uuid = ""
    }

    /**
     * Codes with no branch fall to the generic something_went_wrong text. These include
     * ERR_EMPTY_RESPONSE, the auth-token codes and the phone-verification codes.
     */
    fun getLocalizedErrorDescription(context: Context): String {
        return when (serverErrorCode) {
            ERR_GENERIC -> context.getString(R.string.something_went_wrong)
            ERR_INVALID_DOCKGROUP -> context.getString(R.string.platform_error_invalid_dockgroup)
            ERR_NO_AVAILABLE_DOCKS -> context.getString(R.string.no_available_docks)
            ERR_SYSTEM_CLOSED -> context.getString(R.string.platform_error_system_closed)
            // Reads the working hours and timezone from the DataModelStore singleton at call time.
            // It also reads the device's default zone id, and the formatted result fills the
            // placeholder of the closed-station string.
            ERR_DOCKGROUP_CLOSED -> {
                val workingHours = DataModelStore.instance.workingHours
                val timezone = TimeZone.getDefault().id
                context.getString(
                    R.string.platform_error_station_is_closed_with_opening_hours,
                    DateFormatter.formatWorkingHours(
                        workingHours,
                        timezone,
                        DataModelStore.instance.timezone
                    ))
            }
            ERR_DOCKGROUP_UNAVAILABLE -> context.getString(R.string.platform_error_station_not_available)
            ERR_DOCKGROUP_IN_SUPERVISOR_MODE -> context.getString(R.string.platform_error_station_in_supervisor_mode)
            // If the Gestalt lookup returns null, the elvis yields an empty string, so callers can
            // receive "" for this code and the other Gestalt-backed codes.
            ERR_NO_VEHICLES_AVAILABLE -> Gestalt.current()
                .form(context, Gestalt.TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES) ?: ""
            ERR_INVALID_TRIP -> context.getString(R.string.platform_error_invalid_trip)
            ERR_VALUE_CODE_UNKNOWN -> context.getString(R.string.platform_error_value_code_unknown)
            ERR_VALUE_CODE_USED -> context.getString(R.string.platform_error_value_code_used)
            ERR_VALUE_CODE_NO_LONGER_AVAILABLE -> context.getString(R.string.platform_error_value_code_no_longer_available)
            ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION -> context.getString(R.string.platform_error_value_code_has_sub)
            ERR_VALUE_CODE_EXPIRED -> context.getString(R.string.platform_error_value_code_expired)
            ERR_PAYMENT_ERROR -> context.getString(R.string.error_payment_default)
            ERR_PAYMENT_DECLINED -> context.getString(R.string.platform_error_purchase_declined)
            ERR_MAX_PENALTY_POINTS_REACHED -> context.getString(R.string.profile_penalties_blocked_description)
            ERR_VEHICLE_NO_LONGER_AVAILABLE_FOR_SELECTION -> Gestalt.current()
                .form(context, Gestalt.TranslationId.PLATFORM_ERROR_VEHICLE_NO_LONGER_AVAILABLE) ?: ""
            ERR_COOLOFF_PERIOD -> Gestalt.current().form(context, Gestalt.TranslationId.PLATFORM_ERROR_COOLOFF_PERIOD) ?: ""
            ERR_USER_CARD_EXPIRED -> context.getString(R.string.unlock_message_payment_card_expired)
            ERR_USER_MUST_ADD_PAYMENT_CARD -> Gestalt.current()
                .form(context, Gestalt.TranslationId.NEED_ADD_CARD_TO_RIDE) ?: ""
            ERR_UNRESPONSIVE_DOCKGROUP -> context.getString(R.string.platform_error_dock_group_unresponsive)
            ERR_UNRESPONSIVE_CONTROLLER -> context.getString(R.string.platform_error_controller_unresponsive)
            ERR_MAX_VEHICLE_COUNT_REACHED -> Gestalt.current()
                .form(context, Gestalt.TranslationId.PLATFORM_ERROR_MAX_VEHICLES_COUNT_REACHED) ?: ""
            ERR_TOO_MANY_REQUESTS -> context.getString(R.string.platform_error_too_many_requests)
            else -> context.getString(R.string.something_went_wrong)
        }
    }

    /**
     * True only for the missing and invalid auth-token codes. Every other code, including
     * ERR_GENERIC, gives false.
     */
    val isAuthError: Boolean
        get() = (serverErrorCode == ServerErrorCode.ERR_MISSING_AUTH_TOKEN
                || serverErrorCode == ServerErrorCode.ERR_INVALID_AUTH_TOKEN)

    /**
     * Empty parts are skipped. For example, an error built from ERR_GENERIC alone prints
     * "code=ERR_GENERIC", while one with a message prints "code=ERR_GENERIC, message=...".
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("code=$serverErrorCode")
        if (platformMessage.isNotEmpty()) {
            builder.append(", message=$platformMessage")
        }
        if (uuid.isNotEmpty()) {
            builder.append(", uuid=$uuid")
        }
        return builder.toString()
    }

    companion object {
        /**
         * Any non-String attribute, null included, becomes an empty string.
         */
        private fun Any?.toUuid(): String {
            return if (this is String) {
                this
            } else {
                ""
            }
        }

        /**
         * valueOf throws for names that no constant has. Such a throw is caught, logged and
         * replaced with ERR_GENERIC, so an unrecognised server code like "ERR_SOMETHING_NEW" never
         * escapes as an exception.
         */
        private fun Any?.toserverErrorCode(): ServerErrorCode {
            return if (this is String) {
                try {
                    ServerErrorCode.valueOf(this)
                } catch (t: Throwable) {
                    Timber.e("Failed to map serverside error code $this, fallback to generic")
                    ServerErrorCode.ERR_GENERIC
                }
            } else {
                Timber.e("Missing serverside error code, fallback to generic")
                ServerErrorCode.ERR_GENERIC
            }
        }
    }
}
