// Stand-in for the error of Baidu's text-to-speech SDK, as the listener (SpeechSynthesizerListener)
// receives it.
package com.baidu.tts.client;

public class SpeechError {

    public int code;
    public String description;
}
