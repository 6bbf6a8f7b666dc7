/*
 * Converts the orderLinesFields fragment on Order, a list of order lines each with a total and an
 * optional title, into Kotlin values and back. invoke reads the list, and each element is built by
 * OrderLine.invoke. marshaller writes the list by passing each element's own marshaller to the
 * item writer. Descriptor indices in FIELDS match those used in the read and write steps.
 */
package no.talrebex.bysykkel.fragments

import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomScalarType

data class OrderLinesFields(
  val __typename: String,
  val orderLines: List<OrderLine>
) {

  fun marshaller(): ResponseFieldMarshaller {
    return ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(FIELDS[0], __typename)
      // The callback receives the list and writes each element as an object through that element's
      // marshaller. The null-safe calls pass through even though orderLines itself is non-null.
      writer.writeList(FIELDS[1], orderLines) { value, listItemWriter ->
        value?.forEach { value ->
          listItemWriter.writeObject(value?.marshaller())
          }
        }
    }
  }

  data class OrderLine(
    val __typename: String,
    val totalAmount: Double,
    val orderLineTitle: String?
  ) {

    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(FIELDS[0], __typename)
        // totalAmount is a required MONEY scalar and is written as a custom type.
        writer.writeCustom(FIELDS[1] as ResponseField.CustomTypeField, totalAmount)
        writer.writeString(FIELDS[2], orderLineTitle)
      }
    }

    companion object {
      /**
       * Indices run from 0 to 2. Only orderLineTitle is optional.
       */
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("totalAmount", "totalAmount", null, false,
            CustomScalarType.MONEY, null),
        ResponseField.forString("orderLineTitle", "orderLineTitle", null, true, null)
        )

      operator fun invoke(reader: ResponseReader): OrderLine {
        val __typename = reader.readString(FIELDS[0])!!
        val totalAmount = reader.readCustomType<Double>(FIELDS[1] as ResponseField.CustomTypeField)!!

        // The title is optional, so it is read without !!.
        val orderLineTitle = reader.readString(FIELDS[2])
        return OrderLine(
        __typename = __typename,
        totalAmount = totalAmount,
        orderLineTitle = orderLineTitle
      )
    }
  }
}

  companion object {
      /**
       * orderLines is a required list. Its items are described by OrderLine's own FIELDS.
       */
      private val FIELDS = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("orderLines", "orderLines", null, false, null)
        )

      val QUERY_DOCUMENT: String = """
          |fragment orderLinesFields on Order {
          |  __typename
          |  orderLines {
          |    __typename
          |    totalAmount
          |    orderLineTitle
          |  }
          |}
        """.trimMargin()

      operator fun invoke(reader: ResponseReader): OrderLinesFields {
      val __typename = reader.readString(FIELDS[0])!!

      // readList calls the lambda once per element, and readObject builds each OrderLine. The
      // first !! throws if the list is absent. map { it!! } turns List<OrderLine?> into
      // List<OrderLine> and throws if any element is null. For example, three items yield three
      // OrderLine values.
      val orderLines = reader.readList<OrderLine>(FIELDS[1]) {
        it.readObject<OrderLine> { reader -> OrderLine(reader) }}!!.map { it!! }

      return OrderLinesFields(
      __typename = __typename,
      orderLines = orderLines
      )
      }
      }
      }
