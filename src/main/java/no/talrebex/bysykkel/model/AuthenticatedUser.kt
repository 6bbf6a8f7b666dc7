/*
 * Pairs a user with its token; both can be reassigned later.
 */
package no.talrebex.bysykkel.model

class AuthenticatedUser(
    var user: User,
    var token: String
)
