/*
 * Gives every operation shared bodies for the Operation members that only forward to one another.
 * The ByteString overloads wrap the bytes in a Buffer and call the source overloads. The overloads
 * without adapters pass ScalarTypeAdapters.DEFAULT. Every parse path ends in
 * SimpleOperationResponseParser with this operation.
 */
package no.talrebex.bysykkel

import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The parse and short composeRequestBody members of Operation, which the operations here do not
 * write themselves, with the bodies the code generator gives them.
 */
interface OperationParsing<D : Operation.Data, T, V : Operation.Variables> : Operation<D, T, V> {
  /**
   * The parser reads with this operation's responseFieldMapper and wrapData, so each operation
   * controls its own result type.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<T> =
      SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Writes the bytes into an in-memory Buffer so the source-based parser can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<T> =
      parse(Buffer().write(byteString), scalarTypeAdapters)

  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<T> = parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<T> = parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * false and true mean no automatic persisted query and always the full query text. For example,
   * ApplyDiscountCodeMutation's composeRequestBody() sends its whole minified document.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)
}

/**
 * Operation types extend one of these two so that they get the shared bodies above.
 */
interface GraphQLQuery<D : Operation.Data, T, V : Operation.Variables> : Query<D, T, V>, OperationParsing<D, T, V>

interface GraphQLMutation<D : Operation.Data, T, V : Operation.Variables> : Mutation<D, T, V>, OperationParsing<D, T, V>
