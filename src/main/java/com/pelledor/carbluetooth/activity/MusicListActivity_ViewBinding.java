package com.pelledor.carbluetooth.activity;

import android.view.View;

import butterknife.Unbinder;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.customView.MyRecyclerView;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

public class MusicListActivity_ViewBinding implements Unbinder {
    private MusicListActivity target;

    /**
     * Fills target's titleBar and musicList from source by their layout ids. Target is kept so it
     * can be referred to later.
     */
    public MusicListActivity_ViewBinding(MusicListActivity target, View source) {
        this.target = target;

        target.titleBar = butterknife.a.b_2.a(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
        target.musicList = butterknife.a.b_2.a(source, R.id.rv_music, "field 'musicList'", MyRecyclerView.class);
    }

}
