/*
 * Binds the image holder's img field to the R.id.item_img view as a LoadingImgView when
 * constructed, and unbind releases both the field and the holder reference.
 */
package com.vallanor.adapter.recview;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vallanor.R;
import com.vallanor.ui.widget.img.LoadingImgView;

public class FeedbackRecViewAdapter$ImgViewHolder_ViewBinding implements Unbinder {
  public FeedbackRecViewAdapter.ImgViewHolder target;

  @UiThread
  public FeedbackRecViewAdapter$ImgViewHolder_ViewBinding(
      FeedbackRecViewAdapter.ImgViewHolder target, View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.item_img, "field 'img'", LoadingImgView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackRecViewAdapter.ImgViewHolder target = this.target;
    // unbind works once; calling it again finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
  }
}
