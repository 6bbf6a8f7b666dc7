/*
 * Callbacks for an action and for a dismissal, both without arguments.
 */
package no.talrebex.bysykkel.support

interface ThrottledEventListener {
    fun onAction()
    fun onDismiss()
}
