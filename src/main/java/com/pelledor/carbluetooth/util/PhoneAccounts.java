/*
 * Reports whether the device has two or more call-capable phone accounts, and lists those
 * accounts, through TelecomManager. Both methods fall back to false or null below Android M (API
 * 23) or when the telecom service is unavailable. Callers must therefore check for null before
 * indexing the list.
 */
package com.pelledor.carbluetooth.util;

import android.content.Context;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.pelledor.carbluetooth.AppConfig;

import java.util.List;

public class PhoneAccounts {
    public static boolean hasMultipleAccounts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TelecomManager tm = (TelecomManager) AppConfig.appContext
                    .getSystemService(Context.TELECOM_SERVICE);
            if (tm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return tm.getCallCapablePhoneAccounts().size() >= 2;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the list unfiltered; AppLauncher picks the first or second account by its index
     * order.
     */
    public static List<PhoneAccountHandle> getCallAccounts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager tm = (TelecomManager) AppConfig.appContext
                    .getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) {
                return tm.getCallCapablePhoneAccounts();
            }
        }
        return null;
    }
}
