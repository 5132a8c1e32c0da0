/*
 * Launches apps, intents and phone calls from the application context. The PackageManager and the
 * installed-application list are cached in static fields. refreshApps fills both, and
 * findPackageByLabel and getAppLabels call it when either is null, so the list stays unchanged
 * until refreshApps runs again. launchPackage turns a package name into a launch intent, and each
 * start goes through startIntent, which first checks that an activity resolves. callNumber does
 * its dialing only inside the permission callback.
 */
package com.pelledor.carbluetooth.util;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppLauncher {
    private static PackageManager packageManager;
    private static List<ApplicationInfo> appInfos;

    /**
     * Returns the last app whose lower-cased label equals the lower-cased query, else the first
     * whose label contains the query's characters in order, else null. For example "map" becomes
     * .*m.*a.*p.* with each character quoted, which matches both "maps" and "my app". An exact
     * match is also a fuzzy one, so found is already true when one is reached. label must be
     * non-null, because toLowerCase runs before any check.
     */
    public static String findPackageByLabel(String label) {
        String lowCaseLabel = label.toLowerCase();
        StringBuilder regex = new StringBuilder().append(".*");
        //　构造模糊匹配的正则表达式
        if (lowCaseLabel != null) {
            for (char ch : lowCaseLabel.toCharArray()) {
                // Quoting each character keeps regex symbols such as '.' or '+' in a label
                // literal.
                regex.append(Pattern.quote(String.valueOf(ch))).append(".*");
            }
        }
        Pattern pattern = Pattern.compile(regex.toString());
        boolean found = false;
        String packageName = null;
        if (appInfos == null || packageManager == null) {
            refreshApps();
        }
        for (ApplicationInfo info : appInfos) {
            //首先查找模糊匹配
            if (!found && pattern.matcher(packageManager.getApplicationLabel(info).toString().toLowerCase()).matches()) {
                packageName = info.packageName;
                found = true;
            }
            //再查找是否有精确匹配
            if (found && packageManager.getApplicationLabel(info).toString().toLowerCase().equals(lowCaseLabel))
                packageName = info.packageName;
        }
        return packageName;
    }

    public static void refreshApps() {
        if (packageManager == null)
            packageManager = AppConfig.appContext.getPackageManager();
        appInfos = packageManager.getInstalledApplications(0);
        AppLogger.logDebug("ApplicationInfo updated");
    }

    /**
     * Checking for a resolving activity first means startActivity is not called when nothing
     * matches, since that call would throw. NEW_TASK is needed because the start comes from the
     * application context rather than an activity.
     */
    public static boolean startIntent(Intent intent) {
        if (!AppConfig.appContext.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.appContext.startActivity(intent);
            return true;
        } else {
            AppLogger.logError("No matching activity! intent=%s", intent.toString());
            return false;
        }
    }

    public static List<String> getAppLabels() {
        if (appInfos == null || packageManager == null) {
            refreshApps();
        }
        List<String> labels = new ArrayList<>(appInfos.size());
        for (ApplicationInfo info : appInfos) {
            labels.add(packageManager.getApplicationLabel(info).toString());
        }
        return labels;
    }

    /**
     * A package with no launcher activity gives a null intent, so the method returns false without
     * calling startIntent.
     */
    public static boolean launchPackage(String packageName) {
        if (packageManager == null)
            packageManager = AppConfig.appContext.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        return intent != null && startIntent(intent);
    }

    public static void callNumber(String phoneNumber) {
        PermissionHelper.requestPermission(Manifest.permission.CALL_PHONE,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        // Keeps only the part before the first ';' and strips dashes, so
                        // "555-0100;555-0199" becomes "5550100". phoneNumber must be non-null.
                        String num = phoneNumber.split(";")[0].replace("-", "");
                        if ("".equals(num)) {
                            ToastUtil.showToast("未搜索到电话号码", Toast.LENGTH_SHORT);
                        } else {
                            intent.setData(Uri.parse("tel:" + num));
                            // With two or more call accounts, firstSim picks account 0 and
                            // otherwise account 1. The handle extra is set only on API 23 and
                            // above.
                            if (PhoneAccounts.hasMultipleAccounts() && PhoneAccounts.getCallAccounts() != null) {
                                if (AppConfig.firstSim) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE",
                                                PhoneAccounts.getCallAccounts().get(0));
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE",
                                                PhoneAccounts.getCallAccounts().get(1));
                                    }
                                }
                            }
                            startIntent(intent);
                        }
                    }

                    @Override
                    public void onDenied(int reason) {
                        MessageHistory.addMessage(new VoiceReply(
                                1,
                                "缺少拨打电话的权限，请允许权限"
                        ));
                    }
                });
    }
}
