package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p
import j.i_2
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.PaymentMethodErrorCode

class RemovePaymentMethodMutation
  : m<RemovePaymentMethodMutation.Data, RemovePaymentMethodMutation.Data, n.c_2> {

  data class Data(val removePaymentMethod: RemovePaymentMethod) : n.b_2 {
    
    companion object {
      private val fields = arrayOf(
          r.a.h("removePaymentMethod", "removePaymentMethod", null, false, null)
      )

      /**
       * removePaymentMethod is declared non-null, so a null result in the response throws here
       * instead of yielding a Data.
       */
      fun parse(reader: e.a.a.h.v.o): Data {
        return Data(
            removePaymentMethod = reader.d<RemovePaymentMethod>(fields[0]) { reader ->
              RemovePaymentMethod.parse(reader)
            }!!
        )
      }
    }
    
    override fun a(): e.a.a.h.v.n {
      val companion = e.a.a.h.v.n.a_4
      return object : e.a.a.h.v.n {
        override fun a(writer: p) {
          writer.c(fields[0], this@Data.removePaymentMethod.marshaller())
        }
      }
    }
  }

  
  data class RemovePaymentMethod(
    val __typename: String,
    val asObjectDeleted: AsObjectDeleted?,
    val asPaymentMethodError: AsPaymentMethodError?
  ) {
    
    companion object {
      // The inline fragments are chosen by the value of __typename.
      private val fields = arrayOf(
          r.a.i("__typename", "__typename", null, false, null),
          r.a.e("__typename", "__typename", listOf(r.c_2.a.a("ObjectDeleted"))),
          r.a.e("__typename", "__typename", listOf(r.c_2.a.a("PaymentMethodError")))
      )

      /**
       * __typename must be present, so it is read with !! and a missing value throws; each
       * fragment is null unless its type condition matches, so at most one of asObjectDeleted and
       * asPaymentMethodError is normally set.
       */
      fun parse(reader: e.a.a.h.v.o): RemovePaymentMethod {
        return RemovePaymentMethod(
            __typename = reader.f(fields[0])!!,
            asObjectDeleted = reader.b(fields[1]) { reader ->
              AsObjectDeleted.parse(reader)
            },
            asPaymentMethodError = reader.b(fields[2]) { reader ->
              AsPaymentMethodError.parse(reader)
            }
        )
      }
    }
    
    /**
     * The fragment marshallers write into the same object as __typename, not under a field of
     * their own, and a null fragment contributes nothing.
     */
    fun marshaller(): e.a.a.h.v.n {
      val companion = e.a.a.h.v.n.a_4
      return object : e.a.a.h.v.n {
        override fun a(writer: p) {
          writer.f(fields[0], this@RemovePaymentMethod.__typename)
          writer.g(this@RemovePaymentMethod.asObjectDeleted?.marshaller())
          writer.g(this@RemovePaymentMethod.asPaymentMethodError?.marshaller())
        }
      }
    }
  }

  
  data class AsObjectDeleted(val __typename: String, val id: String) {
    
    companion object {
      private val fields = arrayOf<r>(
          r.a.i("__typename", "__typename", null, false, null),
          r.a.b("id", "id", null, false, CustomType.ID, null)
      )

      fun parse(reader: e.a.a.h.v.o): AsObjectDeleted {
        return AsObjectDeleted(
            __typename = reader.f(fields[0])!!,
            id = reader.c<String>(fields[1] as r.d_2)!!
        )
      }
    }
    
    fun marshaller(): e.a.a.h.v.n {
      val companion = e.a.a.h.v.n.a_4
      return object : e.a.a.h.v.n {
        override fun a(writer: p) {
          writer.f(fields[0], this@AsObjectDeleted.__typename)
          writer.b(fields[1] as r.d_2, this@AsObjectDeleted.id)
        }
      }
    }
  }

  
  data class AsPaymentMethodError(
    val __typename: String,
    val message: String,
    val errorCode: PaymentMethodErrorCode
  ) {
    
    companion object {
      private val fields = arrayOf(
          r.a.i("__typename", "__typename", null, false, null),
          r.a.i("message", "message", null, false, null),
          r.a.d("errorCode", "errorCode", null, false, null)
      )

      fun parse(reader: e.a.a.h.v.o): AsPaymentMethodError {
        return AsPaymentMethodError(
            __typename = reader.f(fields[0])!!,
            message = reader.f(fields[1])!!,
            errorCode = PaymentMethodErrorCode.fromRawValue(reader.f(fields[2])!!)
        )
      }
    }
    
    fun marshaller(): e.a.a.h.v.n {
      val companion = e.a.a.h.v.n.a_4
      return object : e.a.a.h.v.n {
        override fun a(writer: p) {
          writer.f(fields[0], this@AsPaymentMethodError.__typename)
          writer.f(fields[1], this@AsPaymentMethodError.message)
          writer.f(fields[2], this@AsPaymentMethodError.errorCode.rawValue)
        }
      }
    }
  }

  override fun d(): e.a.a.h.v.m<Data> {
    val companion = e.a.a.h.v.m.a_4
    return DataResponseParser()
  }

  override fun g(): n.c_2 = n.b_4

  override fun e() = document

  override fun f(data: Data) = data

  override fun c() = operationId

  // autoPersistQueries and withQueryDocument decide whether the request carries the operationId,
  // the document, or both.
  override fun b(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: t
  ): i_2 = h_2.a(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)

  override fun a(): o = operation

  class DataResponseParser : e.a.a.h.v.m<Data> {
    override fun a(responseReader: e.a.a.h.v.o): Data? = Data.parse(responseReader)
  }

  companion object {
    /**
     * This hash identifies the operation when queries are persisted; it has to change whenever the
     * document text below changes.
     */
    private val operationId: String =
        "f4b53f0c96d62947c471d3797a6ce396623968f9749dba44e938501d6f152a81"
    /**
     * The selection set has to stay in step with the fields arrays of Data, RemovePaymentMethod
     * and the two fragment classes, or parsing will look for names the server never sent.
     */
    private val document: String = k_2.a("""mutation RemovePaymentMethod {
          |  removePaymentMethod {
          |    __typename
          |    ... on ObjectDeleted {
          |      id
          |    }
          |    ... on PaymentMethodError {
          |      message
          |      errorCode
          |    }
          |  }
          |}""".trimMargin())

    private val operation: o = object : o {
      override fun a() = "RemovePaymentMethod"
    }
  }
}
