/*
 * Holds one process-wide speaking flag behind a lazily created single instance. configure
 * overwrites the flag on every call and returns that instance, and isSpeaking reads the same
 * static flag.
 */
package com.pelledor.carbluetooth.event;

public class StrictSpeechState {
    private static StrictSpeechState instance;
    private static boolean speaking = false;

    private StrictSpeechState(){
    }

    public static StrictSpeechState configure(boolean status){
        speaking = status;
        if (instance == null){
            instance = new StrictSpeechState();
        }
        return instance;
    }
    public boolean isSpeaking(){
        return speaking;
    }
}
