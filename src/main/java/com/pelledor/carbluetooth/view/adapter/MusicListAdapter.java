/*
 * Lists songs in a RecyclerView with a border row at each end, so each song sits one position
 * after its index. Song rows are MusicViewHolder instances that register on the default EventBus
 * when attached and unregister when detached. Each one reacts to a SongProgressEvent for its own
 * song by switching between a play icon and an animated line and by updating its progress text.
 * Row clicks reach an OnItemClickListener with the position read from the view tag set in
 * bindHolder. The static loadingAnimationPending flag makes the next bound song row show a
 * spinning loading icon once.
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
import com.pelledor.carbluetooth.model.MusicInfo;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.DateUtils;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.view.customView.MusicLineView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance. The first song row bound after it is set consumes
     * it and sets it back to false.
     */
    public static boolean loadingAnimationPending = false;
    private List<MusicInfo> musicItems;
    private OnItemClickListener itemClickListener = null;
    private List<MusicViewHolder> holders;
    private String songUrl;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public MusicListAdapter(List<MusicInfo> musicItems) {
        this.musicItems = musicItems;
        holders = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        // Border rows sit at 0 and at the end, so 4 songs give 6 rows.
        return musicItems.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 means a border row and 0 a song row. createHolder maps each to its layout.
        return position + 1 == getItemCount() || position == 0 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseChatViewHolder) holder, position);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        registerHolder((BaseChatViewHolder) holder);
    }

    /**
     * Only song rows are registered with EventBus and tracked for unregisterAll.
     */
    public void registerHolder(BaseChatViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MusicViewHolder) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;

            EventBus.getDefault().register(musicViewHolder);
            holders.add(musicViewHolder);
        }
    }

    public void bindHolder(BaseChatViewHolder holder, int position) {
        // The tag stores the adapter position for onClick. Border rows get it too, but they have
        // no click listener.
        holder.itemView.setTag(position);
        // Marked non-recyclable, so RecyclerView does not reuse these holders for other positions.
        holder.setIsRecyclable(false);
        if (holder instanceof BorderViewHolder) {
        } else if (holder instanceof MusicViewHolder) {
            MusicViewHolder musicHolder = (MusicViewHolder) holder;
            // Row position minus 1 is the song index. The song URL keys the player queries below.
            songUrl = musicItems.get(position - 1).getUrl();
            int duration = MusicPlayer.getDuration(songUrl);
            // 86400000 ms is 24 hours. Durations at or above it are shown as 0.
            if (duration >= 86400000) duration = 0;
            musicHolder.progressView.setText(DateUtils.formatProgress(
                    MusicPlayer.getPosition(songUrl), duration));
            musicHolder.singerView.setText(musicItems.get(position - 1).getArtist());
            musicHolder.nameView.setText(musicItems.get(position - 1).getSongName());
            // Only one row takes the pending flag: the first song row bound after it is set,
            // whatever its position.
            if (loadingAnimationPending) {
                musicHolder.stateIcon.setImageResource(R.drawable.fm_loading);
                Animation animation = AnimationUtils.loadAnimation(AppConfig.appContext, R.anim.rotation_fast);
                musicHolder.stateIcon.startAnimation(animation);
                loadingAnimationPending = false;
            }
        }
    }


    /**
     * 设置item点击事件
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        unregisterHolder((BaseChatViewHolder) holder);
    }

    public void unregisterHolder(BaseChatViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Song rows leave EventBus and the tracking list together.
        if (holder instanceof MusicViewHolder) {
            EventBus.getDefault().unregister(holder);
            holders.remove(holder);
        }
        if (holder instanceof BorderViewHolder) {
            EventBus.getDefault().unregister(holder);
        }
    }

    /**
     * Only song rows get this adapter as their click listener. Any view type other than 0 or 1
     * yields null.
     */
    public BaseChatViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseChatViewHolder holder = null;
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_musiclist, parent, false);
            holder = new MusicViewHolder(v);
            v.setOnClickListener(this);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_border, parent, false);
            holder = new BorderViewHolder(v);
        }
        return holder;
    }


    /**
     * Unregisters every tracked row but leaves the holders list unchanged.
     */
    public void unregisterAll() {
        for (MusicViewHolder holder : holders) {
            EventBus.getDefault().unregister(holder);
        }
    }


    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // Unboxes the Integer position that bindHolder stored in the tag.
            itemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    public class MusicViewHolder extends BaseChatViewHolder {

        TextView singerView;
        TextView nameView;
        ImageView stateIcon;
        TextView progressView;
        MusicLineView lineView;
        /**
         * 1 means the state icon is showing, and any higher value means the line animation is
         * running. It goes back to 1 once an event arrives while this row's song is not playing.
         */
        int playState = 1;


        public MusicViewHolder(View itemView) {
            super(itemView);
            singerView = (TextView) itemView.findViewById(R.id.tv_singer);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            progressView = (TextView) itemView.findViewById(R.id.tv_progress);
            lineView = (MusicLineView) itemView.findViewById(R.id.mlv_music);
            singerView.setSingleLine(true);
            nameView.setSingleLine(true);
        }

        @Override
        public void bind(VoiceReply reply) {

        }


        @Subscribe(threadMode = ThreadMode.MAIN)
        public void updateProgress(SongProgressEvent event) {
            // Only the row whose song URL equals the event's url reacts. Every other subscribed row
            // ignores the event.
            if (musicItems.get(getLayoutPosition() - 1).getUrl().equals(event.getUrl())) {
                // On the first progress event while playing, the icon is swapped for the moving
                // line once. playState keeps later events from restarting the line.
                if (MusicPlayer.isPlayingUrl(event.getUrl())) {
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
                    // Any event for this song while it is not playing resets the row to the play
                    // icon.
                    playState = 1;
                    lineView.stop();
                    lineView.setVisibility(View.GONE);
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageResource(R.drawable.msg_music_play);
                }


            }
        }


    }

}
