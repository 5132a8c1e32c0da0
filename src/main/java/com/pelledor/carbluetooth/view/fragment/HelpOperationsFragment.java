/*
 * Shows one help group's operations in an expandable list. Tapping an operation pauses any playing
 * music, runs the operation's name as a voice command and closes the host activity. The group name
 * travels in the arguments, so setGroupName must be called before the fragment is added, because
 * getArguments() is read without a null check. The host must be a HelpActivity, whose title is set
 * in onCreate.
 */
package com.pelledor.carbluetooth.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.activity.HelpActivity;
import com.pelledor.carbluetooth.botbackend.VoiceCommandHandler;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.view.adapter.HelpOperationsAdapter;

public class HelpOperationsFragment extends BaseFragment {
    private String groupName;

    public void setGroupName(String groupName) {
        Bundle bundle = new Bundle(1);
        bundle.putString("group_name", groupName);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupName = getArguments().getString("group_name");
        if (groupName == null) {
            // Without a name, the first help title is used, or "" when there are no titles.
            groupName = AppConfig.helpTitles.isEmpty() ? "" : AppConfig.helpTitles.get(0);
        }
        ((HelpActivity) getActivity()).updateTitle(groupName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_operation, container, false);
        ExpandableListView operationsListView = (ExpandableListView) view.findViewById(R.id.operations);
        HelpOperationsAdapter adapter = new HelpOperationsAdapter(
                AppConfig.helpContentsByTitle.get(groupName),
                AppConfig.helpItemsByName);
        operationsListView.setAdapter(adapter);
        adapter.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Resolves the name in two steps through the same maps the adapter was built from:
                // the group's list gives the entry at groupPosition, and that entry's item list
                // gives the name at childPosition.
                String operationName = AppConfig.helpItemsByName.get(
                        AppConfig.helpContentsByTitle.get(groupName).get(groupPosition)).get(childPosition);
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                }
                VoiceCommandHandler.handleCommand(operationName);
                getActivity().finish();
                // Returning true marks the click as handled.
                return true;
            }
        });
        return view;
    }
}
