/*
 * A navigation guide panel that inflates one layout holding a full and a compact sub-panel and
 * fills them from an InnerNaviInfo. a(boolean) picks which sub-panel is visible, and showNaviInfo
 * writes text only into the visible one, so visibility has to be set before the data is pushed.
 * Both turn icon views share one decoded bitmap. showSpeedButton trades the speed button against
 * the remaining time and distance texts, and showSpeedLevel sets that button's label.
 */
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
  private RelativeLayout fullPanel;
  private RelativeLayout compactPanel;
  private ImageView turnIcon;
  private TextView stepDistanceText;
  private TextView nextRoadText;
  private ImageView compactTurnIcon;
  private TextView compactStepDistanceText;
  private TextView compactNextRoadText;
  private Button speedButton;
  private TextView retainTimeText;
  private TextView retainDistanceText;
  private TextView retainLabel;
  /**
   * The most recent decoded turn image, shared by turnIcon and compactTurnIcon and replaced by
   * each showNaviInfo whose iconType is at most 19.
   */
  private Bitmap turnBitmap;
  // 剩余时间、距离格式化文本所用颜色
  private String numberColor = "#FFFFFF";
  /**
   * Both colours start as white and nothing in this class changes them, so the numbers and units
   * in the remaining time and distance come out in the same colour.
   */
  private String unitColor = "#FFFFFF";

  /**
   * Inflates amap_guide_panel once, caches every child view the other methods touch, and adds the
   * inflated layout to this panel.
   */
  private GuidePanel(final Context context) {
    super(context);
    final LinearLayout panel = (LinearLayout)WidgetResources.inflate(context, R.layout.amap_guide_panel, null);
    this.c = (ImageView)panel.findViewById(R.dimen.design_tab_text_size);
    this.fullPanel = (RelativeLayout)panel.findViewById(R.dimen.design_tab_text_size_2line);
    this.compactPanel = (RelativeLayout)panel.findViewById(R.dimen.item_touch_helper_swipe_escape_velocity);
    this.turnIcon = (ImageView)panel.findViewById(R.dimen.disabled_alpha_material_light);
    this.stepDistanceText = (TextView)panel.findViewById(R.dimen.disabled_alpha_material_dark);
    this.nextRoadText = (TextView)panel.findViewById(R.dimen.highlight_alpha_material_dark);
    this.compactTurnIcon = (ImageView)panel.findViewById(R.dimen.mis_image_size);
    this.compactStepDistanceText = (TextView)panel.findViewById(R.dimen.msg_list_horizontal_margin);
    this.compactNextRoadText = (TextView)panel.findViewById(R.dimen.nav_header_vertical_spacing);
    this.speedButton = (Button)panel.findViewById(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
    this.retainTimeText = (TextView)panel.findViewById(R.dimen.hint_pressed_alpha_material_light);
    this.retainDistanceText = (TextView)panel.findViewById(R.dimen.hint_pressed_alpha_material_dark);
    this.retainLabel = (TextView)panel.findViewById(R.dimen.hint_alpha_material_light);
    this.addView(panel);
  }

  /**
   * The byte argument is ignored, so construction is the same as the private constructor.
   */
  public GuidePanel(final Context context, final byte b) {
    this(context);
  }

  @Override
  public final Button getSpeedButton() {
    return this.speedButton;
  }

  /**
   * Only levels 1 to 3 change the button text; any other value keeps the previous text.
   */
  @Override
  public final void showSpeedLevel(final int level) {
    // The default branch sitting before case 3 does not affect matching, so level 3 still sets 高速.
    switch (level) {
    case 1: {
      this.speedButton.setText("低速");
      break;
    }

    case 2: {
      this.speedButton.setText("中速");
      break;
    }

    default:
      break;
    case 3: {
      this.speedButton.setText("高速");
      break;
    }
    }
  }

  @Override
  public final void showNaviInfo(final InnerNaviInfo naviInfo) {
    // Each panel is filled only while visible, so a hidden panel keeps old text until a later
    // update arrives while it is shown.
    if (this.fullPanel.getVisibility() == View.VISIBLE) {
      this.stepDistanceText.setText(NaviTextFormatter.formatDistance(naviInfo.getCurStepRetainDistance()));
      this.nextRoadText.setText(naviInfo.getNextRoadName());
      // Remaining time goes through formatTime and then toHtml with the two colours, while
      // remaining distance uses formatDistanceHtml in one step. Each string is then parsed by
      // Html.fromHtml into styled text.
      final Spanned retainTimeHtml = Html.fromHtml(NaviTextFormatter.toHtml(NaviTextFormatter.formatTime(naviInfo.getPathRetainTime()), this.numberColor, this.unitColor));
      final Spanned retainDistanceHtml = Html.fromHtml(NaviTextFormatter.formatDistanceHtml(naviInfo.getPathRetainDistance(), this.numberColor, this.unitColor));
      this.retainTimeText.setText(retainTimeHtml);
      this.retainDistanceText.setText(retainDistanceHtml);
    }
    if (this.compactPanel.getVisibility() == View.VISIBLE) {
      this.compactStepDistanceText.setText(NaviTextFormatter.formatDistance(naviInfo.getCurStepRetainDistance()));
      this.compactNextRoadText.setText(naviInfo.getNextRoadName());
    }
    final byte[] iconData = naviInfo.getIconData();
    final int iconType = naviInfo.getIconType();
    // Only icon types up to 19 change the image; larger types keep the last bitmap. Icon data from
    // naviInfo takes precedence over the built-in resource.
    if (iconType <= 19) {
      if (iconData != null) {
        // BitmapFactory returns null for bytes it cannot decode, and in that case both image views
        // are cleared.
        this.turnBitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
      }
      else {
        // With iconType 1 and no icon data, turnIconIds[1] is decoded from the widget resources.
        this.turnBitmap = BitmapFactory.decodeResource(WidgetResources.getResources(), turnIconIds[iconType]);
      }
      // Both image views show the same bitmap, which release() recycles.
      this.turnIcon.setImageBitmap(this.turnBitmap);
      this.compactTurnIcon.setImageBitmap(this.turnBitmap);
    }
  }

  @Override
  public final void a(final boolean b) {
    if (!b) {
      this.compactPanel.setVisibility(View.VISIBLE);
      this.fullPanel.setVisibility(View.GONE);
    }
    else {
      this.compactPanel.setVisibility(View.GONE);
      this.fullPanel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Recycles the bitmap and drops every view reference, so the panel cannot be updated after this.
   */
  @Override
  public final void release() {
    if (this.turnBitmap != null) {
      this.turnBitmap.recycle();
      this.turnBitmap = null;
    }
    this.turnBitmap = null;
    this.c = null;
    this.fullPanel = null;
    this.compactPanel = null;
    this.turnIcon = null;
    this.stepDistanceText = null;
    this.nextRoadText = null;
    this.compactTurnIcon = null;
    this.compactStepDistanceText = null;
    this.compactNextRoadText = null;
    this.speedButton = null;
    this.retainTimeText = null;
    this.retainDistanceText = null;
    this.retainLabel = null;
  }

  @Override
  public final void showSpeedButton(final boolean show) {
    // The base class handles the flag first, and the branches below then set this panel's own four
    // views.
    super.showSpeedButton(show);
    final AMapNavi instance = AMapNavi.getInstance(this.getContext());
    // Navi type 2 shows the button and hides the time and distance texts, whatever show is.
    if (instance != null && instance.getNaviType() == 2) {
      this.speedButton.setVisibility(View.VISIBLE);
      this.retainTimeText.setVisibility(View.GONE);
      this.retainLabel.setVisibility(View.GONE);
      this.retainDistanceText.setVisibility(View.GONE);
    }
    else if (show) {
      this.speedButton.setVisibility(View.VISIBLE);
      this.retainTimeText.setVisibility(View.GONE);
      this.retainLabel.setVisibility(View.GONE);
      this.retainDistanceText.setVisibility(View.GONE);
    }
    else {
      this.speedButton.setVisibility(View.GONE);
      this.retainTimeText.setVisibility(View.VISIBLE);
      this.retainLabel.setVisibility(View.VISIBLE);
      this.retainDistanceText.setVisibility(View.VISIBLE);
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
