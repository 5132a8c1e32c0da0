/*
 * Smoke-checks the app's resources under Robolectric without launching the app. Each listed layout
 * is inflated and measured in an AppCompat activity's theme. Resource ids written as numbers in
 * the code are checked against the entry names and types they must resolve to. The splash animator
 * is run on the main looper until it reports its end. Each test builds its own bare
 * AppCompatActivity, so the tests share nothing.
 */
package com.pelledor.carbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    // Every layout the app inflates itself (activity_navi_list and activity_map_navigation hold
    // WaveView and AMapNaviView; their screens' tests inflate them).
    private static final int[] LAYOUTS = {
        R.layout.activity_about, R.layout.activity_camera, R.layout.activity_feedback,
        R.layout.activity_fmlist, R.layout.activity_help, R.layout.activity_image,
        R.layout.activity_imagepicker, R.layout.activity_map_location, R.layout.activity_musiclist,
        R.layout.activity_near_by, R.layout.activity_restaurant, R.layout.activity_settings,
        R.layout.activity_splash, R.layout.activity_web, R.layout.dialog_navi_setting,
        R.layout.dialog_switch_sim, R.layout.fragment_help_group, R.layout.fragment_help_operation,
        R.layout.fragment_restaurant, R.layout.item_border, R.layout.item_fm,
        R.layout.item_image_reply, R.layout.item_list, R.layout.item_list_candiate,
        R.layout.item_list_news_item, R.layout.item_list_restaurant_item, R.layout.item_music,
        R.layout.item_musiclist, R.layout.item_navi_list, R.layout.item_news_list,
        R.layout.item_stock, R.layout.item_text_reply, R.layout.item_text_send,
        R.layout.item_time_tag, R.layout.item_url_reply, R.layout.item_weather,
        R.layout.mis_list_item_image,
    };

    @Test
    public void everyLayoutInflatesInTheAppTheme() {
        // setup() drives the activity through create, start and resume, so the layouts below are
        // inflated with the theme that activity carries.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        for (int layout : LAYOUTS) {
            // attachToRoot is false, so the parent only supplies layout params; each layout is
            // inflated on its own and none piles up inside the FrameLayout.
            View view = LayoutInflater.from(activity).inflate(layout, parent, false);
            // measure(0, 0) passes two UNSPECIFIED specs of size zero, so each view sizes itself
            // to its content. This also runs the measuring code of custom views, which inflating
            // alone does not reach.
            view.measure(0, 0);
        }
    }

    @Test
    public void numericIdsInTheCodeNameRealResources() throws Exception {
        // Only the Resources are needed here, so the activity is built but not set up.
        Resources res = Robolectric.buildActivity(AppCompatActivity.class).get().getResources();
        // AMap widget layouts (LoadingDialogFragment, GuidePanel, SmallGuidePanel) and SpeechRecognizer's cancel, error and end sounds
        assertEquals("amap_loading_dialog", res.getResourceEntryName(2130903051));
        assertEquals("amap_guide_panel", res.getResourceEntryName(2130903055));
        assertEquals("amap_guide_panel_small", res.getResourceEntryName(2130903056));
        // Each sound id must be typed raw and must also open to a stream with bytes available, so
        // a wrongly typed or empty entry fails here.
        for (int raw : new int[] {0x7f070000, 0x7f070001, 0x7f070005}) {
            assertEquals("raw", res.getResourceTypeName(raw));
            assertTrue(res.openRawResource(raw).available() > 0);
        }
        // MapLocationActivity decodes the marker, so it must be a bitmap
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.ic_map_location_marker));
    }

    @Test
    public void splashAnimatorEnds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The animator is inflated from XML and given a bare View as target, so its property
        // animations have an object to act on.
        Animator animator = AnimatorInflater.loadAnimator(activity, R.animator.splash);
        animator.setTarget(new View(activity));
        // The one-element array lets the anonymous listener set a flag the test can read, because
        // a captured local must be effectively final.
        final boolean[] ended = {false};
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended[0] = true;
            }
        });
        animator.start();
        // The paused main looper runs animation frames only as its clock advances. Idling five
        // seconds lets the animator run to its end, so the splash must finish within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ended[0]);
    }
}
