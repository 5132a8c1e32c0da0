/*
 * Data-binding class for the navigation-list layout. It exposes the title bar, hint container,
 * recycler view, wave view and speech button as fields. The layout declares no variables.
 * invalidateAll and executeBindings therefore only set and clear a dirty flag, and no view is
 * written. bind() accepts only a view tagged as this layout's root.
 */
package com.pelledor.carbluetooth.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.customView.MyRecyclerView;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;
import com.pelledor.carbluetooth.view.customView.WaveView;

public class ActivityNaviListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes =
        null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its slot in the array returned by mapBindings. Slot 0 is the root,
        // so the ids use slots 1 to 5.
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.ll_hint, 2);
        sViewsWithIds.put(R.id.rv_navi, 3);
        sViewsWithIds.put(R.id.wave_view, 4);
        sViewsWithIds.put(R.id.speech_button, 5);
    }
    // views
    public final LinearLayout llHint;
    private final RelativeLayout rootLayout;
    public final MyRecyclerView rvNavi;
    public final ImageView speechButton;
    public final MyTitleBar titleBar;
    public final WaveView waveView;

    public ActivityNaviListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root plus the five id-mapped views. The casts below read them by those
        // slot numbers.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.llHint = (LinearLayout) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rvNavi = (MyRecyclerView) bindings[3];
        this.speechButton = (ImageView) bindings[5];
        this.titleBar = (MyTitleBar) bindings[1];
        this.waveView = (WaveView) bindings[4];
        setRootTag(root);
        // rebind dirty flags
        invalidateAll();
    }

    /**
     * Starts with all bits set. The constructor's invalidateAll call narrows it to the single
     * full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    /**
     * Bit 0 is the only flag here and marks a full rebind. requestRebind schedules executeBindings
     * to clear it.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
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
            // No layout variables exist, so every variable id is rejected.
            return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the same lock as invalidateAll. A flag set during a
        // pass is then kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }

    public static ActivityNaviListBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag check ensures the view was inflated from layout activity_navi_list. Any other
        // view throws instead of being cast to the wrong types.
        if (!"layout/activity_navi_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityNaviListBinding(bindingComponent, view);
    }

}
