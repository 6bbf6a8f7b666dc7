/*
 * Turns a failure into an AuthErrorType and sends it to subscribers through a publish subject;
 * failures that match no auth case are dropped without logging.
 */
package no.talrebex.bysykkel.state

import com.apollographql.apollo.exception.ApolloHttpException

import io.reactivex.subjects.PublishSubject as b_2

import no.talrebex.bysykkel.model.UipPlatformError

class AuthErrorReporter {
    /**
     * A publish subject keeps no value, so only subscribers already attached when reportError runs
     * see an event.
     */
    val authErrorSubject: b_2<AuthErrorType> = b_2.create()


    fun reportError(t: Throwable) {

        val authError = when (t) {
            is UipPlatformError -> when (t.serverErrorCode) {
                UipPlatformError.ServerErrorCode.ERR_MISSING_AUTH_TOKEN -> AuthErrorType.MISSING_AUTH_TOKEN
                UipPlatformError.ServerErrorCode.ERR_INVALID_AUTH_TOKEN -> AuthErrorType.INVALID_AUTH_TOKEN
                else -> null
            }
            is ApolloHttpException -> when (t.code()) {
                401 -> AuthErrorType.HTTP_UNAUTHORISED
                403 -> AuthErrorType.HTTP_FORBIDDEN
                else -> null
            }
            else -> null
        }

        // For example, an ApolloHttpException with code 500 maps to null, so nothing is logged or
        // emitted.
        authError?.let {
            timber.log.Timber.w("Auth error: $it")
            authErrorSubject.onNext(it)
        }
    }
}
