/*
 * Shows a reply's stock quote: the name, the code in parentheses, the price, change amount and
 * change rate each truncated to two decimals, and the quote time. Tapping anywhere on the item
 * opens the quote's URL in WebActivity.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.View;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.WebActivity;
import com.pelledor.carbluetooth.model.StockQuote;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.StringUtils;

public class StockHolder extends BaseChatViewHolder {
    private TextView name;
    private TextView code;
    private TextView currentPrice;
    private TextView changeAmount;
    private TextView changeRate;
    private TextView time;

    public StockHolder(View view) {
        super(view);
        name = (TextView) view.findViewById(R.id.name);
        code = (TextView) view.findViewById(R.id.code);
        currentPrice = (TextView) view.findViewById(R.id.current_price);
        changeAmount = (TextView) view.findViewById(R.id.change_amount);
        changeRate = (TextView) view.findViewById(R.id.change_rate);
        time = (TextView) view.findViewById(R.id.time);
    }

    @Override
    public void bind(VoiceReply reply) {
        // getStock() must be non-null for this holder, because bind dereferences it right away.
        final StockQuote stockQuote = reply.getStock();
        name.setText(stockQuote.getName());
        // An empty code leaves the label blank instead of showing "()"; a code "X1" shows "(X1)".
        if (StringUtils.isEmpty(stockQuote.getCode())) {
            code.setText("");
        } else {
            code.setText("(" + stockQuote.getCode() + ")");
        }
        currentPrice.setText(StringUtils.truncateDecimal(stockQuote.getCurrentPrice(), 2));
        changeAmount.setText(StringUtils.truncateDecimal(stockQuote.getChangeAmount(), 2));
        // Only the rate gets a "%" suffix, appended after truncation.
        changeRate.setText(StringUtils.truncateDecimal(stockQuote.getChangeRate(), 2) + "%");
        time.setText(stockQuote.getTime());
        // The listener is replaced on every bind and captures this bind's quote.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                WebActivity.start(itemView.getContext(), stockQuote.getUrl(), true);
            }
        });
    }
}
