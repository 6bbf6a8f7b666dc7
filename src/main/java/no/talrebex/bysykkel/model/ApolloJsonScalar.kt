/*
 * Holds a map of string keys to non-null values as one object.
 */
package no.talrebex.bysykkel.model

class ApolloJsonScalar(val map: Map<String, Any>)
