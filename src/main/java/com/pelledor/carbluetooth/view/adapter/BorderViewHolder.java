package com.pelledor.carbluetooth.view.adapter;

import android.view.View;

import com.pelledor.carbluetooth.model.VoiceReply;

/**
 * Empty row at each end of a list (item_border). It shows no data, so bind accepts the null that
 * ChatAdapter passes for its border rows.
 */
public class BorderViewHolder extends BaseChatViewHolder {

    public BorderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(VoiceReply reply) {
    }
}
