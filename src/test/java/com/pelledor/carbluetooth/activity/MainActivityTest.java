package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.speech.SpeechInput;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;
import com.pelledor.carbluetooth.view.adapter.FmViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
        System.setOut(stdout);
    }

    private String spoken() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the main thread until the condition holds (replies come back on the HTTP thread). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static JSONObject track(String title, String url) throws Exception {
        return new JSONObject().put("track_title", title).put("album_title", "相声集")
                .put("play_url_64", url).put("cover_url_large", "").put("duration", 600);
    }

    @Test
    public void fmReplyIsShownAsItsCardAndSpokenAndOpensTheTrackList() throws Exception {
        JSONObject fm = new JSONObject().put("tracks", new JSONArray()
                .put(track("报菜名", "http://localhost:18080/media/a.mp3"))
                .put(track("卖布头", "http://localhost:18080/media/b.mp3")));
        MessageHistory.addMessage(new VoiceReply(19, "为您找到相声", fm));
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView chat = main.findViewById(R.id.rv_chat);
        RecyclerView.ViewHolder card = chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 2);
        assertTrue(card instanceof FmViewHolder);
        assertTrue(spoken().contains("[TTS] 为您找到相声"));

        // several tracks: the card opens the FM list, whose rows play on a tap
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        card.itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FMListActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FMListActivity> list = Robolectric.buildActivity(FMListActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tracks = list.get().findViewById(R.id.rv_fm);
        View row = tracks.getChildAt(1);
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_fm_state).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.mlv_fm).getVisibility());
        list.destroy();
    }

    @Test
    public void micTapStartsTheRecognizerAndTheSentenceIsAnswered() throws Exception {
        BackendServer.ensureStarted(main.getString(R.string.backend_url));
        SpeechInput.type("一加一");
        main.findViewById(R.id.speech_button).performClick();
        assertTrue(SpeechRecognizer.getInstance().isListening());

        final List<VoiceReply> messages = MessageHistory.getMessages();
        waitFor(() -> spoken().contains("[TTS] 1加1等于2"));
        boolean echoed = false;
        for (VoiceReply reply : messages) {
            echoed |= reply.getType() == -1 && "一加一".equals(reply.getMessage());
        }
        assertTrue(echoed);
    }

    @Test
    public void replyThatLeavesTheDialogueOpenListensAgainOnceSpoken() {
        AppConfig.isVoiceWakeEnabled = false;
        MessageHistory.addMessage(new VoiceReply(1, "是否确认拨打？"), true, true, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SpeechRecognizer.getInstance().isListening());
        AppConfig.isVoiceWakeEnabled = true;
    }
}
