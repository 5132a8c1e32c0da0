/*
 * Holds one lazily built SoundPool that plays on the alarm stream and loads a single raw start
 * sound. It also keeps the context. init must run before playStartSound, because playStartSound
 * uses the pool without a null check. release frees the pool and forgets the context.
 */
package com.pelledor.carbluetooth.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.pelledor.carbluetooth.R;

public class SoundEffect {

    static Context context;

    public static SoundPool soundPool; //音效池

    public static void init(Context context) {
        if (soundPool == null) {
            // API 21 and later need the Builder with AudioAttributes. Older versions use the
            // constructor. Both allow one stream at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(1);
                AudioAttributes.Builder audioBuilder = new AudioAttributes.Builder();
                audioBuilder.setLegacyStreamType(AudioManager.STREAM_ALARM);
                builder.setAudioAttributes(audioBuilder.build());
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
            }
            // Loading is asynchronous, so playing immediately after init may happen before the
            // sound is ready.
            soundPool.load(context, R.raw.bdspeech_recognition_start, 1);
        }
        // The context is replaced on every call, even when the pool already exists.
        SoundEffect.context = context;
    }

    public static void release() {
        if (SoundEffect.soundPool != null) {
            SoundEffect.soundPool.release();
            SoundEffect.soundPool = null;
            context = null;
        }
    }

    public static void playStartSound() {
            if (context != null) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Raises the voice-call stream to its maximum before playing, but only while a
                // context is stored.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_PLAY_SOUND);
            }
            // Plays at full left and right volume, priority 0, no loop, normal rate.
            soundPool.play(1, 1, 1, 0, 0, 1);
    }

}
