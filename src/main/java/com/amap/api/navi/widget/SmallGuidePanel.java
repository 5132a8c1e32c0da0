/*
 * A compact navigation guide panel that inflates one layout holding a main and an alternative
 * sub-panel, each with its own turn icon, step distance text and next road text, and fills both
 * from an InnerNaviInfo. a(boolean) only swaps which sub-panel is visible, because showNaviInfo
 * writes every present text view and both icons whatever their visibility. One decoded bitmap
 * serves both icons until release recycles it, and c(boolean) toggles the single image view m.
 */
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
  private RelativeLayout mainPanel;
  private RelativeLayout altPanel;
  private ImageView m;
  private ImageView turnIcon;
  private TextView stepDistanceText;
  private TextView label;
  private TextView nextRoadText;
  private ImageView altTurnIcon;
  private TextView altStepDistanceText;
  private TextView altLabel;
  private TextView altNextRoadText;
  /**
   * Shared by turnIcon and altTurnIcon, and replaced by each showNaviInfo whose iconType is at
   * most 19.
   */
  private Bitmap turnBitmap;

  /**
   * Inflates amap_guide_panel_small, caches eleven child views, and then adds the inflated layout
   * to this panel.
   */
  private SmallGuidePanel(final Context context) {
    super(context);
    final LinearLayout panel = (LinearLayout)WidgetResources.inflate(context, R.layout.amap_guide_panel_small, null);
    this.mainPanel = (RelativeLayout)panel.findViewById(R.dimen.notification_small_icon_background_padding);
    this.altPanel = (RelativeLayout)panel.findViewById(R.dimen.notification_action_text_size);
    this.m = (ImageView)panel.findViewById(R.dimen.notification_action_icon_size);
    this.turnIcon = (ImageView)panel.findViewById(R.dimen.notification_big_circle_margin);
    this.stepDistanceText = (TextView)panel.findViewById(R.dimen.notification_large_icon_height);
    this.label = (TextView)panel.findViewById(R.dimen.notification_large_icon_width);
    this.nextRoadText = (TextView)panel.findViewById(R.dimen.notification_right_icon_size);
    this.altTurnIcon = (ImageView)panel.findViewById(R.dimen.notification_subtext_size);
    this.altStepDistanceText = (TextView)panel.findViewById(R.dimen.notification_small_icon_size_as_large);
    this.altLabel = (TextView)panel.findViewById(R.dimen.nav_header_height);
    this.altNextRoadText = (TextView)panel.findViewById(R.dimen.notification_top_pad);
    this.addView(panel);
  }

  /**
   * The byte argument is ignored.
   */
  public SmallGuidePanel(final Context context, final byte b) {
    this(context);
  }

  /**
   * Each text pair is set only when both of its views are present.
   */
  @Override
  public final void showNaviInfo(final InnerNaviInfo naviInfo) {
    // Both pairs receive the same distance and road name whether hidden or not, so switching
    // panels with a later call to a shows current data.
    if (this.stepDistanceText != null && this.nextRoadText != null) {
      this.stepDistanceText.setText(NaviTextFormatter.formatDistance(naviInfo.getCurStepRetainDistance()));
      this.nextRoadText.setText(naviInfo.getNextRoadName());
    }
    if (this.altStepDistanceText != null && this.altNextRoadText != null) {
      this.altStepDistanceText.setText(NaviTextFormatter.formatDistance(naviInfo.getCurStepRetainDistance()));
      this.altNextRoadText.setText(naviInfo.getNextRoadName());
    }
    final byte[] iconData = naviInfo.getIconData();
    final int iconType = naviInfo.getIconType();
    // Only icon types up to 19 change the image. Icon data is preferred over the built-in
    // resource.
    if (iconType <= 19) {
      if (iconData != null) {
        this.turnBitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
      }
      else {
        // With iconType 1 and no icon data, turnIconIds[1] from the base class is decoded.
        this.turnBitmap = BitmapFactory.decodeResource(WidgetResources.getResources(), turnIconIds[iconType]);
      }
      this.altTurnIcon.setImageBitmap(this.turnBitmap);
      this.turnIcon.setImageBitmap(this.turnBitmap);
    }
  }

  /**
   * true shows altPanel and hides mainPanel; false does the reverse.
   */
  @Override
  public final void a(final boolean b) {
    if (b) {
      this.mainPanel.setVisibility(View.GONE);
      this.altPanel.setVisibility(View.VISIBLE);
    }
    else {
      this.mainPanel.setVisibility(View.VISIBLE);
      this.altPanel.setVisibility(View.GONE);
    }
  }

  /**
   * Recycles the shared turn bitmap and nulls all eleven view fields, label, altLabel and m
   * included. The panel is finished with after this.
   */
  @Override
  public final void release() {
    if (this.turnBitmap != null) {
      this.turnBitmap.recycle();
      this.turnBitmap = null;
    }
    this.mainPanel = null;
    this.altPanel = null;
    this.turnIcon = null;
    this.stepDistanceText = null;
    this.label = null;
    this.nextRoadText = null;
    this.altTurnIcon = null;
    this.altStepDistanceText = null;
    this.altLabel = null;
    this.altNextRoadText = null;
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
