package no.talrebex.bysykkel.type

import e.a.a.h.s

/**
 * Known GraphQL scalar types in this schema
 */
enum class CustomScalarType : s {
  /**
   * b gives the schema scalar name and c the Kotlin type it maps to.
   */
  ID {
    override fun b(): String = "ID"

    override fun c(): String = "kotlin.String"
  },

  ISODATETIME {
    override fun b(): String = "IsoDateTime"

    override fun c(): String = "java.util.Date"
  },

  JSON {
    override fun b(): String = "JSON"

    override fun c(): String = "no.talrebex.bysykkel.model.ApolloJsonScalar"
  },

  MONEY {
    override fun b(): String = "Money"

    override fun c(): String = "kotlin.Double"
  },

  NONNEGATIVEINT {
    override fun b(): String = "NonNegativeInt"

    override fun c(): String = "kotlin.Int"
  },

  POSITIVEFLOAT {
    override fun b(): String = "PositiveFloat"

    // PositiveFloat maps to kotlin.Any, not Double, so its values need a cast before numeric use.
    override fun c(): String = "kotlin.Any"
  },

  POSITIVEINT {
    override fun b(): String = "PositiveInt"

    override fun c(): String = "kotlin.Int"
  }
}
