/*
 * Requests runtime permissions through the last activity in AppConfig.activityStack.
 * requestPermission calls onGranted immediately when the permission is already held. Otherwise it
 * stores the callback in callbacks under a new request code and asks the activity. With no
 * activity, it reports onDenied(1) at once. requestPermissionQuietly asks the same way without any
 * callback, but still uses up a request code.
 */
package com.pelledor.carbluetooth.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.pelledor.carbluetooth.AppConfig;

public class PermissionHelper {

    /**
     * Maps each request code to its callback. Entries are added here and never removed in this
     * class.
     */
    public static SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    /**
     * Shared by both request methods and incremented after every request, so each request gets a
     * distinct code.
     */
    private static int requestCode = 1;

    public interface PermissionCallback {
        void onGranted();
        void onDenied(int errorCode);
    }

    public static void requestPermission(String perm, PermissionCallback callback) {
        // 先检查是否有授权
        if (ContextCompat.checkSelfPermission(AppConfig.appContext, perm) == PackageManager.PERMISSION_GRANTED) {
            // Runs synchronously on the caller's thread.
            callback.onGranted();
        } else {
            Activity activity = null;
            if (AppConfig.activityStack != null && !AppConfig.activityStack.isEmpty()) {
                // The last element of the stack is used as the activity to ask through.
                activity = AppConfig.activityStack.get(AppConfig.activityStack.size() - 1);
            }
            // 没有授权则申请授权
            if (activity != null) {
                // The callback is stored before the request, so it is available under this code
                // when the result arrives.
                callbacks.append(requestCode, callback);
                ActivityCompat.requestPermissions(activity,
                        new String[] { perm },
                        requestCode);
                requestCode++;
            } else {
                // Error code 1 means no activity was available.
                callback.onDenied(1);
                AppLogger.logError("权限请求失败——无可用activity, permission=%s", perm);
            }
        }
    }

    public static boolean hasPermission(String perm) {
        return ContextCompat.checkSelfPermission(AppConfig.appContext, perm) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionQuietly(String perm) {
        // 先检查是否有授权
        if (ContextCompat.checkSelfPermission(AppConfig.appContext, perm) == PackageManager.PERMISSION_DENIED) {
            Activity activity = null;
            if (AppConfig.activityStack != null && !AppConfig.activityStack.isEmpty()) {
                activity = AppConfig.activityStack.get(AppConfig.activityStack.size() - 1);
            }
            // 没有授权则申请授权
            if (activity != null) {
                ActivityCompat.requestPermissions(activity,
                        new String[] { perm },
                        requestCode);
                requestCode++;
            } else {
                AppLogger.logError("权限请求失败——无可用activity, permission=%s", perm);
            }
        }
    }

}
