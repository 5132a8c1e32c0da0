/*
 * Title bar that inflates the title_bar layout into itself and sets title text, navigation icon
 * and right image from its XML attributes. The toolbar's own title is blanked so the separate
 * TextView carries the text; callers attach click handlers through the setters or take the toolbar
 * and right image directly.
 */
package com.pelledor.carbluetooth.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;

public class MyTitleBar extends FrameLayout {
    private Toolbar toolbar;
    private TextView titleText;
    private ImageView rightButton;

    /**
     * No Context-only constructor, so the bar is made from XML; a null attrs just leaves every
     * attribute at its default.
     */
    public MyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        titleText = (TextView) findViewById(R.id.title_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rightButton = (ImageView) findViewById(R.id.menu_button);

        // Navigation falls back to the back arrow. For the right image, 0 means no image.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyTitleBar);
        titleText.setText(ta.getString(R.styleable.MyTitleBar_titleBarTitle));
        toolbar.setNavigationIcon(ta.getResourceId(R.styleable.MyTitleBar_titleBarNavIcon, R.drawable.action_bar_arrow_back));
        rightButton.setImageResource(ta.getResourceId(R.styleable.MyTitleBar_titleBarRightImage, 0));
        // Recycled once all three values are read; the array must not be used after this.
        ta.recycle();
        // Cleared so the Toolbar draws no title text of its own; only titleText shows one.
        toolbar.setTitle("");
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setOnNavIconClickListener(View.OnClickListener onClickListener) {
        toolbar.setNavigationOnClickListener(onClickListener);
    }

    public void setOnRightButtonClickListener(View.OnClickListener onClickListener) {
        rightButton.setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
