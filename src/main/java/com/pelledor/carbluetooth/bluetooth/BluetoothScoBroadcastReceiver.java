package com.pelledor.carbluetooth.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Receives the SCO audio state. When the SCO link reports connected, the waiting listener is
 * called once and dropped.
 */
public class BluetoothScoBroadcastReceiver extends BroadcastReceiver {
    private static ScoConnectListener listener;
    private static BluetoothScoBroadcastReceiver receiver;

    public interface ScoConnectListener {
        void onScoConnected();
    }

    public static void setScoConnectListener(ScoConnectListener scoConnectListener) {
        listener = scoConnectListener;
    }

    /**
     * Registers one receiver for the process; later calls do nothing.
     */
    public static void register(Context context) {
        if (receiver == null) {
            receiver = new BluetoothScoBroadcastReceiver();
            context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED && listener != null) {
            ScoConnectListener connected = listener;
            listener = null;
            connected.onScoConnected();
        }
    }
}
