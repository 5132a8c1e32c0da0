package com.pelledor.carbluetooth;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
    public void closeApp() throws Exception {
        player.close();
        System.setOut(stdout);
    }

    /** The user taps the view; returns the screen in front once the app has run. */
    protected Activity tap(View view) throws Exception {
        view.performClick();
        player.settle();
        return player.front();
    }

    /** The user presses back on the screen in front. */
    protected void back() throws Exception {
        player.front().onBackPressed();
        player.settle();
    }

    /** Says it and returns the last chat row. */
    protected VoiceReply say(String sentence) throws Exception {
        player.say(sentence);
        return lastRow();
    }

    /** The last chat card of that kind on the screen in front. */
    protected <T extends RecyclerView.ViewHolder> T lastCard(Class<T> holderType) {
        RecyclerView chat = player.front().findViewById(R.id.rv_chat);
        for (int i = chat.getAdapter().getItemCount() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = chat.findViewHolderForAdapterPosition(i);
            if (holderType.isInstance(holder)) {
                return holderType.cast(holder);
            }
        }
        throw new AssertionError("no card " + holderType.getSimpleName());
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
