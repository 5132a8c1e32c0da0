package com.pelledor.carbluetooth.event;

public class Message2 {
    private String body;

    public Message2(String s){
        body = s;
    }
    public String getBody(){
        return body;
    }
}
