/*
 * Supplies Editables built by WatcherSpannableBuilder around the platform's hidden
 * DynamicLayout$ChangeWatcher class, falling back to the stock factory when that class can't be
 * loaded. The single instance is created lazily with double-checked locking on a volatile field.
 */
package app.share;

import android.annotation.SuppressLint;
import android.text.Editable;

final class ChangeWatcherEditableFactory extends Editable.Factory {

  private static volatile Editable.Factory instance;
  private static final Object lock = new Object();
  private static Class<?> changeWatcherClass;

  @SuppressLint("PrivateApi")
  private ChangeWatcherEditableFactory() {
    // Any failure is swallowed and leaves the class null, which newEditable treats as the signal
    // to fall back.
    try {
      changeWatcherClass = getClass()
          .getClassLoader()
          .loadClass("android.text.DynamicLayout$ChangeWatcher");
    } catch (Throwable ignored) {
    }
  }

  public static Editable.Factory getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new ChangeWatcherEditableFactory();
        }
      }
    }
    return instance;
  }

  @Override
  public Editable newEditable(CharSequence source) {
    if (changeWatcherClass != null) {
      return WatcherSpannableBuilder.create(changeWatcherClass, source);
    } else {
      return super.newEditable(source);
    }
  }
}
