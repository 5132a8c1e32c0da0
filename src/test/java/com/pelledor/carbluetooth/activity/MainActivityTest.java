/*
 * Drives MainActivity's chat screen through three jobs. An FM reply added straight to
 * MessageHistory must be drawn as an FmViewHolder card and spoken. That card must open
 * FMListActivity, whose rows switch their state views when tapped. A sentence said before the app
 * closes must upload exactly one click record to the backend. A reply that leaves the dialogue
 * open must start the recognizer again once it has been spoken. Each test starts from the app that
 * AppTest launches.
 */
package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;
import com.pelledor.carbluetooth.view.adapter.FmViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Builds one track in the JSON shape the FM reply is read from; only the title and play URL
     * vary between tracks.
     */
    private static JSONObject track(String title, String url) throws Exception {
        return new JSONObject().put("track_title", title).put("album_title", "相声集")
                .put("play_url_64", url).put("cover_url_large", "").put("duration", 600);
    }

    @Test
    public void fmReplyIsShownAsItsCardAndSpokenAndOpensTheTrackList() throws Exception {
        JSONObject fm = new JSONObject().put("tracks", new JSONArray()
                .put(track("报菜名", "http://localhost:18080/media/a.mp3"))
                .put(track("卖布头", "http://localhost:18080/media/b.mp3")));
        // The reply is added with type 19 and the tracks JSON; the card check below shows that
        // this combination renders as an FmViewHolder.
        MessageHistory.addMessage(new VoiceReply(19, "为您找到相声", fm));
        player.settle();

        RecyclerView chat = player.front().findViewById(R.id.rv_chat);
        // The card is looked for at the next-to-last adapter position, not the last.
        RecyclerView.ViewHolder card = chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 2);
        assertTrue(card instanceof FmViewHolder);
        assertTrue(spoken().contains("[TTS] 为您找到相声"));

        // several tracks: the card opens the FM list, whose rows play on a tap
        Activity list = tap(card.itemView);
        assertEquals(FMListActivity.class.getName(), opened(lastOpened()));
        assertTrue(list instanceof FMListActivity);
        RecyclerView tracks = list.findViewById(R.id.rv_fm);
        // getChildAt(1) is the second laid-out row, which is the second track while the list sits
        // at its top.
        View row = tracks.getChildAt(1);
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_fm_state).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.mlv_fm).getVisibility());
    }

    @Test
    public void leavingTheChatScreenUploadsTheRepliesCounted() throws Exception {
        player.say("一加一");
        // Closing the player ends the chat screen, and only afterwards is the upload read, so the
        // counts must be sent when the screen is left.
        player.close();

        List<String> bodies = BackendServer.received("service/operation/userclick/");
        // Only the latest body posted to that path is read; it must hold a single click for the
        // CALC reply with its event id and this device's serial.
        JSONArray clicks = new JSONObject(bodies.get(bodies.size() - 1)).getJSONArray("click_info");
        assertEquals(1, clicks.length());
        assertEquals("CALC", clicks.getJSONObject(0).getString("service"));
        assertEquals(491, clicks.getJSONObject(0).getInt("event_id"));
        assertEquals(AppConfig.deviceSerial, clicks.getJSONObject(0).getString("device_id"));
    }

    @Test
    public void replyThatLeavesTheDialogueOpenListensAgainOnceSpoken() throws Exception {
        // Wake-by-voice is turned off first, so a listening recognizer afterwards can only come
        // from the reply's own follow-up. It is set back at the end because AppConfig is static
        // and shared.
        AppConfig.isVoiceWakeEnabled = false;
        MessageHistory.addMessage(new VoiceReply(1, "是否确认拨打？"), true, true, true);
        player.settle();

        assertTrue(SpeechRecognizer.getInstance().isListening());
        AppConfig.isVoiceWakeEnabled = true;
    }
}
