/*
 * Shows a horizontal row of icons, one per entry of two parallel byte arrays, with a separator
 * image between neighbouring icons. The constructor converts the fixed dp sizes to pixels once and
 * stores them as layout params. showLanes then rebuilds the row on each call. It counts entries up
 * to the first 15 and picks each icon's image from the type and extra type. It picks the
 * background from the entry's position: only, first, last or middle. Every type and extra type
 * used as an index must lie in 0 to 14, or an array index exception is thrown.
 */
package com.amap.api.navi.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelledor.carbluetooth.R;

/**
 * 按两组类型数据横向排列显示图标的控件
 */
public final class LaneRowView extends LinearLayout {
  /**
   * typeIconIds is indexed by icon type and extraTypeIconIds by extra type; each holds 15 entries, so
   * valid indexes run from 0 to 14.
   */
  private final int[] typeIconIds = {R.drawable.ic_map_navigate, R.drawable.kidstory, R.drawable.launch_background, R.drawable.launch_icon, R.drawable.launch_icon_shadow, R.drawable.local_music, R.drawable.micphone, R.drawable.micphone_blank, R.drawable.micphone_full, R.drawable.mis_btn_back, R.drawable.mis_default_check_s, R.drawable.mis_default_error, R.drawable.mis_ic_menu_back, R.drawable.mis_selector_indicator, R.drawable.msg_avatar_taidi};
  private final int[] extraTypeIconIds = {R.drawable.msg_avatar_user, R.drawable.msg_fm_default, R.drawable.launch_background, R.drawable.msg_music, R.drawable.launch_icon_shadow, R.drawable.msg_music_pause, R.drawable.micphone, R.drawable.micphone_blank, R.drawable.music_background, R.drawable.mis_btn_back, R.drawable.mis_default_check_s, R.drawable.mis_default_error, R.drawable.mis_ic_menu_back, R.drawable.no_charges, R.drawable.msg_avatar_taidi};
  private int iconWidth = 0; // 图标宽度(px)
  private int iconHeight = 0; // 图标高度(px)
  private int g = 0;
  private int h = 0;
  /**
   * Overwritten by each showLanes call with the number of entries read before the terminator.
   */
  private int iconCount = 0; // 图标总数
  LinearLayout.LayoutParams separatorParams; // 分隔线布局参数
  /**
   * Both params objects are built once and shared by every child view, so all icons and all
   * separators get identical sizes.
   */
  LinearLayout.LayoutParams iconParams; // 图标布局参数

  public LaneRowView(Context context) {
    // The byte argument is never read; it only selects the private constructor.
    this(context, (byte)0);
  }

  private LaneRowView(final Context context, final byte b) {
    // A null attribute set means no XML attributes are applied.
    super(context, null);
    // Separator is wrap-content wide and 39dp high; icon is 22dp by 39dp. Both sit centred on the
    // bottom edge.
    this.separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LaneRowView.dpToPx(context, 39));
    this.iconParams = new LinearLayout.LayoutParams(LaneRowView.dpToPx(context, 22), LaneRowView.dpToPx(context, 39));
    this.separatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    this.iconParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    // iconWidth and iconHeight hold the same pixel sizes that were put into iconParams.
    this.iconWidth = LaneRowView.dpToPx(context, 22);
    this.iconHeight = LaneRowView.dpToPx(context, 39);
    // Centres the children, so a row narrower than this view sits in the middle.
    this.setGravity(Gravity.CENTER_HORIZONTAL);
  }

  // dp 转 px，context 为空或转换失败时返回原值
  private static int dpToPx(final Context context, final int dipValue) {
    // For example, 22dp at density 2.0 gives 44px, and any fraction is dropped by the int cast.
    int result = dipValue;
    // Zero skips the conversion, because zero dp is zero px at any density.
    if (dipValue == 0) {
      result = 0;
    }
    else if (context != null) {
      try {
        result = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
      }
      catch (Exception e) {
        // On failure result keeps the unconverted dp value, so the size falls back to dipValue
        // pixels.
        e.printStackTrace();
        ErrorReporter.report(e, "AMapNaviView", "dp2px(int dipValue)");
      }
    }
    return result;
  }

  public final void showLanes(final byte[] iconTypes, final byte[] extraTypes) {
    // Clearing first makes repeated calls replace the row instead of appending to it.
    this.removeAllViews();
    final int length = iconTypes.length;
    // 以 15 作为结束标记
    int iconCount = 0;
    // For example, iconTypes {3, 10, 15, 2} gives a count of 2. An array with no 15 uses its full
    // length.
    while (iconCount < length && iconTypes[iconCount] != 15) {
      ++iconCount;
    }
    this.iconCount = iconCount;

    for (int index = 0; index < iconCount; ++index) {
      final byte type = iconTypes[index];
      // extraTypes must have at least iconCount entries, or this throws.
      final byte extraType = extraTypes[index];
      int iconId = -1;
      // For these types only the listed extra types pick a special drawable. Any other extra type
      // falls back to typeIconIds[type].
      if (type == 14 || type == 2 || type == 4 || type == 9 || type == 10 || type == 11 || type == 12 || type == 6 || type == 7) {
        if (type == 10) {
          if (extraType == 0) {
            iconId = R.drawable.navi_3d;
          }
          else if (extraType == 8) {
            iconId = R.drawable.navi_button_night;
          }
        }
        else if (type == 9) {
          if (extraType == 0) {
            iconId = R.drawable.music_delete;
          }
          else if (extraType == 5) {
            iconId = R.drawable.navi_2d;
          }
        }
        else if (type == 2) {
          if (extraType == 0) {
            iconId = R.drawable.msg_image_reply;
          }
          else if (extraType == 1) {
            iconId = R.drawable.msg_list;
          }
        }
        else if (type == 4) {
          if (extraType == 0) {
            iconId = R.drawable.msg_music_album;
          }
          else if (extraType == 3) {
            iconId = R.drawable.msg_music_head;
          }
        }
        else if (type == 6) {
          if (extraType == 1) {
            iconId = R.drawable.msg_music_play;
          }
          else if (extraType == 3) {
            iconId = R.drawable.msg_stock;
          }
        }
        else if (type == 7) {
          if (extraType == 0) {
            iconId = R.drawable.msg_text_reply;
          }
          else if (extraType == 1) {
            iconId = R.drawable.msg_text_send;
          }
          else if (extraType == 3) {
            iconId = R.drawable.msg_text_send_white;
          }
        }
        else if (type == 11) {
          if (extraType == 5) {
            iconId = R.drawable.navi_setting;
          }
          else if (extraType == 1) {
            iconId = R.drawable.navi_refresh;
          }
        }
        else if (type == 12) {
          if (extraType == 8) {
            iconId = R.drawable.navigation_empty_icon;
          }
          else if (extraType == 3) {
            iconId = R.drawable.navi_speech_on;
          }
        }
        else if (type == 14) {
          if (extraType == 1) {
            iconId = R.drawable.no_charges_pressed;
          }
          else if (extraType == 5) {
            iconId = R.drawable.no_congestion;
          }
        }
        if (iconId == -1) {
          iconId = this.typeIconIds[type];
        }
      }
      else if (extraType != 15) {
        iconId = this.extraTypeIconIds[extraType];
      }

      // For example, type 3 with extra type 15 ends here with -1, so the image is typeIconIds[3].
      final int imageId = iconId == -1 ? this.typeIconIds[iconTypes[index]] : iconId;
      final int backgroundId;
      // With three icons, index 0 gets voice_on, index 1 gets voice_off and index 2 gets
      // weather_cloudy_day. A single icon gets weather_cloudy.
      if (iconCount == 1) {
        backgroundId = R.drawable.weather_cloudy;
      }
      else if (iconCount > 1 && index == 0) {
        backgroundId = R.drawable.voice_on;
      }
      else if (iconCount > 1 && index == iconCount - 1) {
        backgroundId = R.drawable.weather_cloudy_day;
      }
      else {
        backgroundId = R.drawable.voice_off;
      }

      final ImageView iconView = new ImageView(this.getContext());
      // Drawables come from WidgetResources rather than from this view's context.
      iconView.setImageDrawable(WidgetResources.getResources().getDrawable(imageId));
      iconView.setBackgroundDrawable(WidgetResources.getResources().getDrawable(backgroundId));
      iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      this.addView(iconView, this.iconParams);
      // Separators go only between icons, so n icons get n - 1 separators and the last icon has
      // none after it.
      if (iconCount > 1 && index < iconCount - 1) {
        final ImageView separatorView = new ImageView(this.getContext());
        separatorView.setImageDrawable(WidgetResources.getResources().getDrawable(R.drawable.sliding_menu_share));
        separatorView.setBackgroundColor(-16739841);
        this.addView(separatorView, this.separatorParams);
      }
    }
  }
}
