package com.pelledor.carbluetooth.event;

public class RecordState {
    private static RecordState instance;
    private static boolean recording = false;

    private RecordState(){
    }

    public static RecordState configure(boolean status){
        RecordState state;
        recording = status;
        if (instance == null){
            instance = new RecordState();
        }
        state = instance;
        return state;
    }
    public boolean isRecording(){
        return recording;
    }
}
