/*
 * Looks up ImagePickerActivity's grid and back-button views by id and stores them, cast to their
 * types, in its fields; unbind nulls them again.
 */
package com.pelledor.carbluetooth.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelledor.carbluetooth.R;

public class ImagePickerActivity_ViewBinding implements Unbinder {
    private ImagePickerActivity target;

    public ImagePickerActivity_ViewBinding(ImagePickerActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // quoted field name labels that error.
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_photo, "field 'mGridView'", GridView.class);
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    }

    @Override
    public void unbind() {
        ImagePickerActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGridView = null;
        target.ivBack = null;
    }

}
