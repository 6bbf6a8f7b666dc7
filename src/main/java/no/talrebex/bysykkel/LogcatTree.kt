package no.talrebex.bysykkel

import android.util.Log
import timber.log.Timber

/**
 * Timber tree that forwards each message to the logger matching its priority.
 *
 * Verbose messages are logged at debug level; other priorities are dropped.
 */
class LogcatTree : Timber.Tree() {
  override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    // Priorities not listed here, such as Log.ASSERT, fall through and nothing is logged. The
    // throwable is not passed on; only the message is.
    when (priority) {
      Log.INFO -> Log.i(tag, message)
      Log.DEBUG -> Log.d(tag, message)
      Log.WARN -> Log.w(tag, message)
      Log.ERROR -> Log.e(tag, message)
      // Verbose shares the debug call, so the two levels cannot be told apart downstream.
      Log.VERBOSE -> Log.d(tag, message)
    }
  }
}
