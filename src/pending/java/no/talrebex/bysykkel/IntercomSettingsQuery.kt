package no.talrebex.bysykkel

import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.p
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.m
import j.i_2
import no.talrebex.bysykkel.model.ApolloJsonScalar
import no.talrebex.bysykkel.type.CustomType

/**
 * The systemID argument is required; userID is optional and may be left undefined, which differs
 * from sending an explicit null.
 */
class IntercomSettingsQuery(
  val systemID: kotlin.String,
  val userID: e.a.a.h.k_2<kotlin.String>
) : p<IntercomSettingsQuery.Data,
        IntercomSettingsQuery.Data, n.c_2> {
  override fun a(): o = operationName

  override fun b(includeDeferredFragments: Boolean, includeStream: Boolean, scalarTypeAdapters: t): i_2 =
          h_2.a(this, includeDeferredFragments, includeStream, scalarTypeAdapters)

  override fun d(): m<Data> =
          m.a_4.invoke {
    responseReader ->
    Data.invoke(responseReader)
  }

  override fun e(): String = document

  override fun g(): n.c_2 = variables

  override fun c(): String = "c7ef5a9dfc11456a857909a57a71a339c39ebc9020f55a35b20f99f0c82c74d1"

  /**
   * Equality and hash use both variables, so two queries with the same system but a different
   * userID state are distinct.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IntercomSettingsQuery) return false
    return this.systemID == other.systemID &&
        this.userID == other.userID
  }

  override fun hashCode(): Int {
    var result = systemID.hashCode()
    result = 31 * result + (userID.hashCode())
    return result
  }

  override fun toString(): String = "IntercomSettingsQuery(systemID=$systemID, userID=$userID)"

  override fun f(data: Data): Data = data

  /**
   * Kept out of serialization; the map and the writer both read the current constructor values
   * whenever they are called.
   */
  @Transient
  private val variables: n.c_2 = object : n.c_2 {
    override fun c(): Map<kotlin.String, kotlin.Any?> = mutableMapOf<kotlin.String, kotlin.Any?>().apply {
      this["systemID"] = systemID
      // userID is only sent when it has been defined
      if (userID.c) {
        this["userID"] = userID.b
      }
    }

    override fun b(): f_2 {
      val systemID = this@IntercomSettingsQuery.systemID
      val userID = this@IntercomSettingsQuery.userID
      // Both variables are written as the ID custom type to match the ID! and ID declarations in
      // the document.
      return f_2.a_4.invoke { writer ->
        writer.d("systemID", CustomType.ID, systemID)
        if (userID.c) {
          writer.d("userID", CustomType.ID, userID.b)
        }
      }
    }
  }

  data class Data(
    val intercomSettings: ApolloJsonScalar?
  ) : n.b_2 {
    override fun a(): e.a.a.h.v.n = e.a.a.h.v.n.a_4.invoke {
      responseWriter ->
      responseWriter.b(RESPONSE_FIELDS[0] as r.d_2, intercomSettings)
    }

    companion object {
      /**
       * The response field is nullable JSON, and its arguments are bound to the operation
       * variables by name, so these names must match the document's variables.
       */
      val RESPONSE_FIELDS: Array<r> = arrayOf(
              r.a.b("intercomSettings", "intercomSettings", mapOf(
                      "systemId" to mapOf(
                              "kind" to "Variable",
                              "variableName" to "systemID"),
                      "userId" to mapOf(
                              "kind" to "Variable",
                              "variableName" to "userID")), true, CustomType.JSON, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): Data {
        // The JSON scalar may be absent; null is passed through rather than rejected.
        val intercomSettings: ApolloJsonScalar? = reader.c(RESPONSE_FIELDS[0] as r.d_2)
        return Data(intercomSettings)
      }
    }
  }

  companion object {
    private val document: String = k_2.a(
        "query IntercomSettings(${'$'}systemID: ID!, ${'$'}userID: ID) {\n"
        + "  intercomSettings(systemId: ${'$'}systemID, userId: ${'$'}userID)\n"
        + "}")

    private val operationName: o = object : o {
      override fun a(): kotlin.String = "IntercomSettings"
    }
  }
}
