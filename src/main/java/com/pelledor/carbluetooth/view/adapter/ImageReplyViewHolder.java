/*
 * Chat row that loads one image from the reply's URL through Picasso, showing a small default
 * while it loads or if it fails. Tapping the image opens ImageActivity with the view and the URL.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.ImageActivity;
import com.pelledor.carbluetooth.model.VoiceReply;

public class ImageReplyViewHolder extends BaseChatViewHolder {

    private ImageView imageView;

    public ImageReplyViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    @Override
    public void bind(final VoiceReply reply) {
        Picasso.with(itemView.getContext())
                .load(reply.getImageUrl())
                .placeholder(R.drawable.ic_default_small)
                .error(R.drawable.ic_default_small)
                .into(imageView);
        // The listener is replaced on each bind, so a recycled row opens the image of its current
        // reply.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.start(itemView.getContext(), imageView, reply.getImageUrl());
            }
        });
    }
}
