/*
 * Binds a NaviItem to a list row. Its name goes to tvTitle, subtitle to tvSubtitle, index to
 * tvIndex as text, and distance to tvValue. setItem stores the item, marks it dirty and requests a
 * rebind. executeBindings then takes and clears the dirty bits under a lock and writes all four
 * texts in one pass. bind() accepts only a view tagged as this layout's root.
 */
package com.pelledor.carbluetooth.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelledor.carbluetooth.model.navi.NaviItem;

public class ItemNaviListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
        null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No view is found by id. mapBindings locates every view through the tags set on the
        // layout.
        sViewsWithIds = null;
    }
    // views
    private final RelativeLayout rootLayout;
    private final TextView tvTitle;
    private final TextView tvSubtitle;
    public final TextView tvIndex;
    public final TextView tvValue;
    // variables
    private NaviItem item;

    public ItemNaviListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots, read by the casts below: 0 is the root, 1 tvIndex, 2 tvValue, 3 tvTitle and
        // 4 tvSubtitle.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        // Each view's binding tag is cleared once the view has been found, leaving the tag free
        // for other use.
        this.rootLayout.setTag(null);
        this.tvTitle = (TextView) bindings[3];
        this.tvTitle.setTag(null);
        this.tvSubtitle = (TextView) bindings[4];
        this.tvSubtitle.setTag(null);
        this.tvIndex = (TextView) bindings[1];
        this.tvIndex.setTag(null);
        this.tvValue = (TextView) bindings[2];
        this.tvValue.setTag(null);
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    /**
     * Starts with all bits set. The constructor's invalidateAll call replaces this with the
     * full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 (value 2) is the full-rebind flag and bit 0 (value 1) is the item. The 0x3
                // mask in executeBindings() covers both.
                mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            // Variable id 1 is the item. Any other id returns false, so the caller knows the
            // variable was not set here.
            if (1 == variableId) {
                setItem((NaviItem) variable);
                variableSet= true;
            } else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * Stores the item and sets bit 0. The views change only when executeBindings() runs, not in this call.
     */
    public void setItem(NaviItem item) {
        this.item = item;
        synchronized(this) {
            mDirtyFlags |= 1L;
        }
        // notifyPropertyChanged(1) tells observers of this binding that the item changed,
        // separately from the view update.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public NaviItem getItem() {
        return item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        String itemTitle = null;
        String itemSubtitle = null;
        // A local copy of item is used, so one pass reads all four values from the same object
        // even if setItem runs meanwhile.
        NaviItem item = this.item;
        // Stays 0 for a null item. The index view then shows "0" while the other texts become
        // null.
        int itemIndex = 0;
        String itemIndexText = null;
        String itemDistance = null;

        // Both dirty bits lead to the same full refresh, because all four texts depend only on the
        // item.
        if ((dirtyFlags & 0x3L) != 0) {


                if (item != null) {
                    itemTitle = item.getName();
                    itemSubtitle = item.getSubtitle();
                    itemIndex = item.getIndex();
                    itemDistance = item.getDistance();
                }


                // The int index becomes text for the TextView. For example, an index of 3 displays
                // as "3".
                itemIndexText = String.valueOf(itemIndex);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, itemTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubtitle, itemSubtitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvIndex, itemIndexText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvValue, itemDistance);
        }
    }

    /**
     * The tag check ensures the view was inflated from layout item_navi_list. Any other view
     * throws instead of being bound.
     */
    public static ItemNaviListBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/item_navi_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemNaviListBinding(bindingComponent, view);
    }

}
