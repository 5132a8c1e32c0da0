package com.pelledor.carbluetooth.view.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.model.ItemInfo;
import com.pelledor.carbluetooth.model.VoiceReply;

import java.util.List;

/**
 * Chat row listing the contact candidates of a call or message reply, numbered from 1 as they are
 * read out, so the user can answer with the number.
 */
public class CandidateViewHolder extends BaseChatViewHolder {
    private TextView titleView;
    private LinearLayout container;

    public CandidateViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        container = (LinearLayout) itemView.findViewById(R.id.list);
    }

    @Override
    public void bind(VoiceReply reply) {
        List<ItemInfo> candidates = reply.getCandidates();
        titleView.setText("找到以下联系人：");
        // Clear first so a recycled holder never keeps an earlier reply's rows.
        container.removeAllViews();
        if (candidates == null) {
            return;
        }
        for (int i = 0; i < candidates.size(); i++) {
            TextView row = new TextView(itemView.getContext());
            row.setTextColor(0xFF212121);
            row.setTextSize(16);
            row.setPadding(0, 8, 0, 8);
            row.setText((i + 1) + ". " + candidates.get(i).getName() + "  " + candidates.get(i).getNumber());
            container.addView(row);
        }
    }
}
