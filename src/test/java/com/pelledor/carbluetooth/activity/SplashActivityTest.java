/*
 * Checks both outcomes of the splash screen's permission check. In the granted case, the
 * permissions are set before the splash is built directly with Robolectric. The splash must then
 * start the chat screen and finish, and that chat screen is built from the very intent the splash
 * sent. In the refused case, the test goes through `AndroidPlayer` and expects the splash to stay,
 * request the permissions and show a notice.
 */
package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.pelledor.carbluetooth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import play.AndroidPlayer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * These are the permissions the granted case sets up front, so that the splash's check passes
     * at once.
     */
    private static final String[] REQUIRED = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Builds the splash up to resumed, then runs two seconds of main-looper time so its check has
     * happened before the caller inspects it.
     */
    private SplashActivity playSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // the splash animator has to end before the permissions are checked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    @Test
    public void opensTheChatScreenOnceThePermissionsAreGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(REQUIRED);
        SplashActivity splash = playSplash();

        // Takes the intent the splash started. If none was started, this is null and the next line
        // fails.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The chat screen is built from the splash's own intent, so any extras the splash set
        // reach it. It is destroyed afterwards, which ends its lifecycle within the test.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertNotNull(((RecyclerView) main.get().findViewById(R.id.rv_chat)).getAdapter());
        main.destroy();
    }

    @Test
    public void staysWithANoticeWhenThePermissionsAreRefused() throws Exception {
        AndroidPlayer player = new AndroidPlayer(false);
        // This must be set before `launch()` so that the permissions are refused when the splash
        // checks them.
        player.grant = false;
        try {
            player.launch();
            Activity splash = player.front();
            // The permission request must carry 123 as its request code.
            assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);

            // the only screen opened is the splash
            assertEquals(1, player.opened.size());
            assertTrue(splash instanceof SplashActivity);
            assertFalse(splash.isFinishing());
            assertTrue(player.news().contains("[toast] 缺少APP运行所必须权限，请退出后重新进入允许权限"));
        } finally {
            // Closing in `finally` releases the player even when an assertion above fails.
            player.close();
        }
    }
}
