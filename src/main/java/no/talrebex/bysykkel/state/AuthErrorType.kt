/*
 * The auth failure kinds that AuthErrorReporter emits, taken from server codes or HTTP statuses.
 */
package no.talrebex.bysykkel.state

enum class AuthErrorType {
    MISSING_AUTH_TOKEN,
    INVALID_AUTH_TOKEN,
    HTTP_UNAUTHORISED,
    HTTP_FORBIDDEN
}
