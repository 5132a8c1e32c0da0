package com.amap.api.navi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.InnerNaviInfo;
import com.pelledor.carbluetooth.R;

public final class GuidePanel extends BaseGuidePanel {
  private ImageView c;
  private RelativeLayout d;
  private RelativeLayout e;
  private ImageView f;
  private TextView g;
  private TextView h;
  private ImageView i;
  private TextView j;
  private TextView k;
  private Button l;
  private TextView m;
  private TextView n;
  private TextView o;
  private Bitmap b;
  // 剩余时间、距离格式化文本所用颜色
  private String p = "#FFFFFF";
  private String q = "#FFFFFF";

  private GuidePanel(final Context context) {
    super(context);
    final LinearLayout panel = (LinearLayout)WidgetResources.a(context, R.layout.amap_guide_panel, null);
    this.c = (ImageView)panel.findViewById(R.dimen.design_tab_text_size);
    this.d = (RelativeLayout)panel.findViewById(R.dimen.design_tab_text_size_2line);
    this.e = (RelativeLayout)panel.findViewById(R.dimen.item_touch_helper_swipe_escape_velocity);
    this.f = (ImageView)panel.findViewById(R.dimen.disabled_alpha_material_light);
    this.g = (TextView)panel.findViewById(R.dimen.disabled_alpha_material_dark);
    this.h = (TextView)panel.findViewById(R.dimen.highlight_alpha_material_dark);
    this.i = (ImageView)panel.findViewById(R.dimen.mis_image_size);
    this.j = (TextView)panel.findViewById(R.dimen.msg_list_horizontal_margin);
    this.k = (TextView)panel.findViewById(R.dimen.nav_header_vertical_spacing);
    this.l = (Button)panel.findViewById(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
    this.m = (TextView)panel.findViewById(R.dimen.hint_pressed_alpha_material_light);
    this.n = (TextView)panel.findViewById(R.dimen.hint_pressed_alpha_material_dark);
    this.o = (TextView)panel.findViewById(R.dimen.hint_alpha_material_light);
    this.addView(panel);
  }

  public GuidePanel(final Context context, final byte b) {
    this(context);
  }

  @Override
  public final Button a() {
    return this.l;
  }

  /**
   * Only levels 1 to 3 change the button text; any other value keeps the previous text.
   */
  @Override
  public final void a(final int level) {
    switch (level) {
    case 1: {
      this.l.setText("低速");
      break;
    }

    case 2: {
      this.l.setText("中速");
      break;
    }

    default:
      break;
    case 3: {
      this.l.setText("高速");
      break;
    }
    }
  }

  @Override
  public final void a(final InnerNaviInfo naviInfo) {
    // Each panel is filled only while visible, so a hidden panel keeps old text until a later
    // update arrives while it is shown.
    if (this.d.getVisibility() == View.VISIBLE) {
      this.g.setText(NaviTextFormatter.a(naviInfo.getCurStepRetainDistance()));
      this.h.setText(naviInfo.getNextRoadName());
      final Spanned fromHtml = Html.fromHtml(NaviTextFormatter.a(NaviTextFormatter.b(naviInfo.getPathRetainTime()), this.p, this.q));
      final Spanned fromHtml2 = Html.fromHtml(NaviTextFormatter.a(naviInfo.getPathRetainDistance(), this.p, this.q));
      this.m.setText(fromHtml);
      this.n.setText(fromHtml2);
    }
    if (this.e.getVisibility() == View.VISIBLE) {
      this.j.setText(NaviTextFormatter.a(naviInfo.getCurStepRetainDistance()));
      this.k.setText(naviInfo.getNextRoadName());
    }
    final byte[] iconData = naviInfo.getIconData();
    final int iconType = naviInfo.getIconType();
    // Only icon types up to 19 change the image; larger types keep the last bitmap. Icon data from
    // naviInfo takes precedence over the built-in resource.
    if (iconType <= 19) {
      if (iconData != null) {
        this.b = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
      }
      else {
        this.b = BitmapFactory.decodeResource(WidgetResources.a(), a[iconType]);
      }
      // Both image views show the same bitmap, which b() recycles.
      this.f.setImageBitmap(this.b);
      this.i.setImageBitmap(this.b);
    }
  }

  @Override
  public final void a(final boolean b) {
    if (!b) {
      this.e.setVisibility(View.VISIBLE);
      this.d.setVisibility(View.GONE);
    }
    else {
      this.e.setVisibility(View.GONE);
      this.d.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Recycles the bitmap and drops every view reference, so the panel cannot be updated after this.
   */
  @Override
  public final void b() {
    if (this.b != null) {
      this.b.recycle();
      this.b = null;
    }
    this.b = null;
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
    this.n = null;
    this.o = null;
  }

  @Override
  public final void b(final boolean b) {
    super.b(b);
    final AMapNavi instance = AMapNavi.getInstance(this.getContext());
    // Navi type 2 shows the button and hides the time and distance texts, whatever b is.
    if (instance != null && instance.getNaviType() == 2) {
      this.l.setVisibility(View.VISIBLE);
      this.m.setVisibility(View.GONE);
      this.o.setVisibility(View.GONE);
      this.n.setVisibility(View.GONE);
    }
    else if (b) {
      this.l.setVisibility(View.VISIBLE);
      this.m.setVisibility(View.GONE);
      this.o.setVisibility(View.GONE);
      this.n.setVisibility(View.GONE);
    }
    else {
      this.l.setVisibility(View.GONE);
      this.m.setVisibility(View.VISIBLE);
      this.o.setVisibility(View.VISIBLE);
      this.n.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void c(final boolean b) {
    if (b) {
      this.c.setVisibility(View.VISIBLE);
    }
    else {
      this.c.setVisibility(View.GONE);
    }
  }
}
