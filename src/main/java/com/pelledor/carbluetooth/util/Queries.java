/*
 * Looks up calendar events and contacts through the content resolver. Each method requests its
 * read permission quietly and returns null if it is still not granted. It then queries one column
 * and returns the first row's value, or null when nothing matches. The cursor is closed on both
 * the found and not-found paths, and misses are logged with the selection or search term.
 */
package com.pelledor.carbluetooth.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.event.TextState;

import org.greenrobot.eventbus.EventBus;

public class Queries {
    /**
     * Returns the _id of the first event starting at or after startTime and ending by the end of
     * the window, in epoch milliseconds. A negative startTime, or a positive endTime not later
     * than startTime, returns null before any permission request.
     */
    public static String findEventId(long startTime, long endTime) {
        if (startTime < 0 || (endTime > 0 && startTime >= endTime)) {
            return null;
        }
        PermissionHelper.requestPermissionQuietly(Manifest.permission.READ_CALENDAR);
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(AppConfig.appContext, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            // On denial, a TextState carrying a prompt to allow calendar reading is posted to the
            // default EventBus.
            EventBus.getDefault().post(
                    TextState.configure("请允许读取日历的权限")
            );
            return null;
        }
        String selection;
        // A negative endTime means a one-day window of 24*3600*1000 = 86,400,000 ms, so startTime
        // 1,000 gives dtend <= 86,401,000; this product fits in an int. An endTime of 0 passes the
        // check above and is used as is.
        if (endTime < 0) {
            selection = "dtstart >= " + startTime + " and dtend <= " + (startTime + 24 * 3600 * 1000);
        } else {
            selection = "dtstart >= " + startTime + " and dtend <= " + endTime;
        }
        Cursor cursor = AppConfig.contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                new String[]{  "_id"  }, selection, null,null);
        // Only the first row is read, and with no sort order the provider's default order decides
        // which match wins.
        if (cursor != null && cursor.moveToFirst()) {
            String eventId = cursor.getString(0);
            cursor.close();
            return eventId;
        } else {
            AppLogger.logError("未查找到日程[%s]，cursor为null或isEmpty！", selection);
            if (cursor != null)
                cursor.close();
            return null;
        }
    }

    public static String getNumberByName(String personName) {
        PermissionHelper.requestPermissionQuietly(Manifest.permission.READ_CONTACTS);
        if (!PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Cursor cursor = AppConfig.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{  "data1"  }, "display_name = ?",
                new String[]{ String.valueOf(personName) },null);
        if (cursor != null && cursor.moveToFirst()) {
            String number = cursor.getString(0);
            cursor.close();
            return number;
        } else {
            AppLogger.logError("未查找到联系人[%s]，cursor为null或isEmpty！", personName);
            if (cursor != null)
                cursor.close();
            return null;
        }
    }

    public static String findContactId(String nameOrNumber, boolean findByName) {
        PermissionHelper.requestPermissionQuietly(Manifest.permission.READ_CONTACTS);
        if (!PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        // findByName picks display_name, otherwise data1, the stored phone number. Both are exact
        // comparisons, so "555-0100" will not match a number stored as "5550100".
        Cursor cursor = AppConfig.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{  "contact_id"  }, (findByName?
                        "display_name" : "data1") + " = ?",
                new String[]{ String.valueOf(nameOrNumber) },null);
        if (cursor != null && cursor.moveToFirst()) {
            String contactId = cursor.getString(0);
            cursor.close();
            return contactId;
        } else {
            AppLogger.logError("未查找到联系人[%s]，cursor为null或isEmpty！", nameOrNumber);
            if (cursor != null)
                cursor.close();
            return null;
        }
    }

    public static String getNameByNumber(String personPhone) {
        PermissionHelper.requestPermissionQuietly(Manifest.permission.READ_CONTACTS);
        if (!PermissionHelper.hasPermission(Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Cursor cursor = AppConfig.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{  "display_name"  }, "data1 = ?",
                new String[]{ String.valueOf(personPhone) },null);
        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(0);
            cursor.close();
            return name;
        } else {
            AppLogger.logError("未查找到联系人[%s]，cursor为null或isEmpty！", personPhone);
            if (cursor != null)
                cursor.close();
            return null;
        }
    }
}
