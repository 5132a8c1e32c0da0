/*
 * Drives one shared MediaPlayer held in static state. play(url) replaces the player when the URL
 * changes, prepares it asynchronously, and starts it once prepared, unless speech output or
 * recognition is active. On completion, playNext finds currentUrl in AppConfig.fmTracks, then in
 * AppConfig.musicList, plays the neighbouring item and posts a MusicPlayEvent. While music plays,
 * a background thread posts SongProgressEvent every 300 ms. resume and replay start that thread,
 * and pause, stop and reset interrupt it. A phone-state listener pauses music for calls and
 * resumes it afterwards, but only after startPhoneListening has registered it.
 */
package com.pelledor.carbluetooth.util;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.event.SongProgressEvent;
import com.pelledor.carbluetooth.event.TextState;
import com.pelledor.carbluetooth.model.LocalSong;
import com.pelledor.carbluetooth.model.MusicInfo;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.speech.BluetoothHeadsetManager;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;
import com.pelledor.carbluetooth.speech.TtsSpeaker;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayer {

    /**
     * Null whenever nothing is loaded; reset releases it and sets it back to null.
     */
    private static MediaPlayer player;

    /**
     * Empty when nothing is loaded. play compares against it to skip reloading the same URL, and
     * the previous/next lookups search the lists for it.
     */
    private static String currentUrl = "";

    /**
     * Set by pause, and by onPrepared when the start is deferred; cleared by resume. reset leaves
     * it unchanged.
     */
    private static boolean paused = false;

    public static PhoneStateListener phoneStateListener;

    static {
        // Ringing and off-hook both pause playback. Idle resumes it only when the pause came from
        // the call, not from the user.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    AppConfig.isInCall = true;
                    pause();
                    // An empty or null number skips the announcement. Otherwise any speech output
                    // or listening is cut off first, so the caller's contact name, or the bare
                    // number, can be spoken.
                    if (incomingNumber != null && !incomingNumber.equals("")) {
                        String name = Queries.getNameByNumber(incomingNumber);
                        if (TtsSpeaker.getInstance().isSpeaking()) {
                            TtsSpeaker.getInstance().stop();
                        }
                        if (SpeechRecognizer.getInstance().isListening()) {
                            SpeechRecognizer.getInstance().cancelListening();
                        }
                        if (name != null && !name.equals("")) {
                            TtsSpeaker.getInstance().speak("联系人:" + name + "给你来电话了", false);
                        } else {
                            TtsSpeaker.getInstance().speak("来电号码为：" + incomingNumber, false);
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    AppConfig.isInCall = true;
                    pause();
                    // Clearing the user-pause flag here lets the idle branch below treat this
                    // pause as caused by the call.
                    AppConfig.isPaused = false;
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    AppConfig.isInCall = false;
                    // Resumes only if auto-resume is enabled, the player was paused, and
                    // AppConfig.isPaused is still false.
                    if (!autoResumeDisabled && getPaused() && !AppConfig.isPaused) {
                        AppConfig.isPlayerLoaded = true;
                        resume();
                    }
                }
            }
        };
    }

    /**
     * Static initialisers run in textual order, so this runs after the listener is built.
     * AppConfig.appContext must already be set when the class first loads, or this line throws.
     */
    static TelephonyManager telephonyManager = (TelephonyManager) AppConfig.appContext.getSystemService(Context.TELEPHONY_SERVICE);

    private static Thread progressThread;

    private static boolean looping = false;

    /**
     * When true, the end of a call leaves music paused.
     */
    public static boolean autoResumeDisabled = false;

    public static void startPhoneListening() {
        listenPhoneState();
    }

    //查询本地音乐
    public static List<LocalSong> queryLocalMusic(Context context, String keyword, String artist) {
        // Scans MediaStore external audio, newest first, and matches the keyword as a
        // case-sensitive substring of the display name. The artist is matched as well when one is
        // given. Each candidate is opened with a temporary MediaPlayer and prepared synchronously,
        // which blocks this thread once per file. Any exception, including a null keyword, ends
        // the scan and returns the songs collected so far.
        List<LocalSong> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "title", "_display_name", "duration", "artist", "_data", "_size"},
                    null, null, "date_added DESC");
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    LocalSong song = new LocalSong();
                    song.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    song.title = cursor.getString(cursor.getColumnIndex("title"));
                    song.displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    song.duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    song.size = cursor.getLong(cursor.getColumnIndex("_size"));
                    song.artist = cursor.getString(cursor.getColumnIndex("artist"));
                    boolean matched = artist == null ? song.displayName.contains(keyword)
                            : song.displayName.contains(keyword) && song.artist.contains(artist);
                    // With the fixed duration 100000, isValidMusic sees 1 minute 40 seconds, so
                    // the time rule always passes and only the size rule decides: more than
                    // 1048576 bytes.
                    if (matched && isValidMusic(100000, song.size)) {
                        song.path = cursor.getString(cursor.getColumnIndex("_data"));
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(song.path);
                            mediaPlayer.prepare();
                            // The real length comes from the prepared file, not the MediaStore
                            // column; anything under 30 s is skipped.
                            if (mediaPlayer.getDuration() >= 30000) {
                                list.add(song);
                            }
                        } finally {
                            // Released in finally, so the file handle is freed even when
                            // setDataSource or prepare throws.
                            mediaPlayer.release();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // 出错时返回已查到的结果
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    //判断时长和文件大小是否符合要求
    public static boolean isValidMusic(int duration, long size) {
        // Duration and size must both be positive, and the size must exceed 1 MiB. The duration
        // must also have a nonzero minutes part modulo 60, or more than 30 seconds. For example,
        // 45000 passes, 20000 fails, and 3600000 gives minutes 60 and seconds 0, so it is
        // rejected.
        boolean valid = false;
        if (duration > 0 && size > 0L) {
            int totalSeconds = duration / 1000;
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            if ((minutes % 60 > 0 || seconds > 30) && size > 1024 * 1024L) {
                valid = true;
            }
        }
        return valid;
    }

    public static boolean play(String url) {

        // Calling with the URL already loaded does nothing and returns true, even if that player
        // is paused.
        if (!currentUrl.equals(url)) {

            // Drops the old player first, so only one MediaPlayer exists at a time.
            reset();

            currentUrl = url;

            player = new MediaPlayer();

            try {
                AppConfig.isPaused = false;
                // Server death, a time-out and an I/O error under an unknown error each stop
                // playback and return true. For other errors on an http URL, the file is probed
                // and stopped only if the probe fails or answers with a code other than 200.
                // Returning false tells MediaPlayer to go on and call the completion listener, if
                // one is set.
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        AppLogger.logError("what: %s, extra: %s", what, extra);
                        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                            EventBus.getDefault().post(TextState.configure("播放出错，网络服务错误"));
                            stop();
                            return true;
                        } else {
                            if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                                if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                                    EventBus.getDefault().post(TextState.configure("播放出错，网络连接超时"));
                                    stop();
                                    return true;
                                } else if (url.contains("http")) {
                                    // The check answers on the HTTP client's thread, so the player
                                    // is stopped on the main thread, and only if it is still this one.
                                    final Runnable stopThisPlayer = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mp == player) {
                                                stop();
                                            }
                                        }
                                    };
                                    HttpUtil.get(url, new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException ex) {
                                            EventBus.getDefault().post(TextState.configure("播放出错，网络文件错误"));
                                            new Handler(Looper.getMainLooper()).post(stopThisPlayer);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) {
                                            if (response.code() != 200) {
                                                EventBus.getDefault().post(TextState.configure("播放出错，网络文件错误"));
                                                new Handler(Looper.getMainLooper()).post(stopThisPlayer);
                                            }
                                        }
                                    });
                                }
                            } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                                EventBus.getDefault().post(TextState.configure("播放出错，网络文件错误"));
                                stop();
                                return true;
                            }
                        }
                        return false;
                    }
                });
                player.setDataSource(AppConfig.appContext, Uri.parse(url));
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        //开始播放前检测是否正在TTS和录音，如果是则暂停
                        if (TtsSpeaker.getInstance().isSpeaking() || SpeechRecognizer.getInstance().isListening()) {
                            paused = true;
                        } else {
                            resume();
                        }
                        // Registered only after preparation, so errors before that point are not
                        // followed by playNext.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The finished song's URL is still in currentUrl here, which is
                                // what lets playNext find its neighbour.
                                stopProgressThread();
                                playNext();
                            }
                        });
                    }
                });
                // Marked loaded as soon as setup succeeds, before preparation finishes; reset
                // clears it.
                AppConfig.isPlayerLoaded = true;
            } catch (IOException e) {
                AppLogger.logError("Wrong music url! url: %s", url);
                reset();
                return false;
            }
        }
        return true;
    }

    public static void listenPhoneState() {
        // Registers the static listener for call-state changes; startPhoneListening is the public
        // entry to this.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    //判断歌曲是否在播放
    public static boolean isPlayingUrl(String url) {
        // Gives false when the URL differs or when no player exists.
        if (url.equals(currentUrl) && player != null) {
            return player.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Steps back through fmTracks, then through musicList when currentUrl is not in fmTracks,
     * wrapping from the first item to the last. If currentUrl is in neither list, nothing happens.
     */
    public static void playPrevious() {
        if (AppConfig.fmTracks != null) {
            for (int i = 0; i < AppConfig.fmTracks.size(); i++) {
                if (AppConfig.fmTracks.get(i).getPlayUrl().equals(currentUrl)) {
                    if (i == 0) {
                        Track song = AppConfig.fmTracks.get(AppConfig.fmTracks.size() - 1);
                        play(song.getPlayUrl());
                        // FM track events carry an empty artist and a title built from the album
                        // title in brackets followed by the track title. The event is posted even
                        // if play returned false.
                        EventBus.getDefault().post(new MusicPlayEvent(song.getPlayUrl(), "", "【"+song.getAlbumTitle()+"】"+song.getTrackTitle(), song.getCoverUrl()));
                    } else {
                        Track song = AppConfig.fmTracks.get(i - 1);
                        play(song.getPlayUrl());
                        EventBus.getDefault().post(new MusicPlayEvent(song.getPlayUrl(), "", "【"+song.getAlbumTitle()+"】"+song.getTrackTitle(), song.getCoverUrl()));
                    }
                    return;
                }
            }
        }
        if (AppConfig.musicList != null) {
            for (int i = 0; i < AppConfig.musicList.size(); i++) {
                if (AppConfig.musicList.get(i).getUrl().equals(currentUrl)) {
                    if (i == 0) {
                        MusicInfo musicInfo = AppConfig.musicList.get(AppConfig.musicList.size() - 1);
                        play(musicInfo.getUrl());
                        EventBus.getDefault().post(new MusicPlayEvent(musicInfo.getUrl(), musicInfo.getArtist(), musicInfo.getSongName(), musicInfo.getAlbumIcon()));
                    } else {
                        MusicInfo musicInfo = AppConfig.musicList.get(i - 1);
                        play(musicInfo.getUrl());
                        EventBus.getDefault().post(new MusicPlayEvent(musicInfo.getUrl(), musicInfo.getArtist(), musicInfo.getSongName(), musicInfo.getAlbumIcon()));
                    }
                    return;
                }
            }
        }
    }

    public static boolean isCurrentSong(String url) {
        return url.equals(currentUrl);
    }

    public static int getDuration(String url) {
        // Any URL other than the loaded one gives -1.
        if (url.equals(currentUrl)) {
            return player.getDuration();
        } else {
            return -1;
        }
    }

    //播放下一首
    public static void playNext() {
        // Works like playPrevious in the forward direction: fmTracks is searched first, and the
        // last item wraps to the first. If currentUrl is in neither list, for example after reset
        // has cleared it, nothing plays.
        if (AppConfig.fmTracks != null) {
            for (int i = 0; i < AppConfig.fmTracks.size(); i++) {
                if (AppConfig.fmTracks.get(i).getPlayUrl().equals(currentUrl)) {
                    if (i >= AppConfig.fmTracks.size() -1) {
                        Track item = AppConfig.fmTracks.get(0);
                        play(item.getPlayUrl());
                        EventBus.getDefault().post(new MusicPlayEvent(item.getPlayUrl(), "", "【"+item.getAlbumTitle()+"】"+item.getTrackTitle(), item.getCoverUrl()));
                    } else {
                        Track item = AppConfig.fmTracks.get(i + 1);
                        play(item.getPlayUrl());
                        EventBus.getDefault().post(new MusicPlayEvent(item.getPlayUrl(), "", "【"+item.getAlbumTitle()+"】"+item.getTrackTitle(), item.getCoverUrl()));
                    }
                    return;
                }
            }
        }
        if (AppConfig.musicList != null) {
            for (int i = 0; i < AppConfig.musicList.size(); i++) {
                if (AppConfig.musicList.get(i).getUrl().equals(currentUrl)) {
                    if (i >= AppConfig.musicList.size() -1) {
                        MusicInfo musicInfo = AppConfig.musicList.get(0);
                        play(musicInfo.getUrl());
                        EventBus.getDefault().post(new MusicPlayEvent(musicInfo.getUrl(), musicInfo.getArtist(), musicInfo.getSongName(), musicInfo.getAlbumIcon()));
                    } else {
                        MusicInfo musicInfo = AppConfig.musicList.get(i + 1);
                        play(musicInfo.getUrl());
                        EventBus.getDefault().post(new MusicPlayEvent(musicInfo.getUrl(), musicInfo.getArtist(), musicInfo.getSongName(), musicInfo.getAlbumIcon()));
                    }
                    return;
                }
            }
        }
    }

    //获取当前播放进度
    public static int getPosition(String url) {
        if (url.equals(currentUrl)) {
            // A negative position is reported as 0, and so is any URL that is not loaded.
            if (player.getCurrentPosition() >= 0) {
                return player.getCurrentPosition();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static void seekAndPlay(int position) {
        // Needs a loaded player. Unlike resume, it neither requests audio focus nor starts the
        // progress thread, and it leaves the paused flag unchanged.
        MusicPlayer.player.seekTo(position);
        MusicPlayer.player.start();
    }

    public static void setLooping(boolean looping) {
        MusicPlayer.looping = looping;
    }

    //继续播放
    public static void resume() {
        // Audio focus is requested even when no player exists.
        BluetoothHeadsetManager.requestAudioFocus();
        if (player != null) {
            player.start();
            MusicPlayer.paused = false;
        }
        // The progress thread starts only if start actually put the player into the playing state.
        if (player != null && player.isPlaying()) {
            BluetoothHeadsetManager.stopScoMic();
            startProgressThread();
        }
    }

    // 判断当前是否在播放
    public static boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        } else {
            return false;
        }
    }

    // 判断是否已载入播放器
    public static boolean isActive() {
        return player != null;
    }

    public static boolean getPaused() {
        return paused;
    }

    // 播放器的停止
    public static void stop() {
        // Acts on any loaded player, also a paused, still-preparing or failed one. reset() then
        // releases it and clears currentUrl.
        if (player != null) {
            player.stop();
            stopProgressThread();
            reset();
        }
    }

    public static void pause() {
        if (player != null) {
            player.pause();
            MusicPlayer.paused = true;
        }
        // The progress thread is stopped even when no player is loaded.
        stopProgressThread();
    }

    //播放器重新开始
    public static void replay() {
        // Restarts from zero without requesting audio focus and without touching the paused flag.
        if (player != null) {
            player.seekTo(0);
            player.start();
            if (player.isPlaying()) {
                BluetoothHeadsetManager.stopScoMic();
                startProgressThread();
            }
        }
    }

    //重置播放器
    public static void reset() {
        // Stops progress updates first, then stops and releases the player. Clearing currentUrl
        // means a later play of the same URL loads it afresh.
        stopProgressThread();
        if (player != null) {
            player.stop();
            player.release();
            AppConfig.isPlayerLoaded = false;
            player = null;
            currentUrl = "";
        }
    }

    public static boolean getLooping() {
        return looping;
    }

    // Runs on a timer to send state update events.
    private static class ProgressThread extends Thread {
        /**
         * Posts the current URL every 300 ms until interrupted. An interrupt during sleep posts
         * one final event and ends the loop. An interrupt that arrives while posting sets the
         * thread's flag, so the next sleep throws at once.
         */
        @Override
        public void run() {

            AppLogger.logWarning("Song progress: starting updating");

            while (true) {
                EventBus.getDefault().post(new SongProgressEvent(currentUrl));
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    EventBus.getDefault().post(new SongProgressEvent(currentUrl));
                    AppLogger.logWarning("Song progress: stop updating");
                    break;
                }
            }
        }
    }

    private static void startProgressThread() {
        // 启动时，开启一个发送播放进度的线程
        if (progressThread == null) {
            progressThread = new ProgressThread();
            progressThread.start();
        }
    }

    private static void stopProgressThread() {
        // 停止时，停止发送进度的线程
        if (progressThread != null) {
            // The reference is dropped at once, so a later start creates a fresh thread even if
            // this one is still posting its final event.
            progressThread.interrupt();
            progressThread = null;
        }
    }
}
