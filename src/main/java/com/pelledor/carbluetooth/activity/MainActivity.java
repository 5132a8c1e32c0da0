package com.pelledor.carbluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.event.ActionRecord;
import com.pelledor.carbluetooth.event.Label;
import com.pelledor.carbluetooth.event.Level;
import com.pelledor.carbluetooth.event.EarlierMessagesState;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.event.StrictSpeechState;
import com.pelledor.carbluetooth.event.TextState;
import com.pelledor.carbluetooth.event.Utterance;
import com.pelledor.carbluetooth.event.ListeningState;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;
import com.pelledor.carbluetooth.speech.TtsSpeaker;
import com.pelledor.carbluetooth.util.ClickStatistics;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.StringUtils;
import com.pelledor.carbluetooth.view.adapter.ChatAdapter;
import com.pelledor.carbluetooth.view.customView.MyRecyclerView;
import com.pelledor.carbluetooth.view.customView.WaveView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen. It lists MessageHistory, shows and speaks every message added to it, and drives
 * voice input from its mic button.
 */
public class MainActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private MyRecyclerView chatList;
    private ChatAdapter chatAdapter;
    private ImageView speechButton;
    private WaveView waveView;
    private LinearLayout musicBar;
    private ImageView musicCover;
    private TextView musicTitle;
    private TextView musicListButton;
    private String musicUrl;
    private SpeechRecognizer voiceRecognizer;
    private TtsSpeaker speechManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        chatList = findViewById(R.id.rv_chat);
        speechButton = findViewById(R.id.speech_button);
        waveView = findViewById(R.id.wave_view);
        musicBar = findViewById(R.id.ll_music_bar);
        musicCover = findViewById(R.id.iv_music_cover);
        musicTitle = findViewById(R.id.tv_music_title);
        musicListButton = findViewById(R.id.tv_music_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        speechButton.setOnClickListener(this);
        musicBar.setOnClickListener(this);
        musicListButton.setOnClickListener(this);
        findViewById(R.id.tv_settings).setOnClickListener(this);
        findViewById(R.id.tv_help).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        // Pulling down at the top loads older messages; EarlierMessagesState tells how many arrived.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MessageHistory.loadEarlier();
            }
        });
    }

    @Override
    protected void initData() {
        voiceRecognizer = SpeechRecognizer.getInstance();
        speechManager = TtsSpeaker.getInstance();
        // The adapter shows the history list itself, so messages added to it appear on the next
        // notify.
        chatAdapter = new ChatAdapter(MessageHistory.getMessages());
        chatList.setAdapter(chatAdapter);
        chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.speech_button:
                // A tap cuts the reply short, then stops listening if it runs or starts it if not.
                if (speechManager.isSpeaking()) {
                    speechManager.stop();
                }
                if (voiceRecognizer.isListening()) {
                    voiceRecognizer.stopListening();
                } else {
                    voiceRecognizer.startListening();
                }
                break;
            case R.id.ll_music_bar:
                // Pauses what plays, or resumes it.
                if (MusicPlayer.isPlayingUrl(musicUrl)) {
                    MusicPlayer.pause();
                    MusicPlayer.autoResumeDisabled = true;
                } else if (MusicPlayer.isCurrentSong(musicUrl)) {
                    MusicPlayer.resume();
                    MusicPlayer.autoResumeDisabled = false;
                }
                break;
            case R.id.tv_music_list:
                // FM tracks are listed in AppConfig.fmTracks, songs in AppConfig.musicList.
                startActivity(new Intent(this, isFmTrack(musicUrl) ? FMListActivity.class : MusicListActivity.class));
                break;
            case R.id.tv_settings:
                SettingsActivity.start(this);
                break;
            case R.id.tv_help:
                HelpActivity.start(this);
                break;
            case R.id.tv_about:
                AboutActivity.start(this);
                break;
            case R.id.tv_feedback:
                FeedbackActivity.start(this);
                break;
        }
    }

    private boolean isFmTrack(String url) {
        if (AppConfig.fmTracks != null) {
            for (Track track : AppConfig.fmTracks) {
                if (track.getPlayUrl().equals(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * MessageHistory has already added the message, with a time stamp row before it when due. The
     * text is spoken when its speak flag is set; the callback form is spoken with its callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUtterance(Utterance event) {
        chatAdapter.notifyDataSetChanged();
        chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
        if (event.shouldCancelSpeaker() && speechManager.isSpeaking()) {
            speechManager.stop();
        }
        if (event.getCallback() != null) {
            speechManager.speak(event.getText(), event.getCallback());
            event.clearCallback();
        } else if (event.shouldSpeak()) {
            // A final reply is spoken strictly, so StrictSpeechState reports its end.
            speechManager.speak(event.getText(), event.isFinal());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextEvent(TextState event) {
        Toast.makeText(this, event.getText(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechRecognitionEvent(ListeningState event) {
        if (event.isListening()) {
            waveView.start();
            speechButton.getDrawable().setLevel(3000);
        } else {
            waveView.stop();
            speechButton.getDrawable().setLevel(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChangeEvent(Level event) {
        // Volume 0..500 gives drawable level 3000..9000, as on the other mic screens.
        speechButton.getDrawable().setLevel((int) event.getValue() * 6000 / 500 + 3000);
        waveView.setMaxRadius(event.getValue() / 3.0F);
    }

    /**
     * A reply spoken strictly has ended. When it left the dialogue open, listening starts again
     * for the answer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordEvent(StrictSpeechState event) {
        if (!event.isSpeaking() && !AppConfig.isVoiceWakeEnabled) {
            voiceRecognizer.startListening();
        }
    }

    /**
     * Earlier messages were put at the head of the history, after the top border row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeEvent(EarlierMessagesState event) {
        refreshLayout.setRefreshing(false);
        if (event.isLoaded()) {
            chatAdapter.notifyItemRangeInserted(1, event.getCount());
            chatList.scrollToPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPlayEvent(MusicPlayEvent event) {
        musicUrl = event.getUrl();
        musicTitle.setText(StringUtils.isEmpty(event.getArtist())
                ? event.getTitle() : event.getTitle() + " - " + event.getArtist());
        if (StringUtils.isEmpty(event.getCoverUrl())) {
            musicCover.setImageResource(R.drawable.msg_music_album);
        } else {
            Picasso.with(this)
                    .load(event.getCoverUrl())
                    .placeholder(R.drawable.msg_music_album)
                    .error(R.drawable.msg_music_album)
                    .fit()
                    .centerCrop()
                    .into(musicCover);
        }
        musicListButton.setVisibility(event.hasList() ? View.VISIBLE : View.GONE);
        musicBar.setVisibility(View.VISIBLE);
    }

    /**
     * Posted on the thread of the bot reply; the statistics are written there.
     */
    @Subscribe
    public void onActionRecord(ActionRecord event) {
        List<ActionRecord> records = new ArrayList<>();
        records.add(event);
        ClickStatistics.ClickStatisticsHolder.INSTANCE.getStatistics().recordEvents(records);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSimpleEvent(Label event) {
        switch (event.getLabel()) {
            case "MediaStop":
                MusicPlayer.stop();
                musicBar.setVisibility(View.GONE);
                break;
            case "BluetoothDialog":
                // The headset did not pass the server's check.
                new AlertDialog.Builder(this)
                        .setTitle("蓝牙设备未认证")
                        .setMessage("当前蓝牙设备未通过验证，请使用已认证的车载蓝牙设备")
                        .setPositiveButton("确定", null)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        chatAdapter.unregisterAll();
        voiceRecognizer.release();
        MusicPlayer.reset();
        // Leaving the chat screen sends the day's counts to the backend.
        ClickStatistics statistics = ClickStatistics.ClickStatisticsHolder.INSTANCE.getStatistics();
        statistics.flush();
        statistics.uploadClicks();
    }
}
