/*
 * Connects MusicListActivity's titleBar and musicList fields to the views with ids title_bar and
 * rv_music inside a source view, and sets them back to null on unbind.
 */
package com.pelledor.carbluetooth.activity;

import android.view.View;

import butterknife.Unbinder;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.customView.MyRecyclerView;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

public class MusicListActivity_ViewBinding implements Unbinder {
    private MusicListActivity target;

    public MusicListActivity_ViewBinding(MusicListActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the field when the id is missing or the view has
        // another type.
        target.titleBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
        target.musicList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_music, "field 'musicList'", MyRecyclerView.class);
    }

    @Override
    public void unbind() {
        MusicListActivity target = this.target;
        // A second unbind throws, because target is set to null on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.musicList = null;
    }

}
