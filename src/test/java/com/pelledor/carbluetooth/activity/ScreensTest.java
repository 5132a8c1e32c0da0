package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.GridView;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens no voice job opens, each reached the way the user reaches it from the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    private Activity tap(int id) throws Exception {
        player.front().findViewById(id).performClick();
        player.settle();
        return player.front();
    }

    private void back() throws Exception {
        player.front().finish();
        player.settle();
    }

    @Test
    public void mainScreenButtonsOpenAboutSettingsFeedbackAndItsImagePicker() throws Exception {
        Activity about = tap(R.id.tv_about);
        assertEquals(about.getString(R.string.app_name) + " " + AppConfig.appVersion,
                ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        back();

        AppConfig.shouldUploadApp = true;
        AppConfig.firstSim = false;
        Activity settings = tap(R.id.tv_settings);
        assertTrue(settings instanceof SettingsActivity);
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch_upload_app)).isChecked());
        assertEquals("卡2", ((TextView) settings.findViewById(R.id.switch_sim)).getText().toString());
        back();

        Activity feedback = tap(R.id.tv_feedback);
        assertTrue(feedback instanceof FeedbackActivity);
        assertEquals("0/300", ((TextView) feedback.findViewById(R.id.text_num)).getText().toString());
        Activity picker = tap(R.id.image_add_1);
        assertTrue(picker instanceof ImagePickerActivity);
        assertTrue(picker.findViewById(R.id.gv_photo) instanceof GridView);
    }

    @Test
    public void anImageReplyOpensTheImageViewer() throws Exception {
        String url = "http://localhost:18080/media/photo.png";
        MessageHistory.addMessage(new VoiceReply(1, url));
        player.settle();
        RecyclerView chat = player.front().findViewById(R.id.rv_chat);
        chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 2)
                .itemView.findViewById(R.id.image).performClick();
        player.settle();

        Activity viewer = player.front();
        assertTrue(viewer instanceof ImageActivity);
        assertEquals(url, viewer.getIntent().getStringExtra("url"));
        assertTrue(viewer.findViewById(R.id.photo_view) != null);
    }
}
