/*
 * Image view measured square: its height is set to whatever width the normal measure gives.
 */
package com.pelledor.carbluetooth.view.customView;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquaredImageView extends AppCompatImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super, so a measured 64 by 40 becomes 64 by 64; the width itself is not
        // changed.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
