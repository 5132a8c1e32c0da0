package com.amap.api.navi.widget;

import android.util.Log;

/**
 * Stand-in for AMap's internal error reporter: logs the error with the class and method it came
 * from (nothing is sent anywhere).
 */
public final class ErrorReporter {
  private ErrorReporter() {
  }

  public static void report(final Throwable t, final String className, final String methodName) {
    Log.e(className, methodName, t);
  }
}
