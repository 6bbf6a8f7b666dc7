package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import j.i_2

/**
 * Mutation with no variables that asks the server to start a payment-method setup session; the
 * result carries a redirect URL for either card provider.
 */
class AddPaymentMethodMutation : m<AddPaymentMethodMutation.Data, AddPaymentMethodMutation.Data, n.c_2> {
  override fun a(): o = operationName

  override fun b(includeDeferredFragments: Boolean, includeStream: Boolean, scalarTypeAdapters: t): i_2 =
          h_2.a(this, includeDeferredFragments, includeStream, scalarTypeAdapters)

  override fun d(): e.a.a.h.v.m<Data> = e.a.a.h.v.m.a_4.invoke {
    responseReader ->
    Data.invoke(responseReader)
  }

  override fun e(): String = document

  /**
   * The operation takes no arguments, so a shared empty variables object is returned instead of
   * building one per call.
   */
  override fun g(): n.c_2 = n.b_4

  /**
   * Hash identifying this exact query text; it has to change whenever the document string changes,
   * or the server may match a different query.
   */
  override fun c(): String = "0e4ff13ef311928840dde3a1b56024c38628dc6f083c90c9434a16e7bd973029"

  override fun f(data: Data): Data = data

  companion object {
    /**
     * The union members are selected through inline fragments, so __typename must stay in the
     * selection for the reader to tell which member arrived.
     */
    private val document: String = k_2.a(
            "mutation AddPaymentMethod {\n"
                    + "  addPaymentMethod {\n"
                    + "    __typename\n"
                    + "    ... on SetupSessionStripe {\n"
                    + "      redirectUrl\n"
                    + "    }\n"
                    + "    ... on SetupSessionPayex {\n"
                    + "      redirectUrl\n"
                    + "    }\n"
                    + "  }\n"
                    + "}")

    private val operationName: o = object : o {
      override fun a(): String = "AddPaymentMethod"
    }
  }

  data class Data(val addPaymentMethod: AddPaymentMethod) : n.b_2 {
    override fun a(): e.a.a.h.v.n = e.a.a.h.v.n.a_4.invoke {
      responseWriter ->
      responseWriter.c(Data.RESPONSE_FIELDS[0], addPaymentMethod.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              r.a.h("addPaymentMethod", "addPaymentMethod",
                      null, false, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): Data {
        // The field is declared non-null, so a missing addPaymentMethod throws here instead of
        // producing a Data with a null child.
        return Data(reader.d(RESPONSE_FIELDS[0]) { reader ->
          AddPaymentMethod.invoke(reader)
        }!!)
      }
    }
  }

  data class AddPaymentMethod(
    val __typename: String,
    val asSetupSessionStripe: AsSetupSessionStripe?,
    val asSetupSessionPayex: AsSetupSessionPayex?
  ) {
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n.a_4.invoke {
      responseWriter ->
      responseWriter.f(RESPONSE_FIELDS[0], __typename)
      // At most one of the two fragments is set for a given __typename; a null marshaller writes
      // nothing for that branch.
      responseWriter.g(asSetupSessionStripe?.marshaller())
      responseWriter.g(asSetupSessionPayex?.marshaller())
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              r.a.i("__typename", "__typename", null,
                      false, null),
              r.a.e(
                      "__typename",
                      "__typename",
                      listOf(r.c_2.a.a("SetupSessionStripe"))
              ),
              r.a.e(
                      "__typename",
                      "__typename",
                      listOf(r.c_2.a.a("SetupSessionPayex"))
              )
      )

      operator fun invoke(reader: e.a.a.h.v.o): AddPaymentMethod {
        // Reader order matches RESPONSE_FIELDS: the type name first, then Stripe, then Payex; a
        // type name matching neither leaves both fragments null.
        return AddPaymentMethod(reader.f(RESPONSE_FIELDS[0])!!, reader.b(RESPONSE_FIELDS[1]) { reader ->
          AsSetupSessionStripe.invoke(reader)
        }, reader.b(RESPONSE_FIELDS[2]) { reader ->
          AsSetupSessionPayex.invoke(reader)
        })
      }
    }
  }

  data class AsSetupSessionStripe(val __typename: String, val redirectUrl: String) {
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n.a_4.invoke {
      responseWriter ->
      responseWriter.f(RESPONSE_FIELDS[0], __typename)
      responseWriter.f(RESPONSE_FIELDS[1], redirectUrl)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              r.a.i("__typename", "__typename", null,
                      false, null),
              r.a.i("redirectUrl", "redirectUrl", null,
                      false, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): AsSetupSessionStripe {
        // Both fields are declared non-null, so a response missing redirectUrl fails here with a
        // null-pointer error.
        return AsSetupSessionStripe(reader.f(RESPONSE_FIELDS[0])!!, reader.f(RESPONSE_FIELDS[1])!!)
      }
    }
  }

  data class AsSetupSessionPayex(val __typename: String, val redirectUrl: String) {
    fun marshaller(): e.a.a.h.v.n = e.a.a.h.v.n.a_4.invoke {
      responseWriter ->
      responseWriter.f(RESPONSE_FIELDS[0], __typename)
      responseWriter.f(RESPONSE_FIELDS[1], redirectUrl)
    }

    companion object {
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              r.a.i("__typename", "__typename", null,
                      false, null),
              r.a.i("redirectUrl", "redirectUrl", null,
                      false, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): AsSetupSessionPayex {
        return AsSetupSessionPayex(reader.f(RESPONSE_FIELDS[0])!!, reader.f(RESPONSE_FIELDS[1])!!)
      }
    }
  }
}
