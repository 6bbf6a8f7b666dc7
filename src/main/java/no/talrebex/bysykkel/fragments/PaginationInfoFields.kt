/*
 * Converts the paginationInfoFields fragment on Paginated, whose only data is the hasNextPage flag
 * inside paginationInfo, into Kotlin values and back. invoke reads __typename and then the nested
 * object through PaginationInfo.invoke. marshaller writes both back using the same descriptor
 * indices. Every field is required, so any missing value throws while reading.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader

data class PaginationInfoFields(
  val __typename: String,
  val paginationInfo: PaginationInfo
) {

  fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      // paginationInfo is non-null, so the nested object is always written.
      writer.writeObject(FIELDS[1], paginationInfo.marshaller())
    }
  }

  data class PaginationInfo(
    val __typename: String,
    val hasNextPage: Boolean
  ) {

    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(FIELDS[0], __typename)
        writer.writeBoolean(FIELDS[1], hasNextPage)
      }
    }

    companion object {
      /**
       * Both descriptors are non-optional, matching the forced reads in invoke.
       */
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("hasNextPage", "hasNextPage", null, false, null)
        )

      operator fun invoke(reader: ResponseReader): PaginationInfo {
        val __typename = reader.readString(FIELDS[0])!!
        // A missing hasNextPage throws here through !! rather than defaulting to false.
        val hasNextPage = reader.readBoolean(FIELDS[1])!!

        return PaginationInfo(
        __typename = __typename,
        hasNextPage = hasNextPage
      )
    }
  }
}

  companion object {
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("paginationInfo", "paginationInfo", null, false, null)
        )

      /**
       * The fragment applies to the Paginated type, and its selection must match the FIELDS
       * arrays.
       */
      val QUERY_DOCUMENT: String = """
          |fragment paginationInfoFields on Paginated {
          |  __typename
          |  paginationInfo {
          |    __typename
          |    hasNextPage
          |  }
          |}
        """.trimMargin()

      operator fun invoke(reader: ResponseReader): PaginationInfoFields {
      val __typename = reader.readString(FIELDS[0])!!

      // The lambda builds PaginationInfo from the reader it is given. The trailing !! throws if
      // paginationInfo is absent.
      val paginationInfo = reader.readObject<PaginationInfo>(FIELDS[1]) { reader ->
        PaginationInfo(reader)
      }!!

      return PaginationInfoFields(
      __typename = __typename,
      paginationInfo = paginationInfo
      )
      }
      }
      }
