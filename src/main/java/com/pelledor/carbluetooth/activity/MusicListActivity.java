/*
 * Shows the songs of a JSON config in a list and turns row taps into playback through MusicPlayer.
 * loadSongs parses the song_list array into the static songs list. It keeps static state, so
 * reopening the screen with an object already read does not append it twice. onCreate calls
 * loadSongs before initData gives that list to the adapter. A tap calls MusicPlayer.play with the
 * row's URL and goes on only when that returns true: the song already playing is paused, and any
 * other row shows a loading icon, posts a MusicPlayEvent and plays. A "MusicLoading" StringPair
 * from EventBus puts the same loading icon on a row chosen by its child index.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.event.StringPair;
import com.pelledor.carbluetooth.model.MusicInfo;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.view.adapter.MusicListAdapter;
import com.pelledor.carbluetooth.view.customView.MusicLineView;
import com.pelledor.carbluetooth.view.customView.MyRecyclerView;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListActivity extends BaseActivity {
    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.rv_music)
    MyRecyclerView musicList;

    /**
     * This object is shared with AppConfig.musicList, which is given this list and not a copy, so
     * clearing or adding here changes both.
     */
    public static List<MusicInfo> songs = new ArrayList<>();
    /**
     * The row view tapped last for playback; its state icon is set back to the play image when
     * another row is tapped. Null until the first such tap.
     */
    View currentView;
    private MusicListAdapter adapter;

    /**
     * The JSON object parsed last by loadSongs. It is static, so it outlives this activity and
     * lets onCreate pass it back without the list being read twice.
     */
    private static JSONObject pendingSongList;
    // 1 until the first song list has been read, 2 afterwards
    private static int loadState = 1;

    /**
     * Fills songs from a config object. A null argument falls back to AppConfig.songListJson.
     * When songListJson is set and not the list read last (pendingSongList), the list is cleared
     * and songListJson is read in its place.
     */
    public static void loadSongs(JSONObject songList) {
        // On the first launch pendingSongList is null, so onCreate's call lands here and reads
        // AppConfig.songListJson. A later call with the same object skips the reset below and,
        // since loadState is then 2, both branches too, so songs stays as it is.
        if (songList == null) {
            songList = AppConfig.songListJson;
        } else if (AppConfig.songListJson != pendingSongList && AppConfig.songListJson != null) {
            songs.clear();
            songList = AppConfig.songListJson;
            loadState = 1;
        }
        try {
            // A fresh read appends each entry of song_list, then records the object and sets
            // loadState to 2. It does this even when the array is missing, so that object is not
            // read again.
            if (songList != null && loadState == 1) {
                JSONArray jsonArray = songList.optJSONArray("song_list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws when an element is not an object; the catch then
                        // keeps the songs added so far, leaves loadState at 1 and does not assign
                        // AppConfig.musicList.
                        MusicInfo musicInfo = new MusicInfo(
                                jsonArray.getJSONObject(i).optString("musicUrl", ""),
                                jsonArray.getJSONObject(i).optString("songName", "unknown"),
                                jsonArray.getJSONObject(i).optString("artist", "unknown"),
                                jsonArray.getJSONObject(i).optString("albumIcon", "unkown"));
                        songs.add(musicInfo);
                    }
                }
                loadState = 2;
                pendingSongList = songList;
            } else if (songList != null && songList != pendingSongList && !songList.equals(AppConfig.songListJson)) {
                JSONArray jsonArray = songList.optJSONArray("song_list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MusicInfo musicInfo = new MusicInfo(
                                jsonArray.getJSONObject(i).optString("musicUrl", ""),
                                jsonArray.getJSONObject(i).optString("songName", "unknown"),
                                jsonArray.getJSONObject(i).optString("artist", "unknown"),
                                jsonArray.getJSONObject(i).optString("albumIcon", "unkown"));
                        songs.add(musicInfo);
                    }
                }
            }
            AppConfig.musicList = songs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musiclist);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // A FIRST extra of "1" sets the adapter's static flag before initData builds the adapter.
        if (intent != null && intent.getStringExtra("FIRST") != null && intent.getStringExtra("FIRST").equals("1")) {
            MusicListAdapter.loadingAnimationPending = true;
        }
        loadSongs(pendingSongList);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicListActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        musicList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MusicListAdapter(songs);
        musicList.setAdapter(adapter);
        adapter.setOnItemClickListener(new MusicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // list positions start after a header row
                if (MusicPlayer.play(songs.get(position - 1).getUrl())) {
                    // The tapped row's URL is the one playing: pause, and set autoResumeDisabled,
                    // with no change to the row views.
                    if (MusicPlayer.isPlayingUrl(songs.get(position - 1).getUrl())) {
                        MusicPlayer.pause();
                        MusicPlayer.autoResumeDisabled = true;
                    } else {
                        // With nothing playing, the icon of the child at index 1 among the rows on
                        // screen is reset; getChildAt counts visible children, not adapter
                        // positions.
                        if (!MusicPlayer.isPlaying()) {
                            ImageView state = musicList.getChildAt(1).findViewById(R.id.iv_state);
                            state.clearAnimation();
                            state.setImageResource(R.drawable.msg_music_play);
                        }
                        if (currentView != null) {
                            ImageView prevState = currentView.findViewById(R.id.iv_state);
                            if (prevState != null) {
                                prevState.clearAnimation();
                                prevState.setImageResource(R.drawable.msg_music_play);
                            }
                        }
                        // The tapped row swaps its line view for a spinning loading icon, and a
                        // MusicPlayEvent carrying the song's fields goes out before playback
                        // starts.
                        ImageView state = view.findViewById(R.id.iv_state);
                        state.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.mlv_music).setVisibility(View.GONE);
                        state.setImageResource(R.drawable.fm_loading);
                        state.startAnimation(AnimationUtils.loadAnimation(MusicListActivity.this, R.anim.rotation_fast));
                        MusicInfo song = songs.get(position - 1);
                        EventBus.getDefault().post(new MusicPlayEvent(song.getUrl(), song.getArtist(),
                                song.getSongName(), song.getAlbumIcon()));
                        MusicPlayer.play(song.getUrl());
                        // autoResumeDisabled is cleared and the row is remembered, so the next tap
                        // on another row can reset its icon.
                        MusicPlayer.autoResumeDisabled = false;
                        currentView = view;
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on2ParamsEvent(StringPair pair) {
        switch (pair.getFirst()) {
            case "MusicLoading":
                // Integer.decode also accepts "0x", "#" and leading-zero octal forms, so "3" and
                // "0x3" both pick the fourth child on screen; a non-number throws
                // NumberFormatException.
                View v = musicList.getChildAt(Integer.decode(pair.getSecond()));
                ImageView state = v.findViewById(R.id.iv_state);
                state.setVisibility(View.VISIBLE);
                v.findViewById(R.id.mlv_music).setVisibility(View.GONE);
                state.setImageResource(R.drawable.fm_loading);
                state.startAnimation(AnimationUtils.loadAnimation(MusicListActivity.this, R.anim.rotation_fast));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Adapter and line-view callbacks are released and the EventBus registration from onCreate
        // is undone, so no further event reaches this destroyed screen.
        adapter.unregisterAll();
        MusicLineView.cancelAllCallbacks();
        EventBus.getDefault().unregister(this);
    }
}
