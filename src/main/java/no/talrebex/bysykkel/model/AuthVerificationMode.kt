/*
 * Lists the verification flows and maps each one to the remote AuthAction of the same name.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.AuthAction

enum class AuthVerificationMode {
    LOGIN,
    UPDATE,
    SIGNUP;

    companion object {
        /**
         * The when is exhaustive, so adding a constant without a mapping will not compile.
         */
        fun toRemote(authVerificationMode: AuthVerificationMode) = when(authVerificationMode) {
            LOGIN -> AuthAction.LOGIN
            UPDATE -> AuthAction.UPDATE
            SIGNUP -> AuthAction.SIGNUP
        }
    }
}
