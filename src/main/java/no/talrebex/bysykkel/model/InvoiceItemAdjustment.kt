/*
 * Data-less singleton that InvoiceItem.fromRemote returns for every InvoiceItemAdjustment item.
 */
package no.talrebex.bysykkel.model

object InvoiceItemAdjustment: InvoiceItem()
