/*
 * Speaks music and audio requests to the running app and checks the card the reply adds and what
 * `MusicPlayer` then plays. Playback is checked through `MusicPlayer`'s static queries by URL. So
 * each test first takes a URL from the card's song or track list and compares against it after
 * later commands. Tests that depend on time advance the Robolectric main looper directly. The last
 * test makes the media shadow fail on a schedule.
 */
package com.pelledor.carbluetooth.botbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.MusicListActivity;
import com.pelledor.carbluetooth.model.MusicInfo;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.view.adapter.MusicCardViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

/** Children's songs, music, FM and playback control, said to the app: the card shown, what plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest extends AppTest {

    @Test
    public void childSongCardIsShownAndTheSongPlays() throws Exception {
        VoiceReply card = say("播放儿歌小星星");
        assertEquals(VoiceReply.TYPE_BAIDU_MUSIC, card.getType());
        // The song URL comes from the card itself, so the playback check compares against what the
        // card offered.
        String url = card.getSongInfos().get(0).getMusicUrl();
        assertTrue(url.endsWith("/child-xiaoxingxing.wav"));
        assertTrue(MusicPlayer.isPlayingUrl(url));
    }

    @Test
    public void oneSongPlaysAndSeveralOpenTheListFromTheCard() throws Exception {
        VoiceReply card = say("播放周杰伦的晴天");
        assertEquals(VoiceReply.TYPE_SONG_LIST, card.getType());
        // Naming a single title yields a list card holding one song, and that song plays at once.
        assertEquals(1, card.getSongs().size());
        assertTrue(MusicPlayer.isPlayingUrl(card.getSongs().get(0).getMusicUrl()));

        card = say("播放周杰伦的歌");
        // An artist alone yields three songs. The first one plays without a choice.
        assertEquals(3, card.getSongs().size());
        assertTrue(MusicPlayer.isPlayingUrl(card.getSongs().get(0).getMusicUrl()));
        lastCard(MusicCardViewHolder.class).itemView.findViewById(R.id.rl_music).performClick();
        // opened by hand: its playing bars redraw every 300 ms, which settle() would run for 20 s
        Intent list = shadowOf(player.app).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), list.getComponent().getClassName());
        // The list screen is set up and destroyed at once. Only the song list it leaves in
        // `MusicListActivity.songs` is checked.
        Robolectric.buildActivity(MusicListActivity.class, list).setup().destroy();
        assertEquals(3, MusicListActivity.songs.size());
    }

    @Test
    public void theSongOnThePhoneNamedWithItsArtistPlaysFromItsFile() throws Exception {
        assertEquals("即将为您播放朴树的那些花儿", say("播放朴树的那些花儿").getMessage());
        // The song is played from the phone's own file path, not from a URL.
        assertTrue(MusicPlayer.isPlayingUrl(player.song.getPath()));
    }

    @Test
    public void programmeCardIsShownItsFirstTrackPlaysAndNextTakesTheSecond() throws Exception {
        say("我想听相声");
        // Only the card of the second request is checked. Its first track must be what plays, so
        // the second request's playback replaces the first's.
        VoiceReply card = say("我想听评书");
        assertEquals(VoiceReply.TYPE_AUDIO, card.getType());
        List<Track> tracks = card.getTracks();
        assertTrue(MusicPlayer.isPlayingUrl(tracks.get(0).getPlayUrl()));

        say("下一首");
        // "Next" moves to index 1 of the same card's track list.
        assertTrue(MusicPlayer.isPlayingUrl(tracks.get(1).getPlayUrl()));
    }

    @Test
    public void pauseAndContinueActOnWhatPlays() throws Exception {
        String url = say("播放周杰伦的晴天").getSongs().get(0).getMusicUrl();

        assertEquals("暂停播放", say("暂停").getMessage());
        // After the pause nothing plays, and "continue" must resume the same URL, not start
        // another.
        assertFalse(MusicPlayer.isPlaying());
        assertEquals("继续播放", say("继续播放").getMessage());
        assertTrue(MusicPlayer.isPlayingUrl(url));
    }

    @Test
    public void nextAndPreviousWalkTheSongList() throws Exception {
        List<MusicInfo> songs = say("播放周杰伦的歌").getSongs();

        assertEquals("播放下一首", say("下一首").getMessage());
        // Next and previous step one index at a time through the card's list: 0 to 1, then back to
        // 0.
        assertTrue(MusicPlayer.isPlayingUrl(songs.get(1).getMusicUrl()));
        assertEquals("播放上一首", say("上一首").getMessage());
        assertTrue(MusicPlayer.isPlayingUrl(songs.get(0).getMusicUrl()));
    }

    @Test
    public void repeatStartsAgainAndStopEndsPlayback() throws Exception {
        String url = say("播放周杰伦的晴天").getSongs().get(0).getMusicUrl();
        // Thirty seconds of looper time let the playback position advance, so the restart can be
        // seen as a smaller position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        int played = MusicPlayer.getPosition(url);

        say("重新播放");
        assertTrue(MusicPlayer.isPlayingUrl(url));
        assertTrue(MusicPlayer.getPosition(url) < played);
        assertEquals("停止播放", say("停止播放").getMessage());
        assertFalse(MusicPlayer.isActive());
    }

    @Test
    public void aSongWhosePlaybackFailsIsUnloaded() throws Exception {
        // Every source gets a 600000 ms (ten-minute) track that raises a server-died error at the
        // 1000 ms point.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo song = new ShadowMediaPlayer.MediaInfo(600000, 0);
            song.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
            return song;
        });
        String url = say("播放周杰伦的晴天").getSongs().get(0).getMusicUrl();
        // Three seconds pass the 1 s error point, so the error has fired before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(MusicPlayer.isActive());
        // After the failure the song is neither active nor current.
        assertFalse(MusicPlayer.isCurrentSong(url));
    }
}
