/*
 * Reads every phone-number row from the Contacts provider and groups the rows by contact id into
 * Contact objects, kept in first-seen order. It then posts them with the device id as JSON to the
 * operation/contact/ endpoint. A response without "success" and a network failure are both logged
 * as errors.
 */
package com.pelledor.carbluetooth.botbackend;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.model.Contact;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.HttpUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the phone's contacts (name and labelled numbers) to the service backend, so that the
 * bot can find the people the user names. The caller checks READ_CONTACTS first.
 */
public class ContactUploader {

    /**
     * @param enabled the state of the upload switch; nothing is sent when it is off
     */
    public static void uploadContacts(boolean enabled) {
        if (!enabled) return;
        Map<Integer, Contact> contacts = new LinkedHashMap<>();
        // The projection order fixes the indexes used below: 0 contact id, 1 name, 2 number
        // (data1), 3 type code (data2), 4 custom label (data3).
        Cursor cursor = AppConfig.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{"contact_id", "display_name", "data1", "data2", "data3"},
                null, null, null);
        // A null cursor leaves the map empty, and an empty contacts array is still posted.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // One Contact per id: a contact with three numbers gives three rows and one
                // Contact holding three numbers, named from its first row.
                int id = cursor.getInt(0);
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact(id, cursor.getString(1));
                    contacts.put(id, contact);
                }
                // Turns the type code into a readable label, using the row's own label text when
                // the type is custom.
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        AppConfig.appContext.getResources(), cursor.getInt(3), cursor.getString(4));
                contact.addNumber(cursor.getString(2), label.toString());
            }
            cursor.close();
        }

        JSONArray array = new JSONArray();
        for (Contact contact : contacts.values()) {
            array.put(contact.toJson());
        }
        JSONObject json = new JSONObject();
        // On a JSONException the error is only printed, and the post still goes out with whatever
        // fields were set.
        try {
            json.put("device_id", AppConfig.deviceSerial)
                    .put("contacts", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.postJson(AppConfig.serviceUrl + "operation/contact/", json.toString(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!body.contains("success")) {
                    AppLogger.logError("上传联系人失败：%s", body);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.logError("上传联系人失败：%s", e.toString());
            }
        });
    }
}
