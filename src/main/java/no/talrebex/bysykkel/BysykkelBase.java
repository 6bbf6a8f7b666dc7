/*
 * An empty public class with no fields, methods or explicit constructor.
 */
package no.talrebex.bysykkel;

public class BysykkelBase {
}
