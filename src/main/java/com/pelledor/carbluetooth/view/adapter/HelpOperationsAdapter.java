/*
 * Backs an expandable help list with two shared collections. The group list holds the operation
 * names, and the map turns each name into its example commands. Child rows are looked up by using
 * the group's name as the map key. Each child view gets its own click listener, which passes the
 * tap on to the listener stored by setOnChildClickListener.
 */
package com.pelledor.carbluetooth.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelledor.carbluetooth.R;

import java.util.List;
import java.util.Map;

/**
 * Groups are the operations of one help service; the children of a group are its example
 * commands. A tap on a child row calls the listener set by HelpOperationsFragment, because the
 * list view itself is given none.
 */
public class HelpOperationsAdapter extends BaseExpandableListAdapter {
    private List<String> operations;
    private Map<String, List<String>> examples;
    private ExpandableListView.OnChildClickListener onChildClickListener;

    public HelpOperationsAdapter(List<String> operations, Map<String, List<String>> examples) {
        this.operations = operations;
        this.examples = examples;
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    /**
     * Looks the group's name up in the map; the result is null when the map has no entry for that
     * name.
     */
    private List<String> getChildren(int groupPosition) {
        return examples.get(operations.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // A null operation list shows an empty list rather than failing.
        return operations == null ? 0 : operations.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = getChildren(groupPosition);
        // A group with no map entry reports zero children, so it expands to nothing.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return operations.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. A child id is unique only within its group, which is why
        // hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused, and the cast below requires that the root of item_help_group
        // is a TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_group, parent, false);
        }
        ((TextView) convertView).setText(operations.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_child, parent, false);
        }
        ((TextView) convertView).setText(getChildren(groupPosition).get(childPosition));
        // A fresh listener is set on every call, replacing the one from the view's previous use,
        // so a recycled row reports its current group and child.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildClickListener != null) {
                    // Casting parent requires that this adapter is attached to an
                    // ExpandableListView; the child id passed on equals childPosition.
                    onChildClickListener.onChildClick((ExpandableListView) parent, v,
                            groupPosition, childPosition, getChildId(groupPosition, childPosition));
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for the list to deliver child clicks.
        return true;
    }
}
