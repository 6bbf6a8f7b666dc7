/*
 * Describes the Apollo GraphQL query SystemMetadataUpdate, which fetches one system's opening
 * state by systemId: whether it is inside opening hours, a closed reason and a working-hours
 * window. The systemId passed to the constructor becomes the query's only variable through the
 * variables object. The response is mapped top-down: SystemMetadataUpdateData.map reads the system
 * object with System.map, which reads workingHours with WorkingHours2.map. Each class keeps a
 * private fields array that both its map and its marshaller index by position, so array order,
 * read order and the query text must stay aligned.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import no.talrebex.bysykkel.type.CustomScalarType
import okio.ByteString
import java.util.Date

/**
 * Equality and hashCode depend only on systemId, so two instances for the same system compare
 * equal.
 */
class SystemMetadataUpdateQuery(
  val systemId: String
) : GraphQLQuery<SystemMetadataUpdateQuery.SystemMetadataUpdateData, SystemMetadataUpdateQuery.SystemMetadataUpdateData, Operation.Variables> {
  override fun name(): OperationName = SystemMetadataUpdateCompanion.operation

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters): ByteString  = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  override fun responseFieldMapper(): ResponseFieldMapper<SystemMetadataUpdateData> =
      object : ResponseFieldMapper<SystemMetadataUpdateData> {
      override fun map(responseReader: ResponseReader): SystemMetadataUpdateData = SystemMetadataUpdateData.map(responseReader)
    }

  override fun queryDocument(): String = query

  /**
   * Returns the transient variables object built at construction; its valueMap and marshaller both
   * read systemId at the moment they are called.
   */
  override fun variables(): Operation.Variables = variables

  /**
   * Fixed identifier that the request composer can send instead of the full document when
   * automatic persisted queries are on.
   */
  override fun operationId(): String = "3717f9c270066f6dcdfc82f548c20101748e3bbc06218a9388cdaaee334a0906"

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SystemMetadataUpdateQuery) return false
    if (systemId != other.systemId) return false
    return true
  }

  override fun hashCode(): Int = systemId.hashCode()

  override fun wrapData(data: SystemMetadataUpdateData?): SystemMetadataUpdateData? = data

  /**
   * Working-hours window nested under system. Both dates are nullable, so an open-ended or absent
   * bound comes back as null.
   */
  class WorkingHours2(
    val __typename: String,
    val startDate: Date?,
    val endDate: Date?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(WorkingHours2.fields[0], this.__typename)
        // The cast is needed because fields is typed as the base ResponseField while writeCustom
        // takes a CustomTypeField. It holds because indices 1 and 2 were built with forCustomType.
        writer.writeCustom(WorkingHours2.fields[1] as ResponseField.CustomTypeField, this.startDate)
        writer.writeCustom(WorkingHours2.fields[2] as ResponseField.CustomTypeField, this.endDate)
      }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is WorkingHours2) return false
      if (__typename != other.__typename) return false
      if (startDate != other.startDate) return false
      if (endDate != other.endDate) return false
      return true
    }

    /**
     * Combines members with a multiplier of 31, and null members add 0. For example, with both
     * dates null the result is __typename.hashCode() * 31 * 31.
     */
    override fun hashCode(): Int {
        var result = __typename.hashCode()
        result = result * 31 + (startDate?.hashCode() ?: 0)
        result = result * 31 + (endDate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WorkingHours(__typename=$__typename, startDate=$startDate, endDate=$endDate)"
    }

    companion object {
      /**
       * map reads and marshaller writes indices 0 to 2 in this order. __typename is required
       * (false), and the two ISODATETIME dates are optional (true) and go through the client's
       * scalar type adapters.
       */
      private val fields: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null), 
          ResponseField.forCustomType("startDate", "startDate", null, true,
          CustomScalarType.ISODATETIME, null), 
          ResponseField.forCustomType("endDate", "endDate", null, true,
          CustomScalarType.ISODATETIME, null)
        )

      /**
       * The !! on __typename throws if the server omits it, since that field is declared required;
       * a missing date simply becomes null.
       */
      fun map(reader: ResponseReader): WorkingHours2 = WorkingHours2(
            reader.readString(fields[0])!!,
            reader.readCustomType<Date>(WorkingHours2.fields[1] as ResponseField.CustomTypeField),
            reader.readCustomType<Date>(WorkingHours2.fields[2] as ResponseField.CustomTypeField)
        )
    }
  }

  /**
   * The system object returned for the requested id; insideOpeningHours and closedReason stay null
   * when absent.
   */
  class System(
    val __typename: String,
    val insideOpeningHours: Boolean?,
    val closedReason: String?,
    val workingHours: WorkingHours2?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(System.fields[0], this.__typename)
        writer.writeBoolean(System.fields[1], this.insideOpeningHours)
        writer.writeString(System.fields[2], this.closedReason)
        writer.writeObject(System.fields[3], this.workingHours?.marshaller())
      }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is System) return false
      if (__typename != other.__typename) return false
      if (insideOpeningHours != other.insideOpeningHours) return false
      if (closedReason != other.closedReason) return false
      if (workingHours != other.workingHours) return false
      return true
    }

    override fun hashCode(): Int {
        var result = __typename.hashCode()
        result = result * 31 + (insideOpeningHours?.hashCode() ?: 0)
        result = result * 31 + (closedReason?.hashCode() ?: 0)
        result = result * 31 + (workingHours?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "System(__typename=$__typename, insideOpeningHours=$insideOpeningHours, closedReason=$closedReason, workingHours=$workingHours)"
    }

    companion object {
      private val fields: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null), 
          ResponseField.forBoolean("insideOpeningHours", "insideOpeningHours", null, true, null), 
          ResponseField.forString("closedReason", "closedReason", null, true, null), 
          ResponseField.forObject("workingHours", "workingHours", null, true, null)
        )

      /**
       * The nested workingHours object is read through a lambda that hands WorkingHours2.map a
       * reader scoped to that object.
       */
      fun map(reader: ResponseReader): System = System(
            reader.readString(fields[0])!!,
            reader.readBoolean(fields[1]),
            reader.readString(fields[2]),
              reader.readObject(fields[3]) { reader ->
                    reader.run {
                        WorkingHours2.map(
                            this
                        )
                    }
              }
          )
    }
  }

  /**
   * Root of the response; system is nullable, so a missing or null system maps to null.
   */
  class SystemMetadataUpdateData(
    val system: System?
  ) : Operation.Data {
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeObject(SystemMetadataUpdateData.fields[0], this.system?.marshaller())
      }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is SystemMetadataUpdateData) return false
      if (system != other.system) return false
      return true
    }

    override fun hashCode(): Int = system?.hashCode() ?: 0

    override fun toString(): String {
        return "Data(system=$system)"
    }

    companion object {
      /**
       * The argument map binds the field's systemId argument to the operation variable of the same
       * name, matching system(systemId: $systemId) in the query text.
       */
      private val fields: Array<ResponseField> = arrayOf(
          ResponseField.forObject("system", "system", mapOf<String, Any>(
            "systemId" to mapOf<String, Any>(
              "kind" to "Variable", 
              "variableName" to "systemId"
            )
          ), true, null)
        )

      /**
       * Entry point for response parsing, reached through responseFieldMapper; it delegates the
       * nested object to System.map.
       */
      fun map(reader: ResponseReader): SystemMetadataUpdateData = SystemMetadataUpdateData(
            reader.readObject(SystemMetadataUpdateData.fields[0]) { reader -> reader.run {
                      System.map(
                          this
                      )
                  }
              }
          )
    }
  }

  companion object SystemMetadataUpdateCompanion {
    private val operation: OperationName = object : OperationName {
      override fun name(): String =
          "SystemMetadataUpdate"
    }

    /**
     * Minified once when the companion loads. The backslash before each dollar sign stops Kotlin
     * string templating, so $systemId reaches the server literally.
     */
    private val query: String =
        QueryDocumentMinifier.minify("query SystemMetadataUpdate(\$systemId: ID!) {\n  system(systemId: \$systemId) {\n    __typename\n    insideOpeningHours\n    closedReason\n    workingHours {\n      __typename\n      startDate\n      endDate\n    }\n  }\n}")
  }

  override fun toString(): String = "SystemMetadataUpdateQuery(systemId=$systemId)"

  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      return linkedMapOf<String, Any?>(
        "systemId" to systemId
      )
    }

    override fun marshaller(): InputFieldMarshaller = object : InputFieldMarshaller {
      override fun marshal(writer: InputFieldWriter) {
        // Written as the ID custom scalar, matching the ID! type declared for the variable in the
        // query text.
        writer.writeCustom("systemId", CustomScalarType.ID, systemId)
      }
    }
  }

}
