/*
 * String helpers for display and speech: shortening large counts, padding or cutting decimals,
 * checking emptiness, and matching image URLs and mobile numbers. Two walkers go through a string
 * one character at a time, rewriting temperature ranges and arithmetic expressions into Chinese
 * words for reading aloud.
 */
package com.pelledor.carbluetooth.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Used with matches(), so the whole string must be an http or https URL ending in a lower-case
     * .gif, .png or .jpg.
     */
    public static final Pattern imageUrlPattern = Pattern.compile("https?://.*\\.(gif|png|jpg)");

    public static String formatCount(int count) {
        // For example, 123456 becomes "12" plus the ten-thousand unit character, with the
        // remainder dropped; 99999 stays as digits.
        if (count > 99999) {
            return count / 10000 + "万";
        } else {
            return String.valueOf(count);
        }
    }

    public static String truncateDecimal(String string, int len) {
        int length = string.length();
        int index = string.indexOf(".");
        // Cuts or pads to exactly len decimals, without rounding. For example, "3.14159" with 2
        // gives "3.14", and "3.1" with 3 gives "3.100".
        if (length - index - 1 >= len) {
            return string.substring(0, index+len+1);
        } else {
            String zero = "";
            for (int i = 0; i < len - length + index + 1; i ++) {
                zero += "0";
            }
            return string + zero;
        }
    }

    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty.
        return str == null || str.equals("") || str.equals("null");
    }

    public static boolean isImageUrl(String url) {
        return imageUrlPattern.matcher(url).matches();
    }

    public static boolean isPhoneNumber(String tel) {
        // Compiled on each call. The whole string must be 11 digits starting with one of the
        // listed prefixes.
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$");
        Matcher matcher = pattern.matcher(tel);
        return matcher.matches();
    }

    public static String formatTemperatureRange(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i ++) {
            // A minus just after the first colon, or just after another minus, is read as below
            // zero; any other minus after the colon is read as "to". For example, "T:1°--2°" gives
            // "T:1度至零下2度". Without a colon, indexOf gives -1, so a leading minus counts as the
            // first position.
            if (i == str.indexOf(":") + 1 && str.substring(i, i + 1).equals("-")) {
                sb.append("零下");
            } else if (i > str.indexOf(":") + 1 && str.substring(i-1, i).equals("-") && str.substring(i, i + 1).equals("-")) {
                sb.append("零下");
            } else if (i > str.indexOf(":") + 1 && str.substring(i, i + 1).equals("-")) {
                sb.append("至");
            } else if (str.substring(i, i+1).equals("°")) {
                sb.append("度");
            } else {
                sb.append(str.substring(i, i+1));
            }
        }
        return String.valueOf(sb);
    }

    public static String formatExpression(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i ++) {
            // A minus at the start or after "=" is read as negative, and any other minus as
            // subtraction. For example, "-3-1=-4" gives "负3减1等于负4". Multiplication signs pass
            // through unchanged.
            if (str.substring(i, i + 1).equals("-")) {
                if (i == 0) {
                    sb.append("负");
                } else {
                    if (str.substring(i-1,i).equals("=")) {
                        sb.append("负");
                    } else {
                        sb.append("减");
                    }
                }
            } else if (str.substring(i, i+1).equals("=")) {
                sb.append("等于");
            } else if (str.substring(i, i+1).equals("/")) {
                sb.append("除");
            } else {
                sb.append(str.substring(i, i+1));
            }
        }
        // Logs the result at error level under the tag "----".
        Log.e("----", String.valueOf(sb));
        return String.valueOf(sb);
    }
}
