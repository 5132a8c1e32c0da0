/*
 * Lists navigation destinations as data-bound rows, using the same layout for every view type.
 * Tapping a row posts a "NaviFinish" Label on the default EventBus, then starts
 * MapNavigationActivity through AppConfig.appContext with the item's name and coordinates. The
 * constructor keeps a reference to the given list, so getItemCount follows the list's current
 * size.
 */
package com.pelledor.carbluetooth.view.adapter.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.MapNavigationActivity;
import com.pelledor.carbluetooth.databinding.ItemNaviListBinding;
import com.pelledor.carbluetooth.event.Label;
import com.pelledor.carbluetooth.model.navi.NaviItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NaviAdapter extends RecyclerView.Adapter {
    private List<NaviItem> items;

    public NaviAdapter(List<NaviItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNaviHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createNaviHolder always returns a NaviViewHolder.
        bindNaviHolder((NaviViewHolder)holder, position);
    }

    public void bindNaviHolder(final NaviViewHolder holder, int position) {
        // Variable id 1 receives the item, and executePendingBindings applies it now rather than
        // on the next frame, so the row shows the new item at once.
        holder.getBinding().setVariable(1, items.get(position));
        holder.getBinding().executePendingBindings();
        // The click reads the item back from the holder's binding, so it uses whatever this holder
        // was bound to last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Label("NaviFinish"));
                // launch map to navigate
                MapNavigationActivity.start(AppConfig.appContext,
                        holder.binding.getItem().getName(),
                        holder.binding.getItem().getLatitude(),
                        holder.binding.getItem().getLongitude());

            }
        });
    }

    public NaviViewHolder createNaviHolder(ViewGroup parent, int viewType) {
        ItemNaviListBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.item_navi_list, parent, false);
        return new NaviViewHolder(binding);
    }

    /**
     * Keeps the typed binding so that clicks can call getItem(); getBinding exposes it as a plain
     * ViewDataBinding.
     */
    class NaviViewHolder extends RecyclerView.ViewHolder {
        private ItemNaviListBinding binding;
        public NaviViewHolder(ItemNaviListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public ViewDataBinding getBinding() {
            return binding;
        }
    }
}
