/*
 * Shows a time separator in the chat: on each bind the reply's timestamp is formatted by
 * DateUtils.formatRelativeDate and set on the single label.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.DateUtils;

public class TimeTagHolder extends BaseChatViewHolder {
    private TextView timeTag;

    public TimeTagHolder(View view) {
        super(view);
        timeTag = (TextView) view.findViewById(R.id.time_tag);
    }

    @Override
    public void bind(VoiceReply reply) {
        timeTag.setText(DateUtils.formatRelativeDate(reply.getTimestamp()));
    }
}
