/*
 * Binds the add-image holder's add_img field to its R.id.add_img view in the constructor and
 * clears it in unbind; findRequiredViewAsType fails if that view is absent or is not an ImageView.
 */
package com.vallanor.adapter.recview;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;

public class FeedbackRecViewAdapter$AddImageViewHolder_ViewBinding implements Unbinder {
  public FeedbackRecViewAdapter.AddImageViewHolder target;

  @UiThread
  public FeedbackRecViewAdapter$AddImageViewHolder_ViewBinding(
      FeedbackRecViewAdapter.AddImageViewHolder target, View source) {
    this.target = target;

    target.add_img = Utils.findRequiredViewAsType(source, R.id.add_img, "field 'add_img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackRecViewAdapter.AddImageViewHolder target = this.target;
    // A second unbind call throws, since target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.add_img = null;
  }
}
