package com.amap.api.navi.widget;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the AMap navigation view's internal text formatter: distance and time texts, and
 * the same texts as HTML with the numbers in one colour and the units in another.
 */
public final class NaviTextFormatter {
  private static final Pattern PARTS = Pattern.compile("[0-9.]+|[^0-9.]+");

  private NaviTextFormatter() {
  }

  /** Distance in metres as text: "350米" below one kilometre, else "12.8公里". */
  public static String formatDistance(final int meters) {
    if (meters < 1000) {
      return meters + "米";
    }
    return String.format(Locale.US, "%.1f公里", meters / 1000f);
  }

  /** Time in seconds as text, in whole minutes rounded up: "25分钟", "1小时5分钟". */
  public static String formatTime(final int seconds) {
    final int minutes = (seconds + 59) / 60;
    if (minutes < 60) {
      return minutes + "分钟";
    }
    return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
  }

  /** text as HTML: runs of digits in numberColor, the rest in unitColor (colours as "#RRGGBB"). */
  public static String toHtml(final String text, final String numberColor, final String unitColor) {
    final StringBuilder html = new StringBuilder();
    final Matcher matcher = PARTS.matcher(text);
    while (matcher.find()) {
      final String part = matcher.group();
      final boolean number = Character.isDigit(part.charAt(0)) || part.charAt(0) == '.';
      html.append("<font color=\"").append(number ? numberColor : unitColor).append("\">")
          .append(TextUtils.htmlEncode(part)).append("</font>");
    }
    return html.toString();
  }

  /** The distance text of meters as HTML in the two colours. */
  public static String formatDistanceHtml(final int meters, final String numberColor, final String unitColor) {
    return toHtml(formatDistance(meters), numberColor, unitColor);
  }
}
