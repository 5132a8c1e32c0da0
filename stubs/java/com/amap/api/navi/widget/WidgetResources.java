package com.amap.api.navi.widget;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AMap navigation view's internal resource loader. Here the widget resources
 * are the app's own (src/main/res), so both members go to the running application.
 */
public final class WidgetResources {
  private WidgetResources() {
  }

  /** The resources the widget drawables come from. */
  public static Resources getResources() {
    return ActivityThread.currentApplication().getResources();
  }

  /** Inflates layout layoutId, attached to root when it is not null. */
  public static View inflate(final Context context, final int layoutId, final ViewGroup root) {
    return LayoutInflater.from(context).inflate(layoutId, root);
  }
}
