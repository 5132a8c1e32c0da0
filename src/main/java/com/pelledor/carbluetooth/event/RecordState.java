package com.pelledor.carbluetooth.event;

public class RecordState {
    private static RecordState instance;
    private static boolean recording = false;

    private RecordState(){
    }

    public static RecordState configure(boolean status){
        recording = status;
        if (instance == null){
            instance = new RecordState();
        }
        return instance;
    }
    public boolean isRecording(){
        return recording;
    }
}
