/*
 * Chat row that lists news items. bind clears the container and adds one inflated row per
 * BannerItem, each with a title, an optional picture and a click handler. A click opens the item's
 * link in WebActivity, or shows a toast when the item has no link. A missing or empty list still
 * produces one blank row built from an empty JSON object, so the container always has a last child
 * whose divider can be hidden.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.WebActivity;
import com.pelledor.carbluetooth.model.BannerItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public class NewsViewHolder extends BaseChatViewHolder {

    private LinearLayout container;

    public NewsViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(R.id.list);
    }

    private View createItemView(BannerItem newsItem, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.item_list_news_item, container, false);
        TextView titleView = (TextView) itemView.findViewById(R.id.title);
        titleView.setText(newsItem.getTitle());
        // Without a picture URL, setImageResource(0) leaves the picture view with no image.
        if (!StringUtils.isEmpty(newsItem.getPicture())) {
            Picasso.with(itemView.getContext())
                    .load(newsItem.getPicture())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.ic_default_large)
                    .error(R.drawable.ic_default_large)
                    .into((ImageView) itemView.findViewById(R.id.picture));
        } else {
            ((ImageView) itemView.findViewById(R.id.picture)).setImageResource(0);
        }
        setNewsClick(itemView, newsItem.getUrl());
        return itemView;
    }

    /**
     * Rows with an empty or missing URL still get a listener, so every row responds to a tap.
     */
    private void setNewsClick(final View itemView, final String url) {
        if (!StringUtils.isEmpty(url)) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(itemView.getContext(), url, true);
                }
            });
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(v.getContext(), "很抱歉，该新闻没有链接", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void bind(VoiceReply reply) {
        List<BannerItem> newsList = reply.getNews();
        // Clearing first stops rows from a previous bind from piling up.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        if (newsList == null || newsList.isEmpty()) {
            container.addView(createItemView(new BannerItem(new JSONObject()), inflater));
        } else {
            for (int i = 0; i < newsList.size(); i++) {
                container.addView(createItemView(newsList.get(i), inflater));
            }
        }
        // Hides only the last row's divider. The blank row added for an empty list means a last
        // child always exists here.
        container.getChildAt(container.getChildCount() - 1)
                .findViewById(R.id.divider).setVisibility(View.GONE);
    }


}
