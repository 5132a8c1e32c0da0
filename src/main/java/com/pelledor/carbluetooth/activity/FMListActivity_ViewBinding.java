/*
 * Fills FMListActivity's title bar and recycler view fields from a source view by id, using
 * Utils.findRequiredViewAsType. unbind nulls both fields.
 */
package com.pelledor.carbluetooth.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.customView.MyRecyclerView;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

public class FMListActivity_ViewBinding implements Unbinder {
  private FMListActivity target;

  public FMListActivity_ViewBinding(FMListActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.fmList = Utils.findRequiredViewAsType(source, R.id.rv_fm, "field 'fmList'", MyRecyclerView.class);
  }

  @Override
  public void unbind() {
    FMListActivity target = this.target;
    // target is set to null before the fields are cleared, so a second unbind call fails this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.fmList = null;
  }
}
