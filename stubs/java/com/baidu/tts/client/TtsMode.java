// Stand-in for the engine modes of Baidu's text-to-speech SDK; the speech stand-in
// (SpeechSynthesizer) speaks the same way in every mode.
package com.baidu.tts.client;

public enum TtsMode {
    MIX
}
