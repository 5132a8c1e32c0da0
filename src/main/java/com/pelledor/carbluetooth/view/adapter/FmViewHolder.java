/*
 * Binds an FM reply to a card and handles taps on the whole card. bind keeps the first track's
 * URL, title and cover in fields, plus the reply JSON when there are several tracks. The click
 * listener set in the constructor reads those fields, so it acts on whatever reply was bound last.
 * On a tap it either toggles playback through the static MusicPlayer state, or stores the JSON in
 * AppConfig and opens the list screen.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.FMListActivity;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.MusicPlayer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An FM reply card (item_fm): the album and the first tracks. A single track plays in place, and
 * several tracks open the FM list, as MusicCardViewHolder does for songs.
 */
public class FmViewHolder extends BaseChatViewHolder {

    private TextView titleView;
    private LinearLayout container;
    /**
     * True when the last bound reply had one track; it picks between playing in place and opening
     * the list.
     */
    private boolean singleItem;
    private JSONObject extraJson;
    private String playUrl;
    private String trackTitle;
    private String coverUrl;

    public FmViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        container = (LinearLayout) itemView.findViewById(R.id.list);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single track, a tap plays or pauses; MusicPlayer.autoResumeDisabled tells
                // a user pause apart from other stops.
                if (singleItem) {
                    if (MusicPlayer.isPlayingUrl(playUrl)) {
                        MusicPlayer.pause();
                        // Setting autoResumeDisabled marks this as a user pause, which lets the
                        // next tap take the resume branch.
                        MusicPlayer.autoResumeDisabled = true;
                    } else if (MusicPlayer.isCurrentSong(playUrl) && MusicPlayer.autoResumeDisabled) {
                        // The play event is posted before playback is resumed or started, carrying
                        // an empty artist and the 【album】track title.
                        EventBus.getDefault().post(new MusicPlayEvent(playUrl, "", trackTitle, coverUrl));
                        MusicPlayer.resume();
                        MusicPlayer.autoResumeDisabled = false;
                    } else {
                        EventBus.getDefault().post(new MusicPlayEvent(playUrl, "", trackTitle, coverUrl));
                        MusicPlayer.play(playUrl);
                        MusicPlayer.autoResumeDisabled = false;
                    }
                } else {
                    // FMListActivity.loadTracks(null) reads the reply JSON from this static field.
                    // While navigation is open no screen is started.
                    AppConfig.fmListJson = extraJson;
                    if (!AppConfig.isNavigating) {
                        Intent intent = new Intent(itemView.getContext(), FMListActivity.class);
                        itemView.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void bind(VoiceReply reply) {
        List<Track> tracks = reply.getTracks();
        // A null or empty list returns before any field or view is touched.
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        Track track = tracks.get(0);
        // A reply with exactly one track counts as single; for two or more, the card opens the
        // list instead.
        singleItem = tracks.size() <= 1;
        if (!singleItem) {
            try {
                // If the JSON fails to parse, the error is only printed and extraJson is left as
                // it was.
                extraJson = new JSONObject(reply.getRawJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        playUrl = track.getPlayUrl();
        // Titles are formatted as the FM list and the voice reply format them: 【album】track.
        trackTitle = "【" + track.getAlbumTitle() + "】" + track.getTrackTitle();
        coverUrl = track.getCoverUrl();
        titleView.setText("【" + track.getAlbumTitle() + "】");
        // One row per track, at most three; the list screen shows them all.
        container.removeAllViews();
        // For five tracks, this adds the rows "1. …", "2. …" and "3. …", followed by "查看更多"; a
        // single track gives "1. …" followed by "点击播放".
        for (int i = 0; i < tracks.size() && i < 3; i++) {
            container.addView(createRow((i + 1) + ". " + tracks.get(i).getTrackTitle()));
        }
        container.addView(createRow(singleItem ? "点击播放" : "查看更多"));
    }

    /**
     * Builds one plain text row with the card's fixed colour, size and padding.
     */
    private TextView createRow(String text) {
        TextView row = new TextView(itemView.getContext());
        row.setTextColor(0xFF212121);
        row.setTextSize(15);
        row.setPadding(0, 6, 0, 6);
        row.setText(text);
        return row;
    }
}
