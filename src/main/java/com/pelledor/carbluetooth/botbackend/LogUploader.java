package com.pelledor.carbluetooth.botbackend;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends error logs to the service backend. Its own failures are only logged as warnings: an
 * error here would go through AppLogger.logError and come back to this class.
 */
public class LogUploader {

    public static void uploadError(int level, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", AppConfig.deviceSerial)
                    .put("level", level)
                    .put("message", message)
                    .put("os", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.postJson(AppConfig.serviceUrl + "operation/log/", json.toString(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (!body.contains("success")) {
                    AppLogger.logWarning("上传日志失败：%s", body);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.logWarning("上传日志失败：%s", e.toString());
            }
        });
    }
}
