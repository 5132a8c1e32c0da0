/*
 * Shows a plain-text reply: the message text view is found once in the constructor, and each bind
 * overwrites its text with the reply's message.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.VoiceReply;

public class MessageHolder extends BaseChatViewHolder {
    private ImageView avatar;
    private TextView messageText;

    public MessageHolder(View view) {
        super(view);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        messageText = (TextView) view.findViewById(R.id.message_text);
    }

    @Override
    public void bind(VoiceReply reply) {
        messageText.setText(reply.getMessage());
    }
}
