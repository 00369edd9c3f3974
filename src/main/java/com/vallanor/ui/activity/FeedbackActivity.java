/*
 * Collects a feedback message, an optional phone number, a feedback type and up to nine pictures,
 * then sends them through the presenter. Types arrive in showFeedbackTypes. Picked pictures go
 * into imagePaths, an upload token is requested, and onUploadTokenReceived starts the upload.
 * onCommit builds feedbackParams from the fields and selectedImages, joining image entries with
 * commas. The static helpers give listener classes access to this activity's fields and to its
 * private picker method.
 */
package com.vallanor.ui.activity;

import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.vallanor.R;
import com.vallanor.R2;
import com.vallanor.adapter.recview.FeedbackRecViewAdapter;
import com.vallanor.adapter.recview.bean.FeedbackBean;
import com.vallanor.bean.FeedbackTypeBean;
import com.vallanor.ui.widget.layout.XCDropDownLayout;
import com.ssm.bean.UploadTokenBean;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.button.StateButton;
import com.ssm.mvp.view.widget.decoration.GridSpacingItemDecoration;
import com.ssm.mvp.view.widget.recycler.DragRecyclerView;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import lib.common.util.helper.ImageClickHandler;
import common.aop.core.helper.MethodAspectAnnotation;
import app.aop.core.permission.PermissionRequest;

import module.app.mvp.contract.FeedbackView;
import module.app.mvp.presenter.FeedbackPresenter;
import module.app.ui.listener.FeedbackInnerCallback;
import module.app.ui.listener.FeedbackItemClickListener;
import module.app.ui.listener.FeedbackUploadCallback;
import lib.kit.ToastUtils;
import module.common.upload.UploadManager;

import lib.kit.util.text.input.filter.length.MaxLengthInputFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends MvpActivity<FeedbackPresenter, FeedbackView> implements FeedbackView {
  @BindView(R2.id.feed_back_toolbar)
  public BaseToolBar feedBackToolbar;

  @BindView(R2.id.feed_back_input_edt)
  public EditText feedBackInputEdt;

  @BindView(R2.id.feed_back_rv)
  public DragRecyclerView feedBackRv;

  @BindView(R2.id.feed_back_type_layout)
  public XCDropDownLayout feedBackTypeLayout;

  @BindView(R2.id.feed_back_mobile_edt)
  public EditText feedBackMobileEdt;

  @BindView(R2.id.feed_back_commit)
  public StateButton feedBackCommit;

  /**
   * Null until initViews runs, which the drag checks below guard against.
   */
  public FeedbackRecViewAdapter feedbackAdapter;

  /**
   * Read by onCommit and by the nine-image cap. Nothing in this class adds to it, and
   * getSelectedImages returns this same list.
   */
  public List<String> selectedImages = new ArrayList<>();

  /**
   * Reused across submits, which is why onCommit removes "mobile" and "img" when they are empty
   * instead of leaving old values in place.
   */
  public Map<String, Object> feedbackParams = new HashMap<>();

  /**
   * Stays -1 until types load or a dropdown item is picked, and is sent as "feed_id" unchanged.
   */
  public int feedTypeId = -1;

  /**
   * Holds only the latest batch from the picker. Each pick replaces it rather than adding to it,
   * and it is the list handed to the uploader.
   */
  public List<String> imagePaths = new ArrayList<>();

  @Override
  public int getLayoutId() {
    return R.layout.activity_feedback;
  }

  @Override
  public void initViews() {
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    presenter.getFeedbackTypes();
    feedBackMobileEdt.setFilters(new InputFilter[] {
        new MaxLengthInputFilter(11)
    });
    // The listener's position is stored directly, so after a pick "feed_id" carries that position.
    feedBackTypeLayout.setOnDropdownSelectedListener(position -> feedTypeId = position);
    List<FeedbackBean> items = new ArrayList<>();
    FeedbackBean item = new FeedbackBean();
    // type 2 is the "add picture" item
    item.setType(FeedbackBean.ITEM_TYPE_ADD);
    items.add(item);
    feedbackAdapter = new FeedbackRecViewAdapter(this, items);
    GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
    GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(3, 20, false);
    feedBackRv.addItemDecoration(itemDecoration);
    feedBackRv.setLayoutManager(layoutManager);
    feedBackRv.setAdapter(feedbackAdapter);
    // The drag callback receives the same list instance that was passed to the adapter.
    feedBackRv.setInnerCallBack(new FeedbackInnerCallback(FeedbackActivity.this, items));
    feedbackAdapter.setOnItemClickListener(new FeedbackItemClickListener(FeedbackActivity.this));
  }

  @Override
  public void initEvents() {
    feedBackToolbar.setLeftTextOnClickListener(v -> finish());
    feedBackToolbar.setRightTextOnClickListener(v -> openActivity(FeedbackRecordActivity.class));
  }

  @OnTextChanged({R2.id.feed_back_input_edt})
  public void onTextChanged(Editable s) {
    feedBackCommit.setEnabled(s.length() > 0);
  }

  @MethodAspectAnnotation
  @OnClick({R2.id.feed_back_commit})
  public void onCommit(final View view) {
    String mobile = getTrimmedText(feedBackMobileEdt);
    String inputText = getTrimmedText(feedBackInputEdt);
    if (!isNullOrEmpty(mobile)) {
      feedbackParams.put("mobile", mobile);
    } else {
      feedbackParams.remove("mobile");
    }
    feedbackParams.put("cont", inputText);
    feedbackParams.put("feed_id", feedTypeId);
    // Each entry is followed by a comma and the last comma is cut off: ["a", "b"] builds "a,b,"
    // and is sent as "a,b".
    if (selectedImages.size() > 0) {
      final StringBuilder sb = new StringBuilder();
      for (String url : selectedImages) {
        sb.append(url);
        sb.append(",");
      }
      feedbackParams.put("img", sb.toString().substring(0, sb.toString().length() - 1));
    } else {
      feedbackParams.remove("img");
    }
    presenter.addFeedback(feedbackParams);
  }

  @Override
  public FeedbackPresenter createPresenter() {
    return new FeedbackPresenter();
  }

  @Override
  public void showFeedbackTypes(List<FeedbackTypeBean> list) {
    // An empty list leaves feedTypeId at -1 and the dropdown unfilled; otherwise the first type's
    // id becomes the default.
    if (!list.isEmpty()) {
      feedTypeId = list.get(0).getFeed_id();
      feedBackTypeLayout.setItemsData(list);
    }
  }

  @Override
  public void showFailure(String message) {
    showMessageDialog(message);
  }

  @Override
  public void showWarning(String message) {
    showMessageDialog(message);
  }

  @Override
  public void showError(String message) {
    showMessageDialog(message);
  }

  @Override
  public void onSubmitStart() {

  }

  @Override
  public void onSubmitEnd() {

  }

  @Override
  public void onFinishWithMessage(String message) {
    // The dialog text comes from a string resource rather than from message, and the screen closes
    // when the dialog listener fires.
    showMessageResDialogWithListener(R.string.feedback_submitted, (dialogInterface, i) -> finish());
  }

  @Override
  public void onBackPressed() {
    if (feedBackTypeLayout != null) {
      feedBackTypeLayout.remove();
    }
    super.onBackPressed();
  }

  @Override
  public void onUploadTokenReceived(final UploadTokenBean token) {
    // Nothing is uploaded without a token, or when no paths were freshly picked.
    if (token == null || imagePaths.isEmpty()) { return; }
    UploadManager.getInstance()
        .upload(imagePaths, token,
            new FeedbackUploadCallback(this), 1);
  }

  @PermissionRequest({ "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" })
  private void showSelectCameraWindow() {
    // At most nine pictures: with four already selected, the picker is asked for at most 5 more,
    // and at nine only a toast is shown.
    if (this.selectedImages.size() >= 9) {
      String msg = getString(R.string.max_nine_images);
      ToastUtils.show(msg);
    } else {
      // A non-empty pick replaces imagePaths and requests a token; the upload itself starts in
      // onUploadTokenReceived.
      ImageClickHandler.selectImages(FeedbackActivity.this, 9 - this.selectedImages.size(), false, listPic -> {
        if (!listPic.isEmpty()) {
          this.imagePaths.clear();
          this.imagePaths.addAll(listPic);
          presenter.requestUploadToken();
        }
      });
    }
  }

  public static List getSelectedImages(FeedbackActivity activity) {
    return activity.selectedImages;
  }

  public static FeedbackRecViewAdapter getAdapter(FeedbackActivity activity) {
    return activity.feedbackAdapter;
  }

  /**
   * showSelectCameraWindow is private, so this helper is how listener code reaches the picker.
   */
  public static void openImagePicker(FeedbackActivity activity) {
    activity.showSelectCameraWindow();
  }

  public static void displayMessage(FeedbackActivity activity, String message) {
    activity.showMessageDialog(message);
  }

  // Both positions must hold picked pictures, not the "add picture" item
  public static boolean canSwap(FeedbackActivity activity, int from, int to) {
    // Example with data [picture, picture, add]: canSwap(0, 1) is true, canSwap(0, 2) is false
    // because position 2 is the add item, and canSwap(0, 3) is false because 3 is out of range.
    FeedbackRecViewAdapter adapter = activity.feedbackAdapter;
    boolean result = false;
    if (adapter != null) {
      List<FeedbackBean> list = adapter.getData();
      if (from >= 0 && to >= 0 && list != null && !list.isEmpty() && list.size() > from && list.size() > to
          && list.get(from).getType() != FeedbackBean.ITEM_TYPE_ADD && list.get(to).getType() != FeedbackBean.ITEM_TYPE_ADD) {
        result = true;
      }
    }
    return result;
  }

  // The position must hold a picked picture, not the "add picture" item
  public static boolean canDrag(FeedbackActivity activity, int position) {
    // A null adapter, null or empty data, or a negative or out-of-range position all give false.
    // With [picture, add], position 0 gives true and position 1 gives false.
    FeedbackRecViewAdapter adapter = activity.feedbackAdapter;
    boolean result = false;
    if (adapter != null) {
      List<FeedbackBean> list = adapter.getData();
      if (position >= 0 && list != null && !list.isEmpty() && list.size() > position
          && list.get(position).getType() != FeedbackBean.ITEM_TYPE_ADD) {
        result = true;
      }
    }
    return result;
  }
}
