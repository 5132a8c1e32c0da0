/*
 * Shows a modal waiting dialog with no title and a transparent window, holding an inflated layout
 * whose image spins without end. The animation is kept in a field so that onDismiss can stop it
 * when the dialog closes.
 */
package com.amap.api.navi.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelledor.carbluetooth.R;

/**
 * 加载等待对话框
 */
public final class LoadingDialogFragment extends DialogFragment {
  /**
   * Set in onCreateDialog. It stays null if the fragment is dismissed before a dialog is created.
   */
  private Animation spinAnimation; // 旋转动画

  @Override
  public final Dialog onCreateDialog(final Bundle bundle) {
    final Activity activity = this.getActivity();
    final Dialog dialog = new Dialog(activity);
    // The transparent window background leaves only the inflated view visible.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    final View contentView = WidgetResources.inflate(this.getActivity(), R.layout.amap_loading_dialog, null);
    final ImageView imageView = (ImageView)contentView.findViewById(R.dimen.activity_vertical_margin);
    (this.spinAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)).setRepeatCount(Animation.INFINITE);
    this.spinAnimation.setInterpolator(new LinearInterpolator());
    // Each full turn takes 2000 ms, and the linear interpolator keeps the speed constant.
    this.spinAnimation.setDuration(2000L);
    this.spinAnimation.setRepeatCount(Animation.INFINITE);
    imageView.startAnimation(this.spinAnimation);
    dialog.setContentView(contentView);
    // The back key and outside touches cannot close the dialog, so code must dismiss the fragment.
    dialog.setCancelable(false);
    return dialog;
  }

  @Override
  public final void onDismiss(final DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    // The null check covers a dismiss that happens before onCreateDialog has run.
    if (this.spinAnimation != null) {
      this.spinAnimation.cancel();
    }
  }
}
