/*
 * Shows a reply carrying a WebLink as a text line with a hint, and opens the link's URL in
 * WebActivity when the message area is tapped. The views are looked up once in the constructor and
 * refilled on each bind.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.WebActivity;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.model.WebLink;

public class LinkHolder extends BaseChatViewHolder {
    private LinearLayout messageLayout;
    private TextView messageText;
    private TextView hint;

    public LinkHolder(View view) {
        super(view);
        messageLayout = (LinearLayout) view.findViewById(R.id.message);
        messageText = (TextView) view.findViewById(R.id.message_text);
        hint = (TextView) view.findViewById(R.id.hint);
    }

    @Override
    public void bind(VoiceReply reply) {
        final WebLink link = reply.getInfo();
        messageText.setText(link.getText());
        hint.setText(link.getHint());
        // Each bind replaces the listener, so a tap uses the link of the reply bound last.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A null or empty URL makes the tap do nothing.
                if (link.getUrl() != null && !link.getUrl().equals("")) {
                    WebActivity.start(itemView.getContext(), link.getUrl(), true);
                }
            }
        });
    }
}
