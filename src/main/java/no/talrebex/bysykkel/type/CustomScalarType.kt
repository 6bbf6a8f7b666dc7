/*
 * Maps each custom scalar in the GraphQL schema to the class its values are read into: typeName
 * gives the schema name and className the fully qualified target class.
 */
package no.talrebex.bysykkel.type

import com.apollographql.apollo.api.ScalarType as s

/**
 * Known GraphQL scalar types in this schema
 */
enum class CustomScalarType : s {
  ID {
    override fun typeName(): String = "ID"

    override fun className(): String = "kotlin.String"
  },

  ISODATETIME {
    override fun typeName(): String = "IsoDateTime"

    override fun className(): String = "java.util.Date"
  },

  JSON {
    override fun typeName(): String = "JSON"

    override fun className(): String = "no.talrebex.bysykkel.model.ApolloJsonScalar"
  },

  MONEY {
    override fun typeName(): String = "Money"

    override fun className(): String = "kotlin.Double"
  },

  NONNEGATIVEINT {
    override fun typeName(): String = "NonNegativeInt"

    override fun className(): String = "kotlin.Int"
  },

  POSITIVEFLOAT {
    override fun typeName(): String = "PositiveFloat"

    // Unlike the other numeric scalars, PositiveFloat maps to kotlin.Any rather than to a number
    // class.
    override fun className(): String = "kotlin.Any"
  },

  POSITIVEINT {
    override fun typeName(): String = "PositiveInt"

    override fun className(): String = "kotlin.Int"
  }
}
