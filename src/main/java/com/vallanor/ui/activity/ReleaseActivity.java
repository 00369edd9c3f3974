/*
 * Screen for writing and publishing a post made of text from the edit box, a visibility scope
 * picked on a separate screen, and up to nine images in a three-column draggable grid. Tapping the
 * scope row and opening the camera window both pass through aspect handlers (AspectManager and a
 * permission aspect) before the real logic in openDynamicScope and showHeadImgWindow runs. Picked
 * images go into pendingUploadPaths, which requests an upload token. When the presenter delivers
 * the token, UploadHelper uploads them with an UploadCallback. The publish button builds a
 * parameter map, with imagePaths joined by commas, and passes it to the presenter's model. On
 * success it posts EventBus codes 3 and 2 and closes.
 */
package com.vallanor.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.adapter.recview.FeedbackRecViewAdapter;
import com.vallanor.adapter.recview.bean.FeedbackBean;
import com.vallanor.bean.ReleaseDynamicBean;
import com.vallanor.ui.widget.popup.HeadImgPopupWindow;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.ssm.bean.UploadTokenBean;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.decoration.GridSpacingItemDecoration;
import com.ssm.mvp.view.widget.recycler.DragRecyclerView;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import common.aop.core.permission.PermissionAspect;
import common.aop.core.permission.Permissions;
import common.aop.core.helper.AspectManager;
import lib.common.util.helper.ImageClickHandler;
import common.aop.core.helper.MethodAspectAnnotation;
import common.app.mvp.view.ReleaseView;
import common.app.mvp.presenter.ReleasePresenter;
import common.app.mvp.presenter.ReleaseTask;
import common.app.ui.listener.HeadImgClickListener;
import common.app.ui.listener.ImageListCallback;
import common.app.ui.listener.ItemClickListener;
import common.app.ui.listener.ReleaseCameraHandler;
import common.app.ui.listener.UploadCallback;
import common.app.ui.listener.WidgetClickHandler;
import lib.kit.ToastUtils;
import common.util.upload.UploadHelper;
import common.util.picture.ResultCallback;
import common.util.picture.engine.ImageLoadEngine;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

import common.app.event.BusEvent;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态页
 */
public class ReleaseActivity extends MvpActivity<ReleasePresenter, ReleaseView> implements ReleaseView {

    // 权限注解缓存
    public static Annotation permissionAnnotation;
    /**
     * Static join-point descriptions for onWidgetClick and showSelectCameraWindow, built once in
     * the static block and reused to make a fresh JoinPoint on every call.
     */
    public static final JoinPoint.StaticPart WIDGET_CLICK_POINT;
    public static final JoinPoint.StaticPart CAMERA_WINDOW_POINT;

    @BindView(R.id.release_dynamic_toolbar)
    public BaseToolBar releaseDynamicToolbar;
    @BindView(R.id.release_dynamic_edt)
    public EditText releaseDynamicEdt;
    @BindView(R.id.release_dynamic_rv)
    public DragRecyclerView releaseDynamicRv;
    @BindView(R.id.release_dynamic_scope_tv)
    public TextView releaseDynamicScopeTv;

    /**
     * Paths sent as the "imgs" parameter. The list is returned as-is by getImagePaths, and its
     * size caps picking at nine.
     */
    public List<String> imagePaths = new ArrayList<>();

    public FeedbackRecViewAdapter adapter;

    /**
     * Sent as "type"; starts at 1 and is replaced by DynamicScopeActivity's result. A value of 1
     * shows the scope_all label, and any other value shows the private label.
     */
    public int dynamicScope = 1;

    /**
     * Sent unchanged as "dian_id" with every publish.
     */
    public int dianId = 8881;

    /**
     * The latest picked paths waiting for a token. Each non-empty pick replaces them whole, so
     * picking again before the token arrives drops the earlier pick.
     */
    public List<String> pendingUploadPaths = new ArrayList<>();

    static {
        // The signature strings must keep matching the declared methods' names, modifiers and
        // parameter types for the join points to describe them.
        Factory factory = new Factory("ReleaseActivity.java", ReleaseActivity.class);
        WIDGET_CLICK_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onWidgetClick", "com.vallanor.ui.activity.ReleaseActivity",
                        "android.view.View", "view", "", "void"), 97);
        CAMERA_WINDOW_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "showSelectCameraWindow", "com.vallanor.ui.activity.ReleaseActivity",
                        "", "", "", "void"), 190);
    }

    // 供监听器类访问
    public static List getImagePaths(ReleaseActivity activity) {
        // Returns the activity's own list object, so changes a listener makes here show up in the
        // next publish.
        return activity.imagePaths;
    }

    public static FeedbackRecViewAdapter getAdapter(ReleaseActivity activity) {
        return activity.adapter;
    }

    public static void openCameraWindow(ReleaseActivity activity) {
        activity.showSelectCameraWindow();
    }

    // onWidgetClick 的实际逻辑
    public static final void openDynamicScope(ReleaseActivity activity) {
        // Request code 103 must match the check in onActivityResult, which also requires result
        // code 104. The current scope is passed as "dynamic_scope" so the next screen can show it.
        activity.openActivityForResult(DynamicScopeActivity.class, 103,
                new Pair[]{new Pair("dynamic_scope", Integer.valueOf(activity.dynamicScope))});
    }

    // showSelectCameraWindow 的实际逻辑
    public static final void showHeadImgWindow(ReleaseActivity activity) {
        HeadImgPopupWindow window = new HeadImgPopupWindow(activity);
        // HeadImgClickListener gets the activity so the popup's choices can act on it; the window
        // opens from the bottom edge.
        window.setOnHeadImgClickListener(new HeadImgClickListener(activity));
        window.showAtGravity(Gravity.BOTTOM);
    }

    public static boolean isTextEmpty(ReleaseActivity activity, String text) {
        return activity.isNullOrEmpty(text);
    }

    public static void showMessage(ReleaseActivity activity, String text) {
        activity.showToast(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_release;
    }

    @Override
    public void initViews() {
        // The rules dialog opens first, and only clicking its button focuses the edit box and
        // shows the keyboard.
        showMessageResDialogWithListener(R.string.release_rules, (dialog, which) -> focusAndShowKeyboard(releaseDynamicEdt));
        // The grid starts with a single ITEM_TYPE_ADD cell; isImage and canSwapItems treat that
        // type as not an image, so it is never dragged or swapped.
        List<FeedbackBean> list = new ArrayList<>();
        FeedbackBean bean = new FeedbackBean();
        bean.setType(FeedbackBean.ITEM_TYPE_ADD);
        list.add(bean);
        adapter = new FeedbackRecViewAdapter(this, list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The decoration's span count of 3 must match the GridLayoutManager's 3 columns, or the
        // spacing lands on the wrong cells.
        GridSpacingItemDecoration spacingItemDecoration = new GridSpacingItemDecoration(3, 40, false);
        releaseDynamicRv.addItemDecoration(spacingItemDecoration);
        releaseDynamicRv.setLayoutManager(gridLayoutManager);
        releaseDynamicRv.setAdapter(adapter);
        // The drag callback gets the same list object the adapter was built with.
        releaseDynamicRv.setInnerCallBack(new ImageListCallback(this, list));

        adapter.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    public void initEvents() {
        releaseDynamicToolbar.setLeftTextOnClickListener(v -> finish());
        releaseDynamicToolbar.setRightTextOnClickListener(v -> {
            String content = getTrimmedText(releaseDynamicEdt);
            // When isNullOrEmpty reports the trimmed text empty, a toast is shown and nothing is
            // sent.
            if (isNullOrEmpty(content)) {
                ToastUtils.show(getString(R.string.release_content_empty));
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("cont", content);
            params.put("type", dynamicScope);
            params.put("dian_id", dianId);
            // Apart from content, scope and dianId, every field here is a fixed value on each
            // publish: sex, an age range of 0 to 60, dian_range 1 and follow 0.
            params.put("sex", "男");
            params.put("small_age", 0);
            params.put("large_age", 60);
            params.put("dian_range", 1);
            params.put("follow", 0);
            // Example: ["a.jpg", "b.jpg"] builds "a.jpg,b.jpg,", and cutting the last character
            // gives "a.jpg,b.jpg". With no images, the "imgs" key is left out.
            if (imagePaths.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String path : imagePaths) {
                    builder.append(path);
                    builder.append(",");
                }
                String imgs = builder.toString();
                imgs = imgs.substring(0, imgs.length() - 1);
                params.put("imgs", imgs);
            }
            ReleasePresenter presenter = this.presenter;
            // presenter.view is set from getView() when still null, before the ReleaseTask is
            // built and handed to the model with the params.
            if (presenter.view == null) {
                presenter.view = presenter.getView();
            }
            ReleaseTask task = new ReleaseTask(presenter);
            presenter.model.releaseDynamic(task, params);
        });
    }

    @OnClick(R.id.release_dynamic_scope_layout)
    @MethodAspectAnnotation
    public void onWidgetClick(View view) {
        try {
            // The click does no work here; the state array carries the activity, the view and the
            // join point so AspectManager's around handling can run the scope-opening logic
            // through WidgetClickHandler.
            JoinPoint joinPoint = Factory.makeJP(WIDGET_CLICK_POINT, this, this, view);
            AspectManager aspect = AspectManager.getInstance();
            Object[] state = {this, view, joinPoint};
            aspect.aroundMethod(new WidgetClickHandler(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the aspect, checked ones included, is rethrown unchanged.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent returns early even when the codes match, so the scope stays as it was.
        if (data == null) return;
        if (requestCode == 103 && resultCode == 104) {
            // A missing extra falls back to 1. Example: a returned 2 stores 2 and shows
            // scope_private.
            dynamicScope = data.getIntExtra("dynamic_scope", 1);
            if (dynamicScope == 1) {
                releaseDynamicScopeTv.setText(getString(R.string.scope_all));
            } else {
                releaseDynamicScopeTv.setText(getString(R.string.scope_private));
            }
        }
    }

    @Permissions({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private void showSelectCameraWindow() {
        try {
            JoinPoint joinPoint = Factory.makeJP(CAMERA_WINDOW_POINT, this, this);
            PermissionAspect aspect = PermissionAspect.getInstance();
            Object[] state = {this, joinPoint};
            ProceedingJoinPoint proceeding = new ReleaseCameraHandler(state).linkClosureAndJoinPoint(69648);
            // The @Permissions annotation is read by reflection only on the first call and cached
            // in the static field. Renaming the method or adding parameters makes
            // getDeclaredMethod throw NoSuchMethodException, which is rethrown unchanged.
            Annotation annotation = ReleaseActivity.permissionAnnotation;
            if (annotation == null) {
                annotation = ReleaseActivity.class.getDeclaredMethod("showSelectCameraWindow")
                        .getAnnotation(Permissions.class);
                ReleaseActivity.permissionAnnotation = annotation;
            }
            aspect.aroundPermission(proceeding, (Permissions) annotation);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void pickImages(ReleaseActivity activity, int maxSelectNum) {
        // With nine or more images present, a toast is shown and nothing opens.
        if (activity.imagePaths.size() >= 9) {
            ToastUtils.show(activity.getString(R.string.max_nine_images));
            return;
        }
        // A value of 0 opens the camera, and only when getCameraPath returns non-null. Any other
        // value opens the gallery with room for 9 minus the current count: with 4 images, up to 5
        // more. Beyond choosing the branch, maxSelectNum is not used.
        if (maxSelectNum == 0) {
            ResultCallback callback = activity::setPendingUploadPaths;
            if (ImageClickHandler.getCameraPath(activity) != null) {
                PictureSelector.create(activity)
                        .openCamera(PictureMimeType.ofImage()) // 打开相机
                        .imageFormat(".jpg") // 这里指定图片拍摄格式
                        .previewImage(true) // 预览
                        .enableCrop(true) // 开启裁剪
                        .compress(true) // 压缩
                        .loadImageEngine(new ImageLoadEngine()) // 图片加载引擎
                        .freeStyleCropEnabled(true) // 任意裁剪
                        .circleDimmedLayer(false)
                        .showCropFrame(true) // 是否显示裁剪框
                        .showCropGrid(true)
                        .rotateEnabled(true) // 旋转
                        .scaleEnabled(true) // 缩放
                        .compressSavePath(ImageClickHandler.getCompressPath()) // 压缩后的保存路径
                        .forResult(result -> ImageClickHandler.handleResult(callback, result));
            }
        } else {
            ImageClickHandler.pickImages(activity, 1, 9 - activity.imagePaths.size(), false, false,
                    result -> activity.setPendingUploadPaths(result));
        }
    }

    public final void setPendingUploadPaths(List<String> result) {
        // An empty result leaves the earlier pending paths and asks for no token. A non-empty one
        // replaces them and requests a token, and the upload starts in onUploadTokenLoaded.
        if (!result.isEmpty()) {
            pendingUploadPaths.clear();
            pendingUploadPaths.addAll(result);
            presenter.requestUploadToken();
        }
    }

    public static boolean isImage(ReleaseActivity activity, int position) {
        List<FeedbackBean> items = activity.adapter != null ? activity.adapter.getItems() : null; // 获取适配器项目列表
        // Example: with items [image, image, add], position 2 is false, and so is any negative,
        // past-the-end or null-adapter case.
        return position >= 0 && items != null && !items.isEmpty() && items.size() > position && items.get(position).getType() != FeedbackBean.ITEM_TYPE_ADD; // 返回指定位置是否为图片
    }

    public static boolean canSwapItems(ReleaseActivity activity, int fromPosition, int toPosition) {
        List<FeedbackBean> items = activity.adapter != null ? activity.adapter.getItems() : null; // 获取适配器项目列表
        // Both positions must be in range and hold images, so the add tile never takes part in a
        // swap.
        return fromPosition >= 0 && toPosition >= 0 && items != null && !items.isEmpty() && items.size() > fromPosition && items.size() > toPosition && items.get(fromPosition).getType() != FeedbackBean.ITEM_TYPE_ADD && items.get(toPosition).getType() != FeedbackBean.ITEM_TYPE_ADD; // 返回是否可以交换两个项目
    }

    @Override
    public ReleasePresenter createPresenter() {
        return new ReleasePresenter();
    }

    /**
     * This screen shows no loading indicator.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void onReleaseSuccess(ReleaseDynamicBean data) {
        // 隐藏软键盘
        hideKeyboard();
        EventBus.getDefault().post(new BusEvent(3));
        EventBus.getDefault().post(new BusEvent(2));
        finish();
    }

    @Override
    public void showUploadError(String msg) {
        showToast(msg);
    }

    @Override
    public void onUploadTokenLoaded(UploadTokenBean token) {
        // With a null token or nothing pending, no upload starts.
        if (token != null && !pendingUploadPaths.isEmpty()) {
            UploadHelper.getInstance().upload(pendingUploadPaths, token, new UploadCallback(this), 1);
        }
    }

    /**
     * The generic cast lets a checked Throwable leave without being declared. The RuntimeException
     * return type lets callers write "throw sneakyThrow(t)", although it never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
