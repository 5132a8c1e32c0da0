/*
 * Chat row listing nearby places from a reply. Each place gets one inflated row with its number,
 * name, address, distance, picture and a call button. bind stores the reply's timestamp as the
 * list id and its category as the title. Tapping a row opens NearByActivity with that id, the
 * row's index and the title. A missing or empty list leaves the container empty.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.NearByActivity;
import com.pelledor.carbluetooth.model.NearbyItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.AppLauncher;
import com.pelledor.carbluetooth.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RestaurantViewHolder extends BaseChatViewHolder {

    private LinearLayout container;
    private List<NearbyItem> restaurants;
    /**
     * Reply timestamp, handed to NearByActivity together with the tapped index.
     */
    private long listId;
    private String listTitle;

    public RestaurantViewHolder(View itemView) {
        super(itemView);
        restaurants = new ArrayList<>();
        container = (LinearLayout) itemView.findViewById(R.id.list);
    }

    private View createItemView(final int currIndex, final NearbyItem restaurant, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.item_list_restaurant_item, container, false);
        TextView titleView = (TextView) itemView.findViewById(R.id.title);
        titleView.setText(restaurant.getName());
        TextView addressView = (TextView) itemView.findViewById(R.id.tv_add);
        addressView.setText(restaurant.getAddress());
        TextView distanceView = (TextView) itemView.findViewById(R.id.tv_distance);
        distanceView.setText(restaurant.getDistance());
        TextView numView = (TextView) itemView.findViewById(R.id.tv_num);
        // Shows a 1-based number, so index 0 reads 1. Appending "" turns the int into text,
        // because setText with a bare int would treat it as a string resource id.
        numView.setText(currIndex + 1 + "");
        // The call button has its own listener, separate from the row click.
        itemView.findViewById(R.id.iv_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.callNumber(restaurant.getTel());
            }
        });
        if (!StringUtils.isEmpty(restaurant.getImageUrl())) {
            Picasso.with(itemView.getContext())
                    .load(restaurant.getImageUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into((ImageView) itemView.findViewById(R.id.picture));
        } else {
            ((ImageView) itemView.findViewById(R.id.picture))
                    .setImageResource(R.drawable.ic_default_small);

        }
        setItemClick(itemView, currIndex);
        return itemView;
    }

    /**
     * 列表点击事件
     */
    private void setItemClick(final View itemView, final int currIndex) {
        // listId and listTitle are read at tap time, not when the listener is created, so a tap
        // sees the values from the latest bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearByActivity.start(itemView.getContext(),
                        listId, currIndex, listTitle);
            }
        });
    }

    @Override
    public void bind(VoiceReply reply) {
        listId = reply.getTimestamp();
        restaurants = reply.getNearbyPlaces();
        listTitle = reply.getCategory();
        // Cleared before the empty check, so an empty reply also removes old rows.
        container.removeAllViews();
        if (restaurants == null || restaurants.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (int i = 0; i < restaurants.size(); i++) {
            container.addView(createItemView(i, restaurants.get(i), inflater));
        }
    }


}
