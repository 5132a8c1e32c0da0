/*
 * Shows a list of VoiceReply messages in a RecyclerView, with a border row added at each end. Each
 * row position maps to a message with an offset of one. getItemViewType picks the row type from
 * the message, createHolder inflates the matching layout and holder, and bindHolder passes the
 * message to the holder, or null for the border rows. Attached music card and FM holders are
 * tracked in two lists as their views attach and detach, so unregisterAll can take every tracked
 * holder off the default EventBus.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.VoiceReply;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied, so a caller that changes this list must notify the adapter
     * afterwards.
     */
    private List<VoiceReply> messages;
    /**
     * Music card holders whose views are attached right now. registerHolder adds them,
     * unregisterHolder removes them and unregisterAll walks them.
     */
    private List<BaseChatViewHolder> musicHolders;
    private List<BaseChatViewHolder> fmHolders;


    public ChatAdapter(List<VoiceReply> messages) {
        this.messages = messages;
        musicHolders = new ArrayList<>();
        fmHolders = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Two extra rows: a border at position 0 and one at the end. With 3 messages the count is
        // 5, and the messages sit at positions 1 to 3.
        return messages.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // -3 is the border type handled in createHolder. Any other position takes its message's
        // type with a shift of one, so position 2 reads messages.get(1).
        return position == 0 || position == getItemCount() - 1 ? -3 : messages.get(position - 1).getType();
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
     * Each time a holder attaches, a music card or FM holder is added to its list again, after
     * unregisterHolder removed it on detach. Other holder types only reach the base hook.
     */
    public void registerHolder(BaseChatViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof MusicCardViewHolder) {
            musicHolders.add(holder);

        }
        if (holder instanceof FmViewHolder) {
            fmHolders.add(holder);
        }
    }

    public void bindHolder(BaseChatViewHolder holder, int position) {
        if (position == 0 || position == getItemCount() - 1) {
            // Border rows carry no message, so their holders are bound with null.
            holder.bind(null);
        } else {
            holder.bind(messages.get(position - 1));
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        unregisterHolder((BaseChatViewHolder) holder);
    }

    /**
     * Mirrors registerHolder: it calls the base detach hook, then drops the holder from whichever
     * tracking list holds it.
     */
    public void unregisterHolder(BaseChatViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof MusicCardViewHolder) {
            musicHolders.remove(holder);
        }
        if (holder instanceof FmViewHolder) {
            fmHolders.remove(holder);
        }
    }


    /**
     * The view type must be one of the cases below. Any other type leaves the holder null. The
     * restaurant and nearby place lists share the list layout, and the song list and the Baidu
     * music card share the music layout.
     */
    public BaseChatViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseChatViewHolder holder = null;
        switch (viewType) {
            //消息类型
            case 1:
                // Type 1 uses the reply text layout and -1 uses the sent text layout. Both use
                // MessageHolder.
                holder = new MessageHolder(inflater.inflate(R.layout.item_text_reply, parent, false));
                break;
            case -1:
                holder = new MessageHolder(inflater.inflate(R.layout.item_text_send, parent, false));
                break;
            case -3:
                holder = new BorderViewHolder(inflater.inflate(R.layout.item_border, parent, false));
                break;
            case -2:
                holder = new TimeTagHolder(inflater.inflate(R.layout.item_time_tag, parent, false));
                break;
            case VoiceReply.TYPE_WEATHER:
                holder = new WeatherHolder(inflater.inflate(R.layout.item_weather, parent, false));
                break;
            case VoiceReply.TYPE_SONG_LIST:
                holder = new MusicCardViewHolder(inflater.inflate(R.layout.item_music, parent, false));
                break;
            case VoiceReply.TYPE_NEWS:
                holder = new NewsViewHolder(inflater.inflate(R.layout.item_news_list, parent, false));
                break;
            case VoiceReply.TYPE_STOCK:
                holder = new StockHolder(inflater.inflate(R.layout.item_stock, parent, false));
                break;
            case VoiceReply.TYPE_RESTAURANT_LIST:
                holder = new RestaurantListHolder(inflater.inflate(R.layout.item_list, parent, false));
                break;
            case VoiceReply.TYPE_NEARBY_PLACE_LIST:
                holder = new RestaurantViewHolder(inflater.inflate(R.layout.item_list, parent, false));
                break;
            case VoiceReply.TYPE_CANDIDATE_LIST:
                holder = new CandidateViewHolder(inflater.inflate(R.layout.item_list_candiate, parent, false));
                break;
            case VoiceReply.TYPE_BAIDU_MUSIC:
                holder = new MusicItemViewHolder(inflater.inflate(R.layout.item_music, parent, false));
                break;
            case VoiceReply.TYPE_AUDIO:
                holder = new FmViewHolder(inflater.inflate(R.layout.item_fm, parent, false));
                break;
            case VoiceReply.TYPE_IMAGE:
                holder = new ImageReplyViewHolder(inflater.inflate(R.layout.item_image_reply, parent, false));
                break;
            case VoiceReply.TYPE_LINK:
                holder = new LinkHolder(inflater.inflate(R.layout.item_url_reply, parent, false));
                break;

        }
        return holder;
    }


    /**
     * Unregisters every tracked holder from the default EventBus. It leaves both tracking lists as
     * they are.
     */
    public void unregisterAll() {
        for (BaseChatViewHolder holder : musicHolders) {
            EventBus.getDefault().unregister(holder);
        }
        for (BaseChatViewHolder holder : fmHolders) {
            EventBus.getDefault().unregister(holder);
        }
    }
}
