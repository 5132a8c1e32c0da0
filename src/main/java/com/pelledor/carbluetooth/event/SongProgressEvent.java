/*
 * Event carrying the URL of the track whose playback progress changed.
 */
package com.pelledor.carbluetooth.event;

public class SongProgressEvent {
    private String url;

    public SongProgressEvent(String url){
        this.url = url;
    }
    public String getUrl(){
        return url;
    }
}
