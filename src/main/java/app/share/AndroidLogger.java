/*
 * Sends log messages to Android's Log, dropping any below a minimum priority set at construction,
 * INFO by default. The tag is passed through but never affects filtering. The two-argument
 * variants delegate with a null throwable, and log goes through logForced without forcing.
 */
package app.share;

import android.util.Log;

public class AndroidLogger implements Logger.Sink {

  private int minLevel;

  public AndroidLogger(int minLevel) {
    this.minLevel = minLevel;
  }

  public AndroidLogger() {
    this.minLevel = android.util.Log.INFO;
  }

  /**
   * Compares Android priority constants, which rise from VERBOSE to ERROR. With the default INFO
   * minimum, debug and verbose messages are dropped while info, warn and error pass.
   */
  @Override
  public boolean isLoggable(String tag, int level) {
    return minLevel <= level;
  }

  @Override
  public void debug(String tag, String msg, Throwable throwable) {
    if (isLoggable(tag, android.util.Log.DEBUG)) {
      android.util.Log.d(tag, msg, throwable);
    }
  }

  public void verbose(String tag, String msg, Throwable throwable) {
    if (isLoggable(tag, android.util.Log.VERBOSE)) {
      android.util.Log.v(tag, msg, throwable);
    }
  }

  public void info(String tag, String msg, Throwable throwable) {
    if (isLoggable(tag, android.util.Log.INFO)) {
      android.util.Log.i(tag, msg, throwable);
    }
  }

  @Override
  public void warn(String tag, String msg, Throwable throwable) {
    if (isLoggable(tag, android.util.Log.WARN)) {
      android.util.Log.w(tag, msg, throwable);
    }
  }

  @Override
  public void error(String tag, String msg, Throwable throwable) {
    if (isLoggable(tag, android.util.Log.ERROR)) {
      android.util.Log.e(tag, msg, throwable);
    }
  }

  @Override
  public void debug(String tag, String msg) {
    debug(tag, msg, null);
  }

  @Override
  public void verbose(String tag, String msg) {
    verbose(tag, msg, null);
  }

  @Override
  public void info(String tag, String msg) {
    info(tag, msg, null);
  }

  @Override
  public void warn(String tag, String msg) {
    warn(tag, msg, null);
  }

  @Override
  public void error(String tag, String msg) {
    error(tag, msg, null);
  }

  @Override
  public void log(int priority, String tag, String msg) {
    logForced(priority, tag, msg, false);
  }

  /**
   * With forced set the priority check is skipped, so the message is printed even below the
   * minimum.
   */
  @Override
  public void logForced(int priority, String tag, String msg, boolean forced) {
    if (forced || isLoggable(tag, priority)) {
      Log.println(priority, tag, msg);
    }
  }
}
