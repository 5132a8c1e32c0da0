/*
 * Checks that the app's logger and its app-list uploader post JSON to the backend. Before each
 * test, the backend at the configured URL is started if it is not already running. Each test then
 * triggers an upload and polls the server's received bodies for one that contains a known text,
 * because the upload does not finish on the calling thread.
 */
package com.pelledor.carbluetooth.botbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.util.AppLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Before
    public void startBackend() {
        BackendServer.ensureStarted(AppConfig.appContext.getString(R.string.backend_url));
    }

    /** The body the endpoint received that contains text, waiting for the request to arrive. */
    private static JSONObject received(String path, String text) throws Exception {
        // This polls up to 100 times with 50 ms sleeps, about five seconds in all, and then gives
        // up with null. The first received body that contains the text is returned.
        for (int i = 0; i < 100; i++) {
            for (String body : BackendServer.received(path)) {
                if (body.contains(text)) return new JSONObject(body);
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void anErrorIsLoggedToTheBackend() throws Exception {
        // The formatted message, 播放出错：网络文件错误, is the text the lookup below searches the log
        // endpoint's bodies for.
        AppLogger.logError("播放出错：%s", "网络文件错误");

        JSONObject body = received("service/operation/log/", "播放出错：网络文件错误");
        assertNotNull(body);
        assertEquals(AppConfig.deviceSerial, body.getString("device_id"));
        assertEquals(1, body.getInt("level"));
        assertEquals("Android", body.getString("os"));
    }

    @Test
    public void theAppListReachesTheBackend() throws Exception {
        AppListUploader.uploadApps(true);

        JSONObject body = received("service/operation/applist/", AppConfig.appContext.getString(R.string.app_name));
        assertNotNull(body);
        // The body was found by the app's own name, so its apps array holds at least that one
        // entry.
        assertTrue(body.getJSONArray("apps").length() >= 1);
    }
}
