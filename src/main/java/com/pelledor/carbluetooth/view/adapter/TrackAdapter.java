/*
 * Backs the track list, with one border row at each end and track rows in between.
 * onBindViewHolder fills a row from its track and the player's current position and duration.
 * Track rows register themselves on the EventBus while attached and are listed in holders, so
 * release can take them all off the bus. Each row's updateProgress reacts only to events for its
 * own track, switching between the playing line animation and the play icon.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.event.SongProgressEvent;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.DateUtils;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.view.customView.MusicLineView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * FM track list of FMListActivity: a border, one row per track, then a border, as in
 * MusicListAdapter. Only track rows get this adapter as their click listener.
 */
public class TrackAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Static one-shot flag: the next track row bound shows the loading spinner, and the flag is
     * cleared straight after.
     */
    public static boolean loadingAnimationPending = false;
    /**
     * Adapter position p shows tracks.get(p - 1), because position 0 is a border.
     */
    private List<Track> tracks;
    private OnItemClickListener itemClickListener = null;
    /**
     * Track rows currently attached and registered on the bus; release unregisters exactly these.
     */
    private List<TrackViewHolder> holders;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public TrackAdapter(List<Track> tracks) {
        this.tracks = tracks;
        holders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Tracks plus the two border rows.
        return tracks.size() + 2;
    }

    /**
     * With 3 tracks the count is 5: positions 0 and 4 are borders, and positions 1 to 3 are
     * tracks.
     */
    @Override
    public int getItemViewType(int position) {
        // Borders are type 1, tracks type 0.
        return position + 1 == getItemCount() || position == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseChatViewHolder holder;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmlist, parent, false);
            holder = new TrackViewHolder(v);
            v.setOnClickListener(this);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
            holder = new BorderViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position is read back in onClick; rows are not recycled, as in MusicListAdapter.
        holder.itemView.setTag(position);
        holder.setIsRecyclable(false);
        if (holder instanceof TrackViewHolder) {
            TrackViewHolder trackHolder = (TrackViewHolder) holder;
            // The offset of one skips the leading border; position 1 shows the first track.
            Track track = tracks.get(position - 1);
            int duration = MusicPlayer.getDuration(track.getPlayUrl());
            // A duration of 86400000 ms, one day, or more is replaced by 0 before being formatted
            // next to the position.
            if (duration >= 86400000) duration = 0;
            trackHolder.progressView.setText(DateUtils.formatProgress(
                    MusicPlayer.getPosition(track.getPlayUrl()), duration));
            trackHolder.albumView.setText(track.getAlbumTitle());
            trackHolder.nameView.setText(track.getTrackTitle());
            if (loadingAnimationPending) {
                trackHolder.stateIcon.setImageResource(R.drawable.fm_loading);
                Animation animation = AnimationUtils.loadAnimation(AppConfig.appContext, R.anim.rotation_fast);
                trackHolder.stateIcon.startAnimation(animation);
                loadingAnimationPending = false;
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Track rows follow the player's progress events while they are on screen.
        if (holder instanceof TrackViewHolder) {
            // The holder itself is the subscriber, through its @Subscribe method, so registration
            // follows the row's time on screen.
            EventBus.getDefault().register(holder);
            // The holder is kept so that release can unregister it even if no detach callback
            // arrives.
            holders.add((TrackViewHolder) holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof TrackViewHolder) {
            EventBus.getDefault().unregister(holder);
            holders.remove(holder);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Takes every attached track row off the event bus.
     */
    public void release() {
        // Every listed row is unregistered and the list emptied; rows that are not listed are not
        // touched.
        for (TrackViewHolder holder : holders) {
            EventBus.getDefault().unregister(holder);
        }
        holders.clear();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The tag is the adapter position, so the listener receives the track index plus one;
            // tapping the first track gives 1.
            itemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public class TrackViewHolder extends BaseChatViewHolder {

        TextView albumView;
        TextView nameView;
        ImageView stateIcon;
        TextView progressView;
        MusicLineView lineView;
        /**
         * 1 until the line animation has started for the current play, 2 afterwards.
         */
        int playState = 1;

        public TrackViewHolder(View itemView) {
            super(itemView);
            albumView = (TextView) itemView.findViewById(R.id.tv_singer);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_fm_state);
            progressView = (TextView) itemView.findViewById(R.id.tv_progress);
            lineView = (MusicLineView) itemView.findViewById(R.id.mlv_fm);
            albumView.setSingleLine(true);
            nameView.setSingleLine(true);
        }

        @Override
        public void bind(VoiceReply reply) {
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateProgress(SongProgressEvent event) {
            // Only the row of the track the event names reacts.
            int position = getAdapterPosition();
            // NO_POSITION (-1), the border positions and events for another URL are all ignored;
            // getDisplay must be looked up through the adapter's list here because the holder
            // keeps no track of its own.
            if (position < 1 || position > tracks.size()
                    || !tracks.get(position - 1).getPlayUrl().equals(event.getUrl())) {
                return;
            }
            if (MusicPlayer.isPlayingUrl(event.getUrl())) {
                // The spinner is cleared and the line animation started only on the first playing
                // event; later events just update the progress text.
                if (playState == 1) {
                    stateIcon.clearAnimation();
                    stateIcon.setVisibility(View.GONE);
                    lineView.setVisibility(View.VISIBLE);
                    lineView.start();
                    playState++;
                }
                int duration = MusicPlayer.getDuration(event.getUrl());
                if (duration >= 86400000) duration = 0;
                progressView.setText(DateUtils.formatProgress(
                        MusicPlayer.getPosition(event.getUrl()), duration));
            } else {
                // When the event's track is not playing, the line stops and the play icon returns
                // in place of the line.
                playState = 1;
                lineView.stop();
                lineView.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(R.drawable.msg_music_play);
            }
        }
    }
}
