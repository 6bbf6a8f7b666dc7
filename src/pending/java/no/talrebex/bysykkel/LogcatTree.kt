package no.talrebex.bysykkel

import android.util.Log
import l.a.a

/**
 * Timber tree that forwards each message to the logger matching its priority.
 *
 * Verbose messages are logged at debug level; other priorities are dropped.
 */
class LogcatTree : a.b_2() {
  override fun k(priority: Int, tag: String?, message: String, t: Throwable?) {
    // Priorities not listed here, such as Log.ASSERT, fall through and nothing is logged. The
    // throwable is not passed on; only the message is.
    when (priority) {
      Log.INFO -> e.b.b.a.d(tag, message)
      Log.DEBUG -> e.b.b.a.a(tag, message)
      Log.WARN -> e.b.b.a.m(tag, message)
      Log.ERROR -> e.b.b.a.b(tag, message)
      // Verbose shares the debug call, so the two levels cannot be told apart downstream.
      Log.VERBOSE -> e.b.b.a.a(tag, message)
    }
  }
}
