package com.pelledor.carbluetooth.botbackend;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.util.AppLauncher;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the labels of the installed apps to the service backend, so that the bot can match the
 * app the user asks to open.
 */
public class AppListUploader {

    /**
     * @param enabled the state of the upload switch; nothing is sent when it is off
     */
    public static void uploadApps(boolean enabled) {
        if (!enabled) return;
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", AppConfig.deviceSerial)
                    .put("apps", new JSONArray(AppLauncher.getAppLabels()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.postJson(AppConfig.serviceUrl + "operation/applist/", json.toString(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!body.contains("success")) {
                    AppLogger.logError("上传应用列表失败：%s", body);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.logError("上传应用列表失败：%s", e.toString());
            }
        });
    }
}
