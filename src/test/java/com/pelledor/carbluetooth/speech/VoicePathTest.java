package com.pelledor.carbluetooth.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.CameraVideoActivity;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import play.AndroidPlayer;

/** The voice path through the speech stand-ins, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VoicePathTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private AndroidPlayer player;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        player = new AndroidPlayer(false);
        player.launch();
    }

    @After
    public void tearDown() {
        player.close();
        System.setOut(stdout);
    }

    private String spoken() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void replyWithACallbackIsSpokenThenTheCallbackRuns() throws Exception {
        final List<String> spokenAtCallback = new ArrayList<>();
        MessageHistory.addMessage(new VoiceReply(1, "请说出序号"), () -> spokenAtCallback.add(spoken()));
        assertTrue(spoken().contains("[TTS] 请说出序号"));
        assertTrue(spokenAtCallback.isEmpty());

        player.settle();
        assertEquals(1, spokenAtCallback.size());
        assertTrue(spokenAtCallback.get(0).contains("[TTS] 请说出序号"));
        assertFalse(TtsSpeaker.getInstance().isSpeaking());
    }

    @Test
    public void withNothingSaidTheMicEndsCleanAndListensAgain() throws Exception {
        ImageView mic = player.front().findViewById(R.id.speech_button);
        mic.performClick();
        assertTrue(SpeechRecognizer.getInstance().isListening());
        // the microphone reports no speech after its wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(SpeechRecognizer.getInstance().isListening());
        assertEquals(0, mic.getDrawable().getLevel());

        player.say("一加一");
        assertTrue(spoken().contains("[TTS] 1加1等于2"));
    }

    @Test
    public void sayingTakeAPhotoOpensTheCamera() throws Exception {
        player.say("拍照");
        Intent camera = player.opened.get(player.opened.size() - 1);
        assertEquals(CameraVideoActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra("Media", 0));
        assertTrue(player.front() instanceof CameraVideoActivity);
    }
}
