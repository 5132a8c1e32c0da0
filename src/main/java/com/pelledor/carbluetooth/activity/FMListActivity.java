/*
 * Shows a list of FM tracks read from JSON and lets the user play or pause them. The parsed Track
 * objects sit in a static list shared by every instance of this screen and also published as
 * AppConfig.fmTracks. The static page and pendingJson fields record whether the first batch is
 * loaded and which JSON was read last. onCreate binds views, registers with EventBus, loads tracks
 * and builds the adapter over that same list. Tapping a row drives MusicPlayer and swaps the row's
 * state icon for a spinning loading image. A "FmLoading" StringPair event does the same for the
 * row at a given index.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.event.StringPair;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.view.adapter.TrackAdapter;
import com.pelledor.carbluetooth.view.customView.MusicLineView;
import com.pelledor.carbluetooth.view.customView.MyRecyclerView;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMListActivity extends BaseActivity {

    /**
     * The JSON parsed into page 1. It is compared by reference, not by content.
     */
    private static JSONObject pendingJson;
    private boolean loaded = false;

    /**
     * Static, so the tracks outlive each instance of the screen. The adapter wraps this same list
     * object.
     */
    private static List<Track> tracks = new ArrayList<>();
    private TrackAdapter adapter;
    /**
     * 1 means the next load fills the list from scratch; after that first fill it becomes 2.
     */
    private static int page = 1;

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;

    @BindView(R.id.rv_fm)
    MyRecyclerView fmList;

    View lastClickedView;

    /**
     * A null argument falls back to AppConfig.fmListJson. Otherwise, while AppConfig.fmListJson
     * is set and not the JSON read last (pendingJson), the list is cleared, page reset to 1 and
     * AppConfig.fmListJson used instead. On page 1 the list is filled and page moves to 2. Later
     * calls append only when the JSON differs from AppConfig.fmListJson and from pendingJson.
     */
    public static void loadTracks(JSONObject configJson) {
        if (configJson == null) {
            configJson = AppConfig.fmListJson;
        } else {
            // This is a reference test. If AppConfig.fmListJson was replaced by a new object, even
            // one with equal content, the list is reloaded from it.
            if (AppConfig.fmListJson != pendingJson) {
                if (AppConfig.fmListJson != null) {
                    tracks.clear();
                    configJson = AppConfig.fmListJson;
                    page = 1;
                }
            }
        }

        try {
            // The first load fills the list and records its JSON. Any later load can only append.
            if (configJson != null && page == 1) {
                JSONArray jsonTracks = configJson.optJSONArray("tracks");
                // An object with no "tracks" array is read as a single track.
                if (jsonTracks != null) {
                    // getJSONObject throws when an element is not an object. Tracks added before
                    // that stay in the list, and the catch below skips the assignment to
                    // AppConfig.fmTracks.
                    for (int i = 0; i < jsonTracks.length(); i++) {
                        // Missing fields fall back to defaults: duration, play_count and
                        // created_at become 1, the album title "unknown", and the URLs an empty
                        // string.
                        Track track = new Track(jsonTracks.getJSONObject(i).optInt("duration", 1),
                                jsonTracks.getJSONObject(i).optString("album_title","unknown"),
                                jsonTracks.getJSONObject(i).optString("cover_url_large",""),
                                jsonTracks.getJSONObject(i).optString("play_url_64",""),
                                jsonTracks.getJSONObject(i).optString("track_title","unkown"),
                                jsonTracks.getJSONObject(i).optInt("play_count",1),
                                jsonTracks.getJSONObject(i).optLong("created_at",1));
                        tracks.add(track);
                    }
                } else {
                    Track track = new Track(configJson.optInt("duration", 1),
                            configJson.optString("album_title","unknown"),
                            configJson.optString("cover_url_large",""),
                            configJson.optString("play_url_64",""),
                            configJson.optString("track_title","unkown"),
                            configJson.optInt("play_count",1),
                            configJson.optLong("created_at",1));
                    tracks.add(track);
                }
                page = 2;
                pendingJson = configJson;
            } else if (configJson != null && configJson != pendingJson && !configJson.equals(AppConfig.fmListJson)) {
                // pendingJson is not updated here. So passing the same object again appends its
                // tracks a second time, as long as the reset at the top does not apply.
                JSONArray jsonTracks = configJson.optJSONArray("tracks");
                if (jsonTracks != null) {
                    for (int i = 0; i < jsonTracks.length(); i++) {
                        Track track = new Track(jsonTracks.getJSONObject(i).optInt("duration", 1),
                                jsonTracks.getJSONObject(i).optString("album_title","unknown"),
                                jsonTracks.getJSONObject(i).optString("cover_url_large",""),
                                jsonTracks.getJSONObject(i).optString("play_url_64",""),
                                jsonTracks.getJSONObject(i).optString("track_title","unkown"),
                                jsonTracks.getJSONObject(i).optInt("play_count",1),
                                jsonTracks.getJSONObject(i).optLong("created_at",1));
                        tracks.add(track);
                    }
                } else {
                    Track track = new Track(configJson.optInt("duration", 1),
                            configJson.optString("album_title","unknown"),
                            configJson.optString("cover_url_large",""),
                            configJson.optString("play_url_64",""),
                            configJson.optString("track_title","unkown"),
                            configJson.optInt("play_count",1),
                            configJson.optLong("created_at",1));
                    tracks.add(track);
                }
            }

            // AppConfig.fmTracks gets the same list object, so later clears and appends show
            // there too.
            AppConfig.fmTracks = tracks;
        } catch (JSONException e) {
            // On a parse error, AppConfig.fmTracks is not reassigned during this call.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        fmList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the static list, so later loads change what it shows.
        adapter = new TrackAdapter(tracks);
        fmList.setAdapter(adapter);

        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Adapter positions are one ahead of list indexes: position 1 maps to
                // tracks.get(0). Nothing in this handler runs unless MusicPlayer.play returns true
                // for the tapped URL.
                if (MusicPlayer.play(tracks.get(position - 1).getPlayUrl())) {
                    // Tapping the track that is already playing pauses it and turns off
                    // auto-resume.
                    if (MusicPlayer.isPlayingUrl(tracks.get(position - 1).getPlayUrl())) {
                        MusicPlayer.pause();
                        MusicPlayer.autoResumeDisabled = true;
                    } else {
                        if (!MusicPlayer.isPlaying()) {
                            // When nothing is playing, the icon of child 1 of the recycler view is
                            // reset to the play image.
                            ImageView ivMusicState = (ImageView) fmList.getChildAt(1).findViewById(R.id.iv_fm_state);
                            ivMusicState.clearAnimation();
                            ivMusicState.setImageResource(R.drawable.msg_music_play);
                        }
                        // The row tapped last is reset to the play image before the new row shows
                        // the loading spinner.
                        if (lastClickedView != null) {
                            ImageView ivState = lastClickedView.findViewById(R.id.iv_fm_state);
                            if (ivState != null) {
                                ivState.clearAnimation();
                                ivState.setImageResource(R.drawable.msg_music_play);
                            }
                        }

                        ImageView ivMusicState = view.findViewById(R.id.iv_fm_state);
                        ivMusicState.setVisibility(View.VISIBLE);
                        // The tapped row hides its music-line view and shows a spinning loading
                        // icon in its place.
                        view.findViewById(R.id.mlv_fm).setVisibility(View.GONE);
                        ivMusicState.setImageResource(R.drawable.fm_loading);

                        Animation operatingAnim = AnimationUtils.loadAnimation(FMListActivity.this, R.anim.rotation_fast);
                        ivMusicState.startAnimation(operatingAnim);

                        Track track = tracks.get(position - 1);
                        // The event carries an empty second field and a title in the form
                        // "【album】track".
                        EventBus.getDefault().post(new MusicPlayEvent(track.getPlayUrl(),
                                "", "【" + track.getAlbumTitle() +"】"+ track.getTrackTitle(),
                                track.getCoverUrl()));

                        MusicPlayer.play(track.getPlayUrl());
                        MusicPlayer.autoResumeDisabled = false;

                        // Remembered so the next tap can reset this row's icon.
                        lastClickedView = view;
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        titleBar.setOnNavIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FMListActivity.this.finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on2ParamsEvent(StringPair event) {
        String str = event.getFirst();

        // Only the "FmLoading" key is handled; any other first value is ignored.
        switch (str) {
            case "FmLoading":
                // Integer.decode also accepts hex ("0x3" gives 3) and a leading zero as octal. The
                // index counts attached child views, not list positions.
                int index = Integer.decode(event.getSecond());
                View view = fmList.getChildAt(index);
                ImageView imageView = view.findViewById(R.id.iv_fm_state);

                imageView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.mlv_fm).setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.fm_loading);

                Animation operatingAnim = AnimationUtils.loadAnimation(FMListActivity.this, R.anim.rotation_fast);
                imageView.startAnimation(operatingAnim);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmlist);
        ButterKnife.bind(this);
        // Registration lets on2ParamsEvent receive StringPair events on the main thread until
        // onDestroy.
        EventBus.getDefault().register(this);

        Intent it = getIntent();
        if (it != null && it.getStringExtra("FIRST") != null) {
            if (it.getStringExtra("FIRST").equals("1")) {
                // Only "1" sets TrackAdapter.loadingAnimationPending. This class never sets it back to false.
                TrackAdapter.loadingAnimationPending = true;
            }
        }

        // On a first creation pendingJson is null, so loadTracks falls back to
        // AppConfig.fmListJson. Later creations pass the JSON that was read last.
        loadTracks(pendingJson);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to a destroyed screen.
        adapter.release();
        MusicLineView.cancelAllCallbacks();
        EventBus.getDefault().unregister(this);
    }
}
