/*
 * Converts a dp length to whole pixels using the app context's screen density, rounding to the
 * nearest pixel.
 */
package com.pelledor.carbluetooth.util;

import com.pelledor.carbluetooth.AppConfig;

public class DensityUtil {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(float dpValue) {
        final float scale = AppConfig.appContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
