/*
 * Drives the app's secondary screens through taps on real views and checks what each one shows or
 * sends. Each step taps a view of whatever activity `player.front()` returns and reads widgets of
 * the activity that `tap` hands back. It then calls `back()` before the next button, so the steps
 * depend on their order. The feedback test follows the data through the picker and the send button
 * to the backend stub. It then reads the newest body posted to the feedback path.
 */
package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.view.adapter.ImageGridAdapter;
import com.pelledor.carbluetooth.view.adapter.ImageReplyViewHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The screens no voice job opens, each reached the way the user reaches it from the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    @Test
    public void mainScreenButtonsOpenAboutSettingsFeedbackAndItsImagePicker() throws Exception {
        // The about screen is expected to show the app name and `AppConfig.appVersion` joined by
        // one space.
        Activity about = tap(player.front().findViewById(R.id.tv_about));
        assertEquals(about.getString(R.string.app_name) + " " + AppConfig.appVersion,
                ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        back();

        // Both flags are set before the settings screen opens, so the screen starts from them.
        // With `firstSim` false, the SIM label is expected to read the second card.
        AppConfig.shouldUploadApp = true;
        AppConfig.firstSim = false;
        Activity settings = tap(player.front().findViewById(R.id.tv_settings));
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch_upload_app)).isChecked());
        assertEquals("卡2", ((TextView) settings.findViewById(R.id.switch_sim)).getText().toString());
        back();

        Activity feedback = tap(player.front().findViewById(R.id.tv_feedback));
        assertTrue(feedback instanceof FeedbackActivity);
        assertEquals("0/300", ((TextView) feedback.findViewById(R.id.text_num)).getText().toString());
        // The picker is opened from the feedback screen, which is now in front, not from the chat
        // screen.
        Activity picker = tap(player.front().findViewById(R.id.image_add_1));
        assertTrue(picker instanceof ImagePickerActivity);
        assertTrue(picker.findViewById(R.id.gv_photo) instanceof GridView);
        // a picture selected again is shown masked
        GridView photos = picker.findViewById(R.id.gv_photo);
        ((ImageGridAdapter) photos.getAdapter()).selectByPaths(new ArrayList<>(List.of(player.picture.getPath())));
        // Lets the grid redraw after the selection, so that cell 0 reflects it before its mask is
        // read.
        player.settle();
        // This passes only when the player's gallery picture is the grid's first cell.
        assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void aSentenceAskingForAPictureShowsAnImageCardThatOpensTheViewer() throws Exception {
        // This is the media URL the backend stub answers with. The viewer must receive it
        // unchanged as its "url" extra.
        String url = "http://localhost:18080/media/photo.png";
        player.say("给我看一张图片");
        assertEquals(VoiceReply.TYPE_IMAGE, lastRow().getType());
        // The newest image row's holder is found by its class, and tapping its image view opens
        // the viewer.
        Activity viewer = tap(lastCard(ImageReplyViewHolder.class).itemView.findViewById(R.id.image));
        assertTrue(viewer instanceof ImageActivity);
        assertEquals(url, viewer.getIntent().getStringExtra("url"));
        assertTrue(viewer.findViewById(R.id.photo_view) != null);
    }

    @Test
    public void feedbackWithAPictureReachesTheBackend() throws Exception {
        // the phone's gallery picture
        File photo = player.picture;

        // The feedback activity is kept so its views can still be checked after the picker closes
        // over it.
        Activity feedback = tap(player.front().findViewById(R.id.tv_feedback));
        ((EditText) feedback.findViewById(R.id.edit_text)).setText("导航声音太小");
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("13800000000");
        GridView photos = tap(player.front().findViewById(R.id.image_add_1)).findViewById(R.id.gv_photo);
        // Clicking cell 0 picks the picture, and the picker hands it back to feedback. The visible
        // delete button of slot 1 shows that it arrived.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        player.settle();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.image_del_1).getVisibility());
        tap(player.front().findViewById(R.id.bt_send));

        // Only the newest body on this path is parsed, so earlier sends to the same path do not
        // affect the checks.
        List<String> received = BackendServer.received("service/operation/feedback/");
        JSONObject sent = new JSONObject(received.get(received.size() - 1));
        assertEquals("导航声音太小", sent.getString("msg"));
        assertEquals("13800000000", sent.getString("phone"));
        assertEquals(AppConfig.deviceSerial, sent.getString("device_id"));
        // The images field is expected as the file name plus its size. For a 2048-byte picture
        // that gives "road.png (2048 bytes)".
        assertEquals("road.png (" + photo.length() + " bytes)", sent.getString("images"));
        assertTrue(player.news().contains("[toast] 我们已经收到您的宝贵意见，谢谢"));
        // After a successful send, the feedback screen closes and the chat screen is in front
        // again.
        assertTrue(player.front() instanceof MainActivity);
    }
}
