// Stand-in for the listener interface of Baidu's speech recognition SDK: the recogniser stand-in
// (EventManager) calls it with each event's name and JSON.
package com.baidu.speech;

public interface EventListener {

    void onEvent(String name, String params, byte[] data, int offset, int length);
}
