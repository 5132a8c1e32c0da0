package com.pelledor.carbluetooth.view.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.FMListActivity;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.StringUtils;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An FM reply card (item_fm). A single track plays in place, and several tracks open the FM list,
 * as MusicCardViewHolder does for songs.
 */
public class FmViewHolder extends BaseChatViewHolder {

    private ImageView coverImage;
    private TextView titleView;
    private TextView albumView;
    private RelativeLayout container;
    private TextView actionView;
    private boolean singleItem;
    private JSONObject extraJson;
    private String playUrl;
    private String trackTitle;
    private String coverUrl;

    public FmViewHolder(View itemView) {
        super(itemView);
        coverImage = (ImageView) itemView.findViewById(R.id.record_icon);
        container = (RelativeLayout) itemView.findViewById(R.id.rl_music);
        titleView = (TextView) itemView.findViewById(R.id.song_name);
        actionView = (TextView) itemView.findViewById(R.id.tv_to_more);
        albumView = (TextView) itemView.findViewById(R.id.artist);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleItem) {
                    if (MusicPlayer.isPlayingUrl(playUrl)) {
                        MusicPlayer.pause();
                        MusicPlayer.autoResumeDisabled = true;
                    } else if (MusicPlayer.isCurrentSong(playUrl) && MusicPlayer.autoResumeDisabled) {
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
                    AppConfig.configJson = extraJson;
                    if (!AppConfig.isDebugMode) {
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
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        Track track = tracks.get(0);
        singleItem = tracks.size() <= 1;
        if (singleItem) {
            actionView.setText("点击播放");
        } else {
            actionView.setText("查看更多");
            try {
                extraJson = new JSONObject(reply.getRawJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        playUrl = track.getPlayUrl();
        // Titles are formatted as the FM list and the voice reply format them: 【album】track.
        trackTitle = "【" + track.getAlbumTitle() + "】" + track.getTrackTitle();
        coverUrl = track.getCoverUrl();
        titleView.setText(track.getTrackTitle());
        albumView.setText(track.getAlbumTitle());
        if (StringUtils.isEmpty(coverUrl)) {
            coverImage.setImageResource(R.drawable.msg_fm_default);
        } else {
            Picasso.with(itemView.getContext())
                    .load(coverUrl)
                    .placeholder(R.drawable.msg_fm_default)
                    .error(R.drawable.msg_fm_default)
                    .fit()
                    .centerCrop()
                    .into(coverImage);
        }
    }
}
