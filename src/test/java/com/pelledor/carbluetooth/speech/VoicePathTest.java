/*
 * Drives the app by voice from the main screen with AppTest's player. The tests cover speaking
 * replies through TTS, splitting long replies into chunks, recovering the mic after silence, and
 * opening the camera by voice to take a photo or record a video. Each test acts and lets the
 * player settle so that delayed and background work runs. It then checks the spoken log, the chat
 * rows, the opened intents or the photos in DCIM.
 */
package com.pelledor.carbluetooth.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.CameraVideoActivity;
import com.pelledor.carbluetooth.activity.MainActivity;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The voice path through the speech stand-ins, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VoicePathTest extends AppTest {

    @Test
    public void replyWithACallbackIsSpokenThenTheCallbackRuns() throws Exception {
        final List<String> spokenAtCallback = new ArrayList<>();
        // The callback records what had been spoken when it ran, which shows it ran after the
        // sentence and not merely after addMessage.
        MessageHistory.addMessage(new VoiceReply(1, "请说出序号"), () -> spokenAtCallback.add(spoken()));
        assertTrue(spoken().contains("[TTS] 请说出序号"));
        // Right after addMessage, the sentence is already logged but the callback has not yet run;
        // it waits until speaking ends, which settle lets happen.
        assertTrue(spokenAtCallback.isEmpty());

        player.settle();
        assertEquals(1, spokenAtCallback.size());
        assertTrue(spokenAtCallback.get(0).contains("[TTS] 请说出序号"));
        assertFalse(TtsSpeaker.getInstance().isSpeaking());
    }

    @Test
    public void aLongReplyIsSpokenInChunksThatSplitNoCharacter() throws Exception {
        // 1 + 600 * 2 GBK bytes: the first 1024 bytes would end inside a character
        MessageHistory.addMessage(new VoiceReply(1, "A" + "路".repeat(600)));
        player.settle();
        // Worked example: A takes 1 GBK byte and each 路 takes 2. A 1024-byte chunk therefore holds
        // A plus 511 路 (1023 bytes) instead of ending halfway into the 512th. The remaining 89 of
        // the 600 go in the second chunk.
        assertTrue(spoken().contains("[TTS] A" + "路".repeat(511) + "\n[TTS] " + "路".repeat(89) + "\n"));
    }

    @Test
    public void withNothingSaidTheMicEndsCleanAndListensAgain() throws Exception {
        ImageView mic = player.front().findViewById(R.id.speech_button);
        mic.performClick();
        assertTrue(SpeechRecognizer.getInstance().isListening());
        // the microphone reports no speech after its wait
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(SpeechRecognizer.getInstance().isListening());
        // The mic icon's level is back at 0 once listening has ended.
        assertEquals(0, mic.getDrawable().getLevel());

        // The recogniser is no longer listening, so the player taps the mic afresh, which shows
        // listening can restart after ending on silence.
        player.say("一加一");
        assertTrue(player.news().contains("[chat] type -1: 一加一"));
        assertTrue(spoken().contains("[TTS] 1加1等于2"));
    }

    @Test
    public void sayingTakeAPhotoSavesItInDcimAndClosesTheCamera() throws Exception {
        player.say("拍照");
        Intent camera = lastOpened();
        // The photo command opens the camera with Media 1, and the video test below expects 2.
        assertEquals(CameraVideoActivity.class.getName(), opened(camera));
        assertEquals(1, camera.getIntExtra("Media", 0));
        File[] photos = photos();
        assertEquals(1, photos.length);
        assertTrue(photos[0].length() > 0);
        // After saving the photo, the camera screen finished and the player closed it, which
        // leaves the main screen in front.
        assertTrue(player.front() instanceof MainActivity);
    }

    @Test
    public void theCameraLeftBrieflyAndBackStillTakesThePhoto() throws Exception {
        // Builds the camera screen by hand, outside the player, so the test decides when its
        // surface is created and destroyed.
        ActivityController<CameraVideoActivity> screen = Robolectric.buildActivity(CameraVideoActivity.class,
                new Intent().putExtra("Media", 1)).setup();
        SurfaceView view = screen.get().findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        screen.get().surfaceCreated(surface);
        // The surface is destroyed while the screen is stopped and created again after resume, as
        // when the user leaves and returns; exactly one photo must still be taken.
        screen.pause().stop();
        screen.get().surfaceDestroyed(surface);
        screen.restart().start().resume();
        screen.get().surfaceCreated(surface);
        // Two seconds of looper time let the capture run and the screen finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, photos().length);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private static File[] photos() {
        // Only .jpg files count, so the road.png that the player puts in DCIM is not taken for a
        // photo.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .listFiles((dir, name) -> name.endsWith(".jpg"));
    }

    @Test
    public void sayingRecordAVideoClosesTheCameraAfterElevenSeconds() throws Exception {
        long start = SystemClock.uptimeMillis();
        player.say("录像");
        assertEquals(2, lastOpened().getIntExtra("Media", 0));
        assertTrue(player.front() instanceof MainActivity);
        // settle advances the looper clock through the app's delayed work, so uptime shows the
        // eleven seconds the camera stayed open without eleven real seconds passing.
        assertTrue(SystemClock.uptimeMillis() - start >= 11000);
    }
}
