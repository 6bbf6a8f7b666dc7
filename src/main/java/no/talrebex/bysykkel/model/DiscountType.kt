/*
 * Marks whether a discount amount is a fixed sum or a relative one.
 */
package no.talrebex.bysykkel.model

enum class DiscountType {
    RELATIVE, ABSOLUTE
}
