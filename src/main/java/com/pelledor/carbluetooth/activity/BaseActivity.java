/*
 * Base activity that adds each instance to the shared AppConfig.activityStack when created and
 * removes it when destroyed, applies the default theme and logs both events. Runtime permission
 * results are matched by request code to callbacks stored in PermissionHelper.callbacks. Each
 * stored callback fires once and is then dropped. Subclasses supply initData, initView and click
 * handling.
 */
package com.pelledor.carbluetooth.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.PermissionHelper;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected abstract void initData();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.activityStack.add(this);
        setTheme(AppConfig.defaultThemeId);
        AppLogger.logWarning("%s onCreate", this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.logWarning("%s onDestroy", this.getClass().getSimpleName());
        AppConfig.activityStack.remove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.PermissionCallback callback = PermissionHelper.callbacks.get(requestCode);
        if (callback != null) {
            // Only the first result decides the outcome. An empty grantResults array counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 允许
                callback.onGranted();
            } else {
                // 拒绝
                callback.onDenied(2);
                AppLogger.logError("权限请求失败——用户拒绝权限, permission=%s", permissions.length > 0 ? permissions[0] : "null");
            }
            // Removing the entry makes each callback fire at most once. A later result with the
            // same code goes to the logging branch below.
            PermissionHelper.callbacks.delete(requestCode);
        } else {
            // A result whose request code has no stored callback is only logged, with the first
            // permission and result or "null" when the arrays are empty.
            AppLogger.logWarning("Unknown permission request: requestCode=%s, permission=%s, result=%s",
                    requestCode,
                    permissions.length > 0 ? permissions[0] : "null",
                    grantResults.length > 0 ? grantResults[0] : "null");
        }
    }

}
