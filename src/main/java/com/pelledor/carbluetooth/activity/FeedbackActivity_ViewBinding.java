/*
 * Connects FeedbackActivity's fields to views in its inflated layout and routes nine of them to
 * its onClick. The constructor looks up each id in source, casts it to the field's type and
 * assigns it on target. For the four add slots, the send button and the four delete overlays it
 * also installs a DebouncingOnClickListener that forwards to target.onClick, and keeps the view so
 * unbind can detach it. unbind reverses this once: it nulls every field on target, clears the
 * listeners and drops its own references.
 */
package com.pelledor.carbluetooth.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

public class FeedbackActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value marks the binding as cleared.
   */
  private FeedbackActivity target;

  /**
   * Views that received a click listener, kept so unbind can remove it; the three fields bound
   * without a handler need no such reference.
   */
  private View imageAdd1View;

  private View imageAdd2View;

  private View imageAdd3View;

  private View imageAdd4View;

  private View btSendView;

  private View imageDel1View;

  private View imageDel2View;

  private View imageDel3View;

  private View imageDel4View;

  /**
   * Every id is searched under source; a missing id or a view of the wrong class throws with the
   * quoted field description instead of leaving the field null.
   */
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
    target.mTextNum = Utils.findRequiredViewAsType(source, R.id.text_num, "field 'mTextNum'", TextView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", MyTitleBar.class);
    // Clickable views go through findRequiredView and then castView, so the same View object is
    // both stored on target and given the listener.
    view = Utils.findRequiredView(source, R.id.image_add_1, "field 'mImageAdd1' and method 'onClick'");
    target.mImageAdd1 = Utils.castView(view, R.id.image_add_1, "field 'mImageAdd1'", ImageView.class);
    imageAdd1View = view;
    // DebouncingOnClickListener ignores further taps until its posted reset runs, so a quick
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All nine listeners forward to the same onClick, which dispatches on the view id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_add_2, "field 'mImageAdd2' and method 'onClick'");
    target.mImageAdd2 = Utils.castView(view, R.id.image_add_2, "field 'mImageAdd2'", ImageView.class);
    imageAdd2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_add_3, "field 'mImageAdd3' and method 'onClick'");
    target.mImageAdd3 = Utils.castView(view, R.id.image_add_3, "field 'mImageAdd3'", ImageView.class);
    imageAdd3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_add_4, "field 'mImageAdd4' and method 'onClick'");
    target.mImageAdd4 = Utils.castView(view, R.id.image_add_4, "field 'mImageAdd4'", ImageView.class);
    imageAdd4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_send, "field 'btSend' and method 'onClick'");
    target.btSend = Utils.castView(view, R.id.bt_send, "field 'btSend'", Button.class);
    btSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_del_1, "field 'imageDel1' and method 'onClick'");
    target.imageDel1 = Utils.castView(view, R.id.image_del_1, "field 'imageDel1'", ImageView.class);
    imageDel1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_del_2, "field 'imageDel2' and method 'onClick'");
    target.imageDel2 = Utils.castView(view, R.id.image_del_2, "field 'imageDel2'", ImageView.class);
    imageDel2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_del_3, "field 'imageDel3' and method 'onClick'");
    target.imageDel3 = Utils.castView(view, R.id.image_del_3, "field 'imageDel3'", ImageView.class);
    imageDel3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_del_4, "field 'imageDel4' and method 'onClick'");
    target.imageDel4 = Utils.castView(view, R.id.image_del_4, "field 'imageDel4'", ImageView.class);
    imageDel4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound last and with no click handling, so it needs no retained view reference.
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhone'", EditText.class);
  }

  /**
   * Call at most once; a second call finds target null and throws IllegalStateException.
   */
  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means any later unbind call trips the check above.
    this.target = null;

    // After this the activity's view fields are null, so its handlers must not run once unbind has
    // been called.
    target.mEditText = null;
    target.mTextNum = null;
    target.mTitleBar = null;
    target.mImageAdd1 = null;
    target.mImageAdd2 = null;
    target.mImageAdd3 = null;
    target.mImageAdd4 = null;
    target.btSend = null;
    target.imageDel1 = null;
    target.imageDel2 = null;
    target.imageDel3 = null;
    target.imageDel4 = null;
    target.mPhone = null;

    // Removing the listeners drops their references to target, so these views no longer reach the
    // activity.
    imageAdd1View.setOnClickListener(null);
    imageAdd1View = null;
    imageAdd2View.setOnClickListener(null);
    imageAdd2View = null;
    imageAdd3View.setOnClickListener(null);
    imageAdd3View = null;
    imageAdd4View.setOnClickListener(null);
    imageAdd4View = null;
    btSendView.setOnClickListener(null);
    btSendView = null;
    imageDel1View.setOnClickListener(null);
    imageDel1View = null;
    imageDel2View.setOnClickListener(null);
    imageDel2View = null;
    imageDel3View.setOnClickListener(null);
    imageDel3View = null;
    imageDel4View.setOnClickListener(null);
    imageDel4View = null;
  }
}
