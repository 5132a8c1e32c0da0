package com.amap.api.navi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.model.InnerNaviInfo;
import com.pelledor.carbluetooth.R;

public final class SmallGuidePanel extends BaseGuidePanel {
  private RelativeLayout c;
  private RelativeLayout d;
  private ImageView m;
  private ImageView e;
  private TextView f;
  private TextView g;
  private TextView h;
  private ImageView i;
  private TextView j;
  private TextView k;
  private TextView l;
  private Bitmap b;

  private SmallGuidePanel(final Context context) {
    super(context);
    final LinearLayout panel = (LinearLayout)WidgetResources.a(context, R.layout.amap_guide_panel_small, null);
    this.c = (RelativeLayout)panel.findViewById(R.dimen.notification_small_icon_background_padding);
    this.d = (RelativeLayout)panel.findViewById(R.dimen.notification_action_text_size);
    this.m = (ImageView)panel.findViewById(R.dimen.notification_action_icon_size);
    this.e = (ImageView)panel.findViewById(R.dimen.notification_big_circle_margin);
    this.f = (TextView)panel.findViewById(R.dimen.notification_large_icon_height);
    this.g = (TextView)panel.findViewById(R.dimen.notification_large_icon_width);
    this.h = (TextView)panel.findViewById(R.dimen.notification_right_icon_size);
    this.i = (ImageView)panel.findViewById(R.dimen.notification_subtext_size);
    this.j = (TextView)panel.findViewById(R.dimen.notification_small_icon_size_as_large);
    this.k = (TextView)panel.findViewById(R.dimen.nav_header_height);
    this.l = (TextView)panel.findViewById(R.dimen.notification_top_pad);
    this.addView(panel);
  }

  public SmallGuidePanel(final Context context, final byte b) {
    this(context);
  }

  /**
   * Each text pair is set only when both of its views are present.
   */
  @Override
  public final void a(final InnerNaviInfo naviInfo) {
    if (this.f != null && this.h != null) {
      this.f.setText(NaviTextFormatter.a(naviInfo.getCurStepRetainDistance()));
      this.h.setText(naviInfo.getNextRoadName());
    }
    if (this.j != null && this.l != null) {
      this.j.setText(NaviTextFormatter.a(naviInfo.getCurStepRetainDistance()));
      this.l.setText(naviInfo.getNextRoadName());
    }
    final byte[] iconData = naviInfo.getIconData();
    final int iconType = naviInfo.getIconType();
    // Only icon types up to 19 change the image. Icon data is preferred over the built-in
    // resource.
    if (iconType <= 19) {
      if (iconData != null) {
        this.b = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
      }
      else {
        this.b = BitmapFactory.decodeResource(WidgetResources.a(), a[iconType]);
      }
      this.i.setImageBitmap(this.b);
      this.e.setImageBitmap(this.b);
    }
  }

  /**
   * true shows d and hides c; false does the reverse.
   */
  @Override
  public final void a(final boolean b) {
    if (b) {
      this.c.setVisibility(View.GONE);
      this.d.setVisibility(View.VISIBLE);
    }
    else {
      this.c.setVisibility(View.VISIBLE);
      this.d.setVisibility(View.GONE);
    }
  }

  @Override
  public final void b() {
    if (this.b != null) {
      this.b.recycle();
      this.b = null;
    }
    this.c = null;
    this.d = null;
    this.e = null;
    this.f = null;
    this.g = null;
    this.h = null;
    this.i = null;
    this.j = null;
    this.k = null;
    this.l = null;
    this.m = null;
  }

  @Override
  public final void c(final boolean b) {
    if (b) {
      this.m.setVisibility(View.VISIBLE);
    }
    else {
      this.m.setVisibility(View.GONE);
    }
  }
}
