/*
 * Base for chat row holders: each subclass wraps one row view and fills it from a VoiceReply
 * whenever its adapter calls bind.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelledor.carbluetooth.model.VoiceReply;

abstract class BaseChatViewHolder extends RecyclerView.ViewHolder {

    public BaseChatViewHolder(View itemView) {
        super(itemView);
    }

    abstract public void bind(VoiceReply reply);

}
