/*
 * Pagination and ordering input for list queries. Every field defaults to Input.absent(), so the
 * marshaller writes only the options a caller sets explicitly.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.InputType as l_2

/**
 * Query options for a paginated list of results.
 */
data class QueryOptions(
  /**
   * Result page number
   */
  val page: Input<Int?> = Input.absent(),
  /**
   * Number of results per page
   */
  val perPage: Input<Int?> = Input.absent(),
  /**
   * Result order
   */
  val order: Input<String?> = Input.absent(),
  /**
   * The field to order by
   */
  val orderBy: Input<String?> = Input.absent(),
  val showDeleted: Input<Boolean?> = Input.absent()
) : l_2 {
  /**
   * For example, QueryOptions(page = Input.optional(2), perPage = Input.optional(20)) writes just
   * page 2 and perPage 20, and the other three keys never appear.
   */
  override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
    override fun marshal(writer: InputFieldWriter) {
      // A defined Input holding null writes an explicit null, which is different from leaving the
      // field out.
      if (page.defined) {
        writer.writeInt("page", page.value)
      }
      if (perPage.defined) {
        writer.writeInt("perPage", perPage.value)
      }
      if (order.defined) {
        writer.writeString("order", order.value)
      }
      if (orderBy.defined) {
        // order and orderBy are plain strings, so no enum check happens before they are sent.
        writer.writeString("orderBy", orderBy.value)
      }
      if (showDeleted.defined) {
        writer.writeBoolean("showDeleted", showDeleted.value)
      }
    }
  }
}
