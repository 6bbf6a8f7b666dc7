/*
 * Defines a GraphQL query that fetches the vehicles of one dock group, with an optional location
 * sent as the near argument. The Apollo runtime takes the query text, the operation name and the
 * variables from this class to build the request body. It reads the reply through
 * responseFieldMapper into Data, which holds a nullable list of DockGroupVehicle. Each
 * DockGroupVehicle holds its __typename, an available flag and the vehicleFields fragment. The
 * marshaller methods write the same objects back out, using the same ResponseField arrays and
 * indexes that the readers use.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import okio.ByteString
import no.talrebex.bysykkel.fragments.VehicleFields
import no.talrebex.bysykkel.type.CustomScalarType
import no.talrebex.bysykkel.type.LocationInput
import kotlin.jvm.Transient

data class DockGroupVehiclesQuery(
  val dockGroupID: String,
  val near: Input<LocationInput>
) : GraphQLQuery<DockGroupVehiclesQuery.Data, DockGroupVehiclesQuery.Data, Operation.Variables>  {

  companion object {
    /**
     * The fragment definition is sent along with the query text because the selection spreads
     * ...vehicleFields.
     */
    private val OPERATION_DOCUMENT: String = QueryDocumentMinifier.minify("query DockGroupVehicles(\$dockGroupID: ID!, \$near: Location) {\n" +
    "  dockGroupVehicles(dockGroupId: \$dockGroupID, near: \$near) {\n" +
    "    __typename\n" +
    "    ...vehicleFields\n" +
    "    available\n" +
    "  }\n" +
    "}\n" +
    "fragment vehicleFields on Vehicle {\n" +
    "  __typename\n" +
    "  id\n" +
    "  name\n" +
    "  number\n" +
    "  batteryCharge\n" +
    "  category\n" +
    "}")

    private val OPERATION: OperationName = object : OperationName {

      override fun name(): String {
        return "DockGroupVehicles"
      }
    }
  }

  override fun queryDocument(): String {
    return OPERATION_DOCUMENT
  }

  override fun name(): OperationName {
    return OPERATION
  }

  /**
   * Returns the same fixed string on every call; Apollo's request body composer uses it as the
   * persisted-query hash.
   */
  override fun operationId(): String {
    return "fd13164274aaf61256d420891389faa934004cc0d2a79e93a4cc5ba10ae71f24"
  }

  override fun responseFieldMapper(): ResponseFieldMapper<Data> {
    return object : ResponseFieldMapper<Data> {
      override  fun map(responseReader: ResponseReader): Data {
        return Data(responseReader)
      }
    }
  }

  /**
   * Data is both the raw and the wrapped result type, so no conversion is needed.
   */
  override fun wrapData(data: Data?): Data? {
    return data
  }

  override fun variables(): Operation.Variables {
    return variablesData
  }

  /**
   * Marked transient so that this object is not serialized with the query. It reads dockGroupID
   * and near from the enclosing instance each time it is used.
   */
  @Transient
  private val variablesData: Operation.Variables = object : Operation.Variables() {
    override fun marshaller(): InputFieldMarshaller {
      return InputFieldMarshaller { writer ->
        writer.writeCustom("dockGroupID", CustomScalarType.ID, dockGroupID)
        // Input tells an absent value apart from an explicit null. With Input.absent() the near
        // key is left out of the variables. With Input.fromNullable(null), near is written as
        // null.
        if (near.defined) {
          writer.writeObject("near", if (near.value != null) near.value!!.marshaller() else null)
        }
      }
    }

    override fun valueMap(): Map<String, Any?> {
      val valueMap: MutableMap<String, Any?> = mutableMapOf()
      valueMap["dockGroupID"] = dockGroupID
      // Uses the same defined check as the marshaller, so the value map and the written variables
      // always have the same keys.
      if (near.defined) {
        valueMap["near"] = near.value
      }
      return valueMap
    }
  }

  /**
   * autoPersist and withQueryDocument decide whether the request body carries the operation hash,
   * the full document text, or both.
   */
  override fun composeRequestBody(autoPersist: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(this, autoPersist, withQueryDocument, scalarTypeAdapters)
  }


  override fun toString(): String {
    return "DockGroupVehiclesQuery(dockGroupID=$dockGroupID, near=$near)"
  }

  /**
   * Response data: the vehicles of the queried dock group.
   */
  data class Data(
    val dockGroupVehicles: List<DockGroupVehicle?>?) : Operation.Data {

    /**
     * Null elements in the list are written as null entries, and a null list is written as null.
     */
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeList(RESPONSE_FIELDS[0], dockGroupVehicles) { value, listItemWriter ->
          value?.forEach { value ->
            return@forEach listItemWriter.writeObject(value?.marshaller())
          }
        }
      }
    }

    companion object {
      /**
       * Prepared reader and writer ResponseFields for json data type
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forList("dockGroupVehicles", "dockGroupVehicles", mapOf(
        "dockGroupId" to mapOf(
        "kind" to "Variable",
        "variableName" to "dockGroupID"
      ),
        "near" to mapOf(
        "kind" to "Variable",
        "variableName" to "near"
      )
      )
      , true, null)
      )

      /**
       * Each list element is read as an object through DockGroupVehicle.invoke, and null elements
       * stay null.
       */
      operator fun invoke(reader: ResponseReader): Data {
        return Data(reader.readList(RESPONSE_FIELDS[0]) { value ->
          return@readList value.readObject { reader ->
            return@readObject DockGroupVehicle.invoke(reader)
          }
        })
      }
    }
  }

  data class DockGroupVehicle(
    val __typename: String,
    val available: Boolean?,
    val fragments: Fragments) {

    /**
     * The fragment's fields are written into the same writer, so they sit at the same level as
     * __typename and available.
     */
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeBoolean(RESPONSE_FIELDS[1], available)
        val fieldValue = fragments
        fieldValue.marshaller().marshal(writer)
      }
    }

    data class Fragments(
      val vehicleFields: VehicleFields) {

      fun marshaller(): ResponseFieldMarshaller {
        return ResponseFieldMarshaller { writer -> writer.writeFragment(vehicleFields.marshaller()) }
      }

      companion object {
        /**
         * Prepared reader and writer ResponseFields for json data type
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forFragment("__typename", "__typename", null)
        )

        /**
         * The fragment result is asserted non-null with !!, so a null from readFragment throws
         * NullPointerException.
         */
        operator fun invoke(reader: ResponseReader): Fragments {
          return Fragments(
            vehicleFields = reader.readFragment(RESPONSE_FIELDS[0]) { reader -> VehicleFields.map(reader) }!!)
        }
      }
    }

    companion object {
      /**
       * Prepared reader and writer ResponseFields for json data type
       */
      private val RESPONSE_FIELDS: Array<ResponseField>  = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("available", "available", null, true, null),
        ResponseField.forString("__typename", "__typename", null, false, null)
      )


      /**
       * A missing __typename fails the !! check, while a missing available becomes null.
       * Fragments(reader) reads from the same object, so the fragment fields come from the same
       * vehicle entry.
       */
      operator fun  invoke(reader: ResponseReader): DockGroupVehicle {
        return DockGroupVehicle(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          available = reader.readBoolean(RESPONSE_FIELDS[1]),
          fragments =Fragments(reader)
        )
      }
    }
  }
}
