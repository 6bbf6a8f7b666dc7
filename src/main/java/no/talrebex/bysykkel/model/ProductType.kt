/*
 * Lists the two product types, ABSOLUTE and RELATIVE.
 */
package no.talrebex.bysykkel.model

enum class ProductType {
    ABSOLUTE,
    RELATIVE
}
