/*
 * Shows a toast on the main thread from any thread by posting it to a handler on the main looper;
 * any duration other than Toast.LENGTH_SHORT is shown as Toast.LENGTH_LONG.
 */
package com.pelledor.carbluetooth.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelledor.carbluetooth.AppConfig;

public class ToastUtil {

  private static Handler handler = new Handler(Looper.getMainLooper());

  public static void showToast(String text, int duration) {
    if (handler != null) {
      // The toast is built inside the posted Runnable, so Toast.makeText always runs on the main
      // thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (duration == Toast.LENGTH_SHORT) {
            Toast.makeText(AppConfig.appContext, text, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(AppConfig.appContext, text, Toast.LENGTH_LONG).show();
          }
        }
      });
    } else {
      handler = new Handler(Looper.getMainLooper());
    }
  }

}
