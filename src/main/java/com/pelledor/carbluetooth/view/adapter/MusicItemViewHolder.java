/*
 * Binds a song reply to a card and toggles its playback on a tap. bind copies the first song's
 * URL, title, artist and cover into fields and fills the views, loading the cover with Picasso.
 * The click listener set in the constructor uses only those fields and the static MusicPlayer
 * state. It chooses between pausing, resuming and starting the song, and posts a play event before
 * playback resumes or starts.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.event.MusicPlayEvent;
import com.pelledor.carbluetooth.model.SongInfo;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.StringUtils;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * A children's song card (item_music). It shows the first song of the reply, the one that is
 * played, and a tap pauses or plays it in place.
 */
public class MusicItemViewHolder extends BaseChatViewHolder {

    private ImageView albumImage;
    private TextView titleView;
    private TextView artistView;
    private RelativeLayout container;
    private TextView actionView;
    /**
     * Null until the first successful bind; the click listener returns early while it is null.
     */
    private String musicUrl;
    private String artistName;
    private String albumUrl;
    private String songTitle;

    public MusicItemViewHolder(View itemView) {
        super(itemView);
        albumImage = (ImageView) itemView.findViewById(R.id.record_icon);
        container = (RelativeLayout) itemView.findViewById(R.id.rl_music);
        titleView = (TextView) itemView.findViewById(R.id.song_name);
        actionView = (TextView) itemView.findViewById(R.id.tv_to_more);
        artistView = (TextView) itemView.findViewById(R.id.artist);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rules as a single song of MusicCardViewHolder: pause the song playing,
                // resume it after a user pause, otherwise start it.
                if (musicUrl == null) {
                    return;
                }
                // Playing this URL right now means the tap is a pause. The autoResumeDisabled flag
                // records that the user paused it, which the next tap reads.
                if (MusicPlayer.isPlayingUrl(musicUrl)) {
                    MusicPlayer.pause();
                    MusicPlayer.autoResumeDisabled = true;
                } else if (MusicPlayer.isCurrentSong(musicUrl) && MusicPlayer.autoResumeDisabled) {
                    // The event carries the song's metadata and is posted before resume or play is
                    // called.
                    EventBus.getDefault().post(
                            new MusicPlayEvent(musicUrl, artistName, songTitle, albumUrl));
                    MusicPlayer.resume();
                    MusicPlayer.autoResumeDisabled = false;
                } else {
                    EventBus.getDefault().post(
                            new MusicPlayEvent(musicUrl, artistName, songTitle, albumUrl));
                    MusicPlayer.play(musicUrl);
                    // Starting playback clears the user-pause mark, so a later stop is not treated
                    // as a user pause.
                    MusicPlayer.autoResumeDisabled = false;
                }
            }
        });
    }

    @Override
    public void bind(VoiceReply reply) {
        List<SongInfo> songInfos = reply.getSongInfos();
        // A null or empty list returns early and leaves every field and view as it was.
        if (songInfos == null || songInfos.isEmpty()) {
            return;
        }
        // Only the first song is shown and played, even when the reply holds several.
        SongInfo songInfo = songInfos.get(0);
        musicUrl = songInfo.getMusicUrl();
        songTitle = songInfo.getSongName();
        artistName = songInfo.getArtist();
        albumUrl = songInfo.getAlbumIcon();
        titleView.setText(songTitle);
        artistView.setText(artistName);
        // The action text is always the same, whatever the player is doing.
        actionView.setText("点击播放");
        // With no cover URL the default album drawable is set directly. Otherwise Picasso shows
        // that same drawable while loading and on failure, then fits and crops the cover into the
        // view.
        if (StringUtils.isEmpty(albumUrl)) {
            albumImage.setImageResource(R.drawable.msg_music_album);
        } else {
            Picasso.with(itemView.getContext())
                    .load(albumUrl)
                    .placeholder(R.drawable.msg_music_album)
                    .error(R.drawable.msg_music_album)
                    .fit()
                    .centerCrop()
                    .into(albumImage);
        }
    }
}
