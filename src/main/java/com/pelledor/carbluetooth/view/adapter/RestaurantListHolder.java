/*
 * Renders a reply's restaurant list as rows inflated into one container, rebuilt from scratch on
 * every bind. Each row shows the name, address, distance and a 1-based number, loads its picture
 * with Picasso, dials the item's phone from the call icon, and opens RestaurantActivity when
 * tapped. Row listeners read replyTimestamp when clicked, not when built, so they send whatever
 * that field holds at click time.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.RestaurantActivity;
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.AppLauncher;
import com.pelledor.carbluetooth.util.StringUtils;

import java.util.List;

public class RestaurantListHolder extends BaseChatViewHolder {
    private long replyTimestamp;
    private LinearLayout container;
    private List<RestaurantItem> items;

    public RestaurantListHolder(View view) {
        super(view);
        container = (LinearLayout) view.findViewById(R.id.list);
    }

    /**
     * Inflates one row without attaching it, because the caller adds it. position is 0-based and
     * shown plus one: the third item has position 2 and reads "3".
     */
    private View createItemView(int position, final RestaurantItem item, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_list_restaurant_item, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(item.getName());
        ((TextView) view.findViewById(R.id.tv_add)).setText(item.getAddress());
        ((TextView) view.findViewById(R.id.tv_distance)).setText(item.getDistance());
        ((TextView) view.findViewById(R.id.tv_num)).setText("" + (position + 1));
        view.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AppLauncher.callNumber(item.getTel());
            }
        });
        // An empty URL shows the small default icon at once; otherwise Picasso shows the large
        // default while loading and on failure.
        if (!StringUtils.isEmpty(item.getImageUrl())) {
            Picasso.with(view.getContext())
                    .load(item.getImageUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into(((ImageView) view.findViewById(R.id.picture)));
        } else {
            ((ImageView) view.findViewById(R.id.picture)).setImageResource(R.drawable.ic_default_small);
        }
        setItemClick(view, position);
        return view;
    }

    private void setItemClick(final View itemView, final int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The detail screen gets the reply timestamp plus the tapped index.
                RestaurantActivity.start(itemView.getContext(), replyTimestamp, position);
            }
        });
    }

    @Override
    public void bind(VoiceReply reply) {
        replyTimestamp = reply.getTimestamp();
        items = reply.getRestaurants();
        // Clearing first keeps a reused holder from showing rows of an earlier reply; null or
        // empty items leave the container empty.
        container.removeAllViews();
        if (items == null || items.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (int i = 0; i < items.size(); ++i) {
            container.addView(createItemView(i, items.get(i), inflater));
        }
    }
}
