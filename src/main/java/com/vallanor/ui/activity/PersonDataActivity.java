/*
 * Shows the user's profile and sends one field at a time to the server when it is edited.
 * initViews asks PersonDataPresenter for the user info, which arrives in showUserInfo and fills
 * both the views and the avatarUrl, nickname, signature and label fields. Taps on the row layouts
 * are handed to AspectManager, and onWidgetClickBody turns a tap into a date or option picker, an
 * edit screen opened for a result, or the image picker guarded by PermissionAspect. Each change
 * clears the shared params map, puts a type code and one value in it and calls updateUserInfo;
 * onSaveSuccess then reloads the profile. A picked avatar is uploaded once the presenter delivers
 * an upload token to onUploadTokenReceived.
 */
package com.vallanor.ui.activity;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.bean.UserInfoBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ssm.bean.UploadTokenBean;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.toolbar.BaseToolBar;

import common.aop.core.helper.AspectManager;
import lib.common.util.helper.ImageClickHandler;
import common.aop.core.helper.MethodAspectAnnotation;
import common.aop.core.permission.PermissionAspect;
import app.aop.core.permission.PermissionRequest;
import lib.common.image.loader.util.ImageLoader;
import app.base.mvp.presenter.BasePresenter;
import lib.kit.util.date.DateFormatter;
import module.common.upload.UploadManager;
import lib.app.picker.IPicker;
import common.app.event.BusEvent;
import app.epay.mvp.presenter.PersonDataPresenter;
import app.epay.mvp.presenter.UploadTokenSubscriber;
import app.epay.mvp.view.PersonDataView;
import app.epay.ui.listener.CameraWindowClosure;
import app.epay.ui.listener.UploadCallback;
import app.epay.ui.listener.WidgetClickClosure;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人数据
 */
public class PersonDataActivity extends MvpActivity<PersonDataPresenter, PersonDataView>
        implements PersonDataView {

    // Cached permission annotation of showSelectCameraWindow
    public static Annotation permissionAnnotation;
    /**
     * Static descriptions of the two methods, built once in the static block and used to make a
     * fresh JoinPoint on every call.
     */
    public static final JoinPoint.StaticPart onWidgetClickJoinPoint;
    public static final JoinPoint.StaticPart showSelectCameraWindowJoinPoint;

    @BindView(R.id.person_data_toolbar)
    public BaseToolBar personDataToolbar;
    @BindView(R.id.person_data_img)
    public ImageView personDataImg;
    @BindView(R.id.person_data_name)
    public TextView personDataName;
    @BindView(R.id.person_data_sex)
    public TextView personDataSex;
    @BindView(R.id.person_data_birthday)
    public TextView personDataBirthday;
    @BindView(R.id.person_data_signature)
    public TextView personDataSignature;
    @BindView(R.id.person_data_label)
    public TextView personDataLabel;
    @BindView(R.id.person_data_rl)
    public SmartRefreshLayout personDataRl;

    //性别
    @BindArray(R.array.sex)
    public String[] sexArray;

    /**
     * Image last picked, or the image from the last showUserInfo; onUploadTokenReceived uploads it
     * when it is not empty.
     */
    public String avatarUrl;
    /**
     * nickname, signature and label hold the values last loaded or edited; nickname and signature
     * are passed to the edit screen so it opens with the current text.
     */
    public String nickname = "";
    public String signature = "";
    public String label = "";
    /**
     * One map reused for every update: each change clears it, then puts a type code and a single
     * value.
     */
    public Map<String, Object> params = new HashMap<>();

    static {
        // Runs once at class load, so both static parts exist before any instance method can use
        // them.
        Factory factory = new Factory("PersonDataActivity.java", PersonDataActivity.class);
        onWidgetClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onWidgetClick", "com.vallanor.ui.activity.PersonDataActivity", "android.view.View",
                "view", "", "void"), 123);
        showSelectCameraWindowJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "showSelectCameraWindow", "com.vallanor.ui.activity.PersonDataActivity", "", "", "",
                "void"), 167);
    }

    /**
     * Static wrappers for classes outside the activity; setAvatarUrl returns the value it stores.
     */
    public static boolean isNullOrEmpty(PersonDataActivity activity, String s) {
        return activity.isNullOrEmpty(s);
    }

    public static String setAvatarUrl(PersonDataActivity activity, String avatarUrl) {
        activity.avatarUrl = avatarUrl;
        return avatarUrl;
    }

    public static void showMessageDialog(PersonDataActivity activity, String message) {
        activity.showMessageDialog(message);
    }

    // Runs through the permission aspect before the image picker opens
    @PermissionRequest({"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"})
    private void showSelectCameraWindow() {
        try {
            // Builds a JoinPoint for this call and hands it, wrapped in a CameraWindowClosure, to
            // PermissionAspect together with the method's permission list.
            JoinPoint joinPoint = Factory.makeJP(showSelectCameraWindowJoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] args = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new CameraWindowClosure(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = PersonDataActivity.permissionAnnotation;
            // The annotation is read by reflection on the first call only and cached in the static
            // field afterwards.
            if (annotation == null) {
                annotation = PersonDataActivity.class.getDeclaredMethod("showSelectCameraWindow")
                        .getAnnotation(PermissionRequest.class);
                PersonDataActivity.permissionAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (PermissionRequest) annotation);
        } catch (Throwable throwable) {
            // Any Throwable, checked ones included, is rethrown unchanged rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    public void onImagesPicked(List list) {
        // A null or empty pick does nothing; otherwise the service is created on first use, an
        // upload token is requested, and the first picked entry becomes avatarUrl for the upload
        // in onUploadTokenReceived.
        if (list != null && !list.isEmpty()) {
            PersonDataPresenter presenter = this.presenter;
            if (presenter.service == null) {
                presenter.service = presenter.createService();
            }
            UploadTokenSubscriber subscriber = new UploadTokenSubscriber(presenter);
            presenter.requestHelper.request(subscriber);
            avatarUrl = (String) list.get(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_person_data;
    }

    @Override
    public void initViews() {
        // Pull-to-refresh and load-more are both switched off; the profile is loaded here and
        // again after each save.
        personDataRl.setEnableLoadMore(false);
        personDataRl.setEnableRefresh(false);
        presenter.loadUserInfo();
    }

    @Override
    public PersonDataPresenter createPresenter() {
        return new PersonDataPresenter();
    }

    @Override
    public void initEvents() {
        personDataToolbar.setLeftTextOnClickListener(view -> {
            finish();
        });
    }

    @Override
    @RequiresApi(api = 19)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent changes nothing.
        if (data == null) {
            return;
        }
        // Each request code pairs with the result code its edit screen returns: 100/101 nickname,
        // 102/103 signature, 105/106 label; the new value is stored locally before the server
        // confirms it.
        if (requestCode == 100 && resultCode == 101) {
            nickname = data.getStringExtra("person_nick_name");
            params.clear();
            params.put("type", 2);
            params.put("nickname", nickname);
            presenter.updateUserInfo(params);
        } else if (requestCode == 102 && resultCode == 103) {
            signature = data.getStringExtra("person_signature");
            params.clear();
            params.put("type", 5);
            params.put("profile", signature);
            presenter.updateUserInfo(params);
        } else if (requestCode == 105 && resultCode == 106) {
            label = data.getStringExtra("person_label");
            params.clear();
            params.put("type", 7);
            params.put("like", label);
            presenter.updateUserInfo(params);
        }
    }

    // Runs through the click aspect before the click is handled
    @OnClick({R.id.person_data_img_layout, R.id.person_data_name_layout, R.id.person_data_sex_layout, R.id.person_data_birthday_layout, R.id.person_data_signature_layout, R.id.person_data_label_layout})
    @MethodAspectAnnotation
    public void onWidgetClick(View view) {
        try {
            // The view travels both in the closure arguments and in the JoinPoint; failures are
            // rethrown through sneakyThrow as in showSelectCameraWindow.
            JoinPoint joinPoint = Factory.makeJP(onWidgetClickJoinPoint, this, this, view);
            AspectManager aspect = AspectManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            aspect.aroundClick(new WidgetClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Returns the shared params map itself, so callers see each later clear and put.
     */
    public static Map getParams(PersonDataActivity activity) {
        return activity.params;
    }

    public static BasePresenter getPresenter(PersonDataActivity activity) {
        return activity.presenter;
    }

    public static final void showSelectCameraWindowBody(PersonDataActivity activity) {
        // Opens the image picker and routes the picked list to onImagesPicked.
        ImageClickHandler.pickImage(activity, 1, 1, true, true, list -> activity.onImagesPicked(list));
    }

    public static final void onWidgetClickBody(PersonDataActivity activity, View view) {
        int id = view.getId();
        // typeValue 2 is the screen-type extra for the label and signature screens, while the
        // nickname screen gets 1.
        Integer typeValue = 2;
        switch (id) {
            case R.id.person_data_birthday_layout:
                IPicker.showDatePicker(activity, (date, dateView) -> activity.onBirthdaySelected(date, dateView));
                break;
            case R.id.person_data_img_layout:
                activity.showSelectCameraWindow();
                break;
            case R.id.person_data_label_layout:
                // Request codes 105, 100 and 102 used here must match the checks in
                // onActivityResult.
                activity.openActivityForResult(SelectHobbyActivity.class, 105,
                        new Pair[]{new Pair("user_label_set_type", typeValue)});
                break;
            case R.id.person_data_name_layout:
                activity.openActivityForResult(SetPersonDataActivity.class, 100,
                        new Pair[]{new Pair("set_person_data", Integer.valueOf(1)),
                        new Pair("person_nick_name", activity.nickname)});
                break;
            case R.id.person_data_sex_layout:
                {
                    // The options shown are the entries of sexArray; onSexSelected turns the
                    // chosen string back into its index.
                    List list = Arrays.asList(activity.sexArray);
                    IPicker.showOptionsPicker(activity, "", list, s -> activity.onSexSelected(list, s));
                    break;
                }
            case R.id.person_data_signature_layout:
                activity.openActivityForResult(SetPersonDataActivity.class, 102,
                        new Pair[]{new Pair("set_person_data", typeValue), new Pair("person_signature", activity.signature)});
                break;
            default:
                break;
        }
    }

    public void onSexSelected(List list, String s) {
        params.clear();
        params.put("type", 3);
        // Sends the index of the chosen entry, or -1 if it is not in the list; for example the
        // entry at index 2 is stored as 2, which showUserInfo later shows with the woman text.
        params.put("sex", list.indexOf(s));
        presenter.updateUserInfo(params);
    }

    public void onBirthdaySelected(Date date, View view) {
        // The date is formatted with DateFormatter and sent as type 4.
        String birthday = DateFormatter.format(date);
        params.clear();
        params.put("type", 4);
        params.put("birthday", birthday);
        presenter.updateUserInfo(params);
    }

    @Override
    public void showFailure(String message) {
        // Failures and warnings open a dialog on this screen rather than a toast.
        showMessageDialog(message);
    }

    @Override
    public void showWarning(String message) {
        showMessageDialog(message);
    }

    @Override
    public void showUserInfo(UserInfoBean userInfoBean) {
        avatarUrl = userInfoBean.getImg();
        ImageLoader.load(this, avatarUrl, personDataImg);
        nickname = userInfoBean.getNickname();
        personDataName.setText(userInfoBean.getNickname());
        String sex;
        // The default branch, though listed first, is taken only when no case matches, e.g. a sex
        // of 0 or 3 shows the unset text.
        switch (Integer.valueOf(userInfoBean.getSex())) {
            default:
                sex = getString(R.string.unset);
                break;
            case 1:
                sex = getString(R.string.man);
                break;
            case 2:
                sex = getString(R.string.woman);
                break;
        }
        personDataSex.setText(sex);
        personDataBirthday.setText(userInfoBean.getBirthday());
        signature = userInfoBean.getProfile();
        // Empty values get placeholder text on screen, but signature keeps the empty value, so the
        // signature edit screen opens blank.
        if (isNullOrEmpty(signature)) {
            personDataSignature.setText(getString(R.string.no_signature));
        } else {
            personDataSignature.setText(signature);
        }
        label = userInfoBean.getLike();
        if (isNullOrEmpty(label)) {
            personDataLabel.setText("这个人很懒!");
        } else {
            personDataLabel.setText(label);
        }
        // The label is cached as loaded, even when empty, not the placeholder shown on screen.
        saveCache("person_label", label);
    }

    @Override
    public void showError(String message) {
        showMessageDialog(message);
    }

    @Override
    public void onUploadTokenReceived(UploadTokenBean bean) {
        // Uploads only when an image is set; UploadCallback receives this activity.
        if (!isNullOrEmpty(avatarUrl)) {
            UploadManager.getInstance().upload(avatarUrl, bean, new UploadCallback(PersonDataActivity.this));
        }
    }

    @Override
    public void onSaveSuccess(String message) {
        // Reloads the profile so the views show the saved value, then posts event code 2 as the
        // fans and follow screens do after a change.
        presenter.loadUserInfo();
        EventBus.getDefault().post(new BusEvent(2));
    }

    @Override
    public void onShowLoading() {

    }

    @Override
    public void onHideLoading() {

    }

    /**
     * Throws the given Throwable as is; the cast to the type parameter lets checked exceptions
     * pass without being declared, and the RuntimeException return type lets callers write throw
     * sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
