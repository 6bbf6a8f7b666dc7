/*
 * Input object telling the server how to order invoices. Its marshaller writes each field only
 * when the Input is defined, and sends enum raw values as strings.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.InputType as l_2

/**
 * Indicates how to sort invoices.
 */
data class InvoiceSort(
  /**
   * Sort order by a given field value.
   */
  val orderBy: Input<InvoiceSortField> = Input.optional(InvoiceSortField.safeValueOf("id")),
  /**
   * Direction to sort the rows.
   */
  val orderDirection: Input<SortDirection> = Input.optional(SortDirection.safeValueOf("DESC"))
) : l_2 {
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      // An Input.absent() field is left out entirely, which is not the same as sending a defined
      // null.
      if (orderBy.defined) {
        // Both defaults are Input.optional, so with no arguments both fields are written, with
        // orderBy as "id". Passing Input.optional(null) writes an explicit null.
        writer.writeString("orderBy", orderBy.value?.rawValue)
      }
      if (orderDirection.defined) {
        writer.writeString("orderDirection", orderDirection.value?.rawValue)
      }
    }
  }
}
