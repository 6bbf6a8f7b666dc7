/*
 * Open base class whose only state is a nullable id.
 */
package no.talrebex.bysykkel.model

open class ObosGiveAway(
    val id: String?
)
