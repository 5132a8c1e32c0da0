/*
 * Backs a RecyclerView of help service titles, with one shared click handler. Each bound row
 * carries its position as a view tag, and onClick reads that tag back to report which row was
 * tapped to the stored AdapterView listener.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;

import java.util.List;

/**
 * One row per help service title. A tap hands the row position to the listener set by
 * HelpServicesFragment; the AdapterView argument is null, as a RecyclerView is no AdapterView.
 */
public class HelpServicesAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<String> titles;
    private AdapterView.OnItemClickListener onItemClickListener;

    public HelpServicesAdapter(List<String> titles) {
        this.titles = titles;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // The title list must not be null; unlike the help operations adapter, there is no null
        // check here.
        return titles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_service, parent, false);
        // Every row shares this adapter as its listener; the row is identified only by its tag.
        v.setOnClickListener(this);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag is set on every bind, so a recycled view reports its new position rather than an
        // old one.
        holder.itemView.setTag(position);
        ((TextView) holder.itemView).setText(titles.get(position));
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            int position = (int) view.getTag();
            // The id passed is the position itself; for example, tapping the third title calls
            // onItemClick(null, view, 2, 2).
            onItemClickListener.onItemClick(null, view, position, position);
        }
    }
}
