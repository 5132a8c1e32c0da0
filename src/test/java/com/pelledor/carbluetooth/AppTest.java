package com.pelledor.carbluetooth;

import android.content.Intent;

import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import play.AndroidPlayer;

/** A test of jobs: the app launched by the player, with what it prints (the TTS stand-in's speech) kept. */
public abstract class AppTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected AndroidPlayer player;

    @Before
    public void launchApp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        player = new AndroidPlayer(false);
        beforeLaunch();
        player.launch();
    }

    /** The device as the test wants it before the app starts. */
    protected void beforeLaunch() throws Exception {
    }

    @After
    public void closeApp() {
        player.close();
        System.setOut(stdout);
    }

    protected String spoken() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    protected Intent lastOpened() {
        return player.opened.get(player.opened.size() - 1);
    }

    protected static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    protected Intent lastSent() {
        return player.sent.get(player.sent.size() - 1);
    }

    protected static VoiceReply lastRow() {
        List<VoiceReply> rows = MessageHistory.getMessages();
        return rows.get(rows.size() - 1);
    }
}
