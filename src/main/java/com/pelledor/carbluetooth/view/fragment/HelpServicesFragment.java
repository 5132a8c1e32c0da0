/*
 * Shows the help titles in a RecyclerView. The adapter is built together with the fragment object,
 * so setOnItemClickListener works before the view exists and simply forwards the listener to the
 * adapter.
 */
package com.pelledor.carbluetooth.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.adapter.HelpServicesAdapter;

public class HelpServicesFragment extends BaseFragment {

    /**
     * AppConfig.helpTitles is read when the fragment object is constructed, not when its view is
     * created.
     */
    private HelpServicesAdapter adapter = new HelpServicesAdapter(AppConfig.helpTitles);

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        adapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_group, container, false);
        RecyclerView servicesGroup = (RecyclerView) view.findViewById(R.id.services);
        servicesGroup.setLayoutManager(new LinearLayoutManager(getContext()));
        // The same adapter instance is attached again whenever the view is recreated.
        servicesGroup.setAdapter(adapter);
        return view;
    }
}
