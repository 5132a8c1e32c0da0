package com.amap.api.navi.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import com.amap.api.navi.model.InnerNaviInfo;
import com.pelledor.carbluetooth.R;

/**
 * Stand-in for the AMap navigation view's internal panel base: the view group under the guide
 * panels GuidePanel and SmallGuidePanel, with the turn icons by icon type and the methods they
 * override or call.
 */
public abstract class BaseGuidePanel extends FrameLayout {
  /** Turn icon drawable ids, indexed by InnerNaviInfo.getIconType() (0 to 19). */
  protected final int[] turnIconIds = {R.drawable.amap_turn_0, R.drawable.amap_turn_1, R.drawable.amap_turn_2, R.drawable.amap_turn_3, R.drawable.amap_turn_4, R.drawable.amap_turn_5, R.drawable.amap_turn_6, R.drawable.amap_turn_7, R.drawable.amap_turn_8, R.drawable.amap_turn_9, R.drawable.amap_turn_10, R.drawable.amap_turn_11, R.drawable.amap_turn_12, R.drawable.amap_turn_13, R.drawable.amap_turn_14, R.drawable.amap_turn_15, R.drawable.amap_turn_16, R.drawable.amap_turn_17, R.drawable.amap_turn_18, R.drawable.amap_turn_19};

  public BaseGuidePanel(final Context context) {
    super(context);
  }

  /** The speed button of an emulated navigation; a panel without one has none. */
  public Button getSpeedButton() {
    return null;
  }

  /** Shows the emulation speed level; a panel without a speed button ignores it. */
  public void showSpeedLevel(final int level) {
  }

  /** Shows the guidance of naviInfo. */
  public abstract void showNaviInfo(InnerNaviInfo naviInfo);

  /** true: full panel, false: compact panel. */
  public abstract void a(boolean b);

  /** Frees the panel's bitmaps and views. */
  public abstract void release();

  /** true: speed button instead of the remaining time and distance; the base panel shows neither. */
  public void showSpeedButton(final boolean show) {
  }

  /** Shows or hides the panel's mark. */
  public abstract void c(boolean b);
}
