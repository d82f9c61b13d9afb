/*
 * Base type for an analytics backend: subclasses implement initialization, page start, page end
 * and resume hooks, events with a label or a parameter map, exception reports and flushing. The
 * enabled and verbose flags are fixed at construction and can only be read afterwards. Login
 * reporting and path support are optional overrides with default bodies.
 */
package app.share;

import android.content.Context;

import java.util.HashMap;

public abstract class AnalyticsChannel {
  private boolean enabled;
  private boolean verbose;

  public AnalyticsChannel(boolean enabled, boolean verbose) {
    this.enabled = enabled;
    this.verbose = verbose;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public boolean getVerbose() {
    return verbose;
  }

  public abstract void init(final Context context);

  public abstract void onPageStart(final Context context, final String className);
  
  public abstract void onEvent(final Context context, final String eventId, final String label);
  
  public abstract void onEventWithParams(final Context context, final String eventId, final HashMap<String, String> params);

  public abstract void reportException(final Context context, final Throwable t);

  /**
   * Optional method
   */
  public void onLogin(final Context context, final String loginId) {
  }

  /**
   * Returns false unless overridden, so a channel claims no path by default.
   */
  public boolean isSupported(final Context context, final String path) {
    return false;
  }

  public abstract void onResume(final Context context);

  public abstract void onPageEnd(final Context context, final String className);

  public abstract void flush();

}
