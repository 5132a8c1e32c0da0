/*
 * Chat card for a song reply. bind stores the first song's URL, title, artist and album art, and
 * records whether the reply holds a single song. The click listener, set once in the constructor,
 * reads those fields. A single-song card toggles playback through MusicPlayer and posts a
 * MusicPlayEvent before it plays or resumes. A multi-song card stores the reply's parsed JSON in
 * AppConfig and opens MusicListActivity unless navigation is active.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.MusicListActivity;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.model.MusicInfo;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicCardViewHolder extends BaseChatViewHolder {

    private ImageView albumImage;
    private TextView titleView;
    private TextView artistView;
    private ImageView logoImage;
    /**
     * True when the reply has at most one song. It picks between playback and opening the list
     * screen.
     */
    private boolean singleItem;
    /**
     * Parsed reply JSON, set only for multi-song replies. It keeps its previous value if parsing
     * fails.
     */
    private JSONObject extraJson;
    private RelativeLayout container;
    private TextView actionView;
    /**
     * Gains the first song on every bind and is never cleared here, so a reused holder keeps songs
     * from earlier binds.
     */
    private List<MusicInfo> musicItems = new ArrayList<>();
    private String musicUrl;
    private String artistName;
    private String albumUrl;
    private String songTitle;

    public MusicCardViewHolder(View itemView) {
        super(itemView);
        albumImage = (ImageView) itemView.findViewById(R.id.record_icon);
        logoImage = (ImageView) itemView.findViewById(R.id.music_logo);
        container = (RelativeLayout) itemView.findViewById(R.id.rl_music);
        titleView = (TextView) itemView.findViewById(R.id.song_name);
        actionView = (TextView) itemView.findViewById(R.id.tv_to_more);
        artistView = (TextView) itemView.findViewById(R.id.artist);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleItem) {
                    // Three cases. If this URL is playing, pause it and turn off auto resume. If
                    // it is the current song and was paused this way, resume it. Otherwise start
                    // it from the beginning.
                    if (MusicPlayer.isPlayingUrl(musicUrl)) {
                        MusicPlayer.pause();
                        // autoResumeDisabled is a static flag on MusicPlayer. Setting it here
                        // marks a pause made from the card, and the resume branch checks for that
                        // mark.
                        MusicPlayer.autoResumeDisabled = true;
                    } else if (MusicPlayer.isCurrentSong(musicUrl) && MusicPlayer.autoResumeDisabled) {
                        EventBus.getDefault().post(
                                new MusicPlayEvent(musicUrl, artistName, songTitle, albumUrl));
                        MusicPlayer.resume();
                        MusicPlayer.autoResumeDisabled = false;
                    } else {
                        EventBus.getDefault().post(
                                new MusicPlayEvent(musicUrl, artistName, songTitle, albumUrl));
                        MusicPlayer.play(musicUrl);
                        MusicPlayer.autoResumeDisabled = false;
                    }
                } else {
                    // Passes the song list to the next screen through a static AppConfig field
                    // instead of the intent.
                    AppConfig.songListJson = extraJson;
                    // While navigating, the list is still stored but no screen opens.
                    if (!AppConfig.isNavigating) {
                        Intent intent = new Intent(itemView.getContext(), MusicListActivity.class);
                        itemView.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void bind(VoiceReply reply) {
        // Needs at least one song, because get(0) on an empty list throws.
        MusicInfo musicInfo = reply.getSongs().get(0);
        singleItem = reply.getSongs().size() <= 1;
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
        if (musicInfo != null) {
            musicItems.add(musicInfo);
            musicUrl = musicInfo.getMusicUrl();
            // A null, empty or http URL gets the qqmusic_logo drawable. Any other URL gets
            // local_music, and the playable URL is then re-read from the musicUrl field of the
            // song's raw JSON. optString returns an empty string when that field is missing.
            if (musicUrl == null || musicUrl.contains("http") || musicUrl.equals("")) {
                logoImage.setImageResource(R.drawable.qqmusic_logo);
            } else {
                logoImage.setImageResource(R.drawable.local_music);
                try {
                    JSONObject json = new JSONObject(musicInfo.getRawJson());
                    musicUrl = json.optString("musicUrl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            songTitle = musicInfo.getSongName();
            artistName = musicInfo.getArtist();
            titleView.setText(songTitle);
            artistView.setText(artistName);
            albumUrl = musicInfo.getAlbumIcon();
            // With no album URL the card shows the bundled album drawable. Otherwise Picasso fits
            // and crops the art, using the same drawable while loading or on error.
            if (StringUtils.isEmpty(albumUrl)) {
                albumImage.setImageResource(R.drawable.msg_music_album);
            } else {
                Picasso.with(itemView.getContext())
                        .load(albumUrl)
                        .placeholder(R.drawable.msg_music_album)
                        .error(R.drawable.msg_music_album)
                        .centerCrop()
                        .fit()
                        .into(albumImage);
            }
        }
    }


}
