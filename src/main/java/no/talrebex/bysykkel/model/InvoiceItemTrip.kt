/*
 * Data-less singleton that InvoiceItem.fromRemote returns for every InvoiceItemTrip item.
 */
package no.talrebex.bysykkel.model

object InvoiceItemTrip: InvoiceItem()
