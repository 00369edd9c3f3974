/*
 * Runs the sign-up screen: it collects nickname, password, mobile number, SMS code, invite code,
 * sex and birthday, and submits them to the presenter's model. The submit button is enabled only
 * while all five text fields are non-empty, and each field has a length cap. Clicks enter through
 * onWidgetClick, which wraps the call in an AspectJ join point and passes it to
 * AspectManager.aroundClick; handleWidgetClick then does the work. The pickers write sexIndex and
 * birthday, and submit reads them. The presenter answers through the RegisterView callbacks, which
 * show or hide the dialog created just before each request, start the code countdown, or store the
 * login data and move on.
 */
package com.vallanor.ui.activity;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.OnClick;

import com.vallanor.R;
import com.vallanor.bean.LoginBean;
import com.vallanor.ui.widget.textview.CountDownTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ssm.mvp.view.activity.MvpActivity;
import com.ssm.mvp.view.widget.button.StateButton;

import lib.app.mvp.contract.RegisterView;
import lib.app.mvp.presenter.RegisterPresenter;
import lib.app.mvp.presenter.RegisterRequest;
import lib.app.picker.IPicker;
import lib.app.ui.listener.WidgetClickInvoker;
import common.aop.core.helper.AspectManager;
import lib.common.util.helper.ImageClickHandler;
import common.aop.core.helper.MethodAspectAnnotation;
import lib.kit.AlertDialogBuilder;
import lib.kit.ToastUtils;
import lib.kit.util.date.DateFormatter;
import lib.kit.util.text.input.filter.length.MaxLengthInputFilter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends MvpActivity<RegisterPresenter, RegisterView> implements RegisterView, TextWatcher {

    /**
     * Built once in the static block; every click creates a fresh JoinPoint from this shared
     * static part.
     */
    public static final JoinPoint.StaticPart onWidgetClickStaticPart;

    @BindView(R.id.register_login)
    public TextView registerLogin;

    @BindView(R.id.register_name_edt)
    public MaterialEditText registerNameEdt;

    @BindView(R.id.register_pw_edt)
    public MaterialEditText registerPwEdt;

    @BindView(R.id.register_phone_edt)
    public MaterialEditText registerPhoneEdt;

    @BindView(R.id.register_get_code)
    public CountDownTextView registerGetCode;

    @BindView(R.id.register_code_edt)
    public MaterialEditText registerCodeEdt;

    @BindView(R.id.register_invite_code_edt)
    public MaterialEditText registerInviteCodeEdt;

    @BindView(R.id.register_btn)
    public StateButton registerBtn;

    @BindView(R.id.register_protocol)
    public TextView registerProtocol;

    @BindView(R.id.register_sex)
    public TextView registerSex;

    @BindArray(R.array.sex)
    public String[] sexArray;

    @BindView(R.id.register_birthday)
    public TextView registerBirthday;

    /**
     * A new dialog is created before each code or register request, and showLoading and
     * hideLoading use whichever one is current.
     */
    public AlertDialogBuilder loadingDialog;

    /**
     * A value of -1 means no sex has been picked, and submit refuses while it stays -1. The picker
     * sets it to the 0-based position in sexArray, so picking the second entry sends "sex" as 1.
     */
    public int sexIndex = -1;

    /**
     * Stays empty until the date picker sets it; submit rejects it through isNullOrEmpty.
     */
    public String birthday = "";

    // Join point metadata used when onWidgetClick is routed through the click aspect.
    static {
        // The method signature registered here is onWidgetClick with a single View parameter
        // returning void, which is the method whose join point is built on each click.
        Factory factory = new Factory("RegisterActivity.java", RegisterActivity.class);
        onWidgetClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onWidgetClick", "com.vallanor.ui.activity.RegisterActivity", "android.view.View", "view", "", "void"), 149);
    }

    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initViews() {
        String login = getString(R.string.register_login_label);
        // The last two characters of the login label are coloured; for a 10-character label the
        // pair is (8, 10).
        ImageClickHandler.setHighlight(registerLogin, login, Color.parseColor("#FF9D5F"), new Pair<>(login.length() - 2, login.length()));
        String protocolCenter = getString(R.string.login_protocol_center);
        // The highlight starts at fixed offset 9 and runs to the end, so the string must be at
        // least 9 characters long for the range to be ordered.
        ImageClickHandler.setHighlight(registerProtocol, protocolCenter, Color.parseColor("#FF9D5F"), new Pair<>(9, protocolCenter.length()));
        // All five fields share this activity as their watcher, so an edit in any of them re-runs
        // afterTextChanged.
        registerNameEdt.addTextChangedListener(this);
        registerPwEdt.addTextChangedListener(this);
        registerPhoneEdt.addTextChangedListener(this);
        registerCodeEdt.addTextChangedListener(this);
        registerInviteCodeEdt.addTextChangedListener(this);

        // Each field gets both an input filter and MaterialEditText's own max-characters setting
        // with the same limit: 14 for name, 18 for password, 11 for phone, 6 for code and 16 for
        // invite code.
        registerNameEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(14)});
        registerNameEdt.setMaxCharacters(14);
        registerPwEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(18)});
        registerPwEdt.setMaxCharacters(18);
        registerPhoneEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(11)});
        registerPhoneEdt.setMaxCharacters(11);
        registerCodeEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(6)});
        registerCodeEdt.setMaxCharacters(6);
        registerInviteCodeEdt.setFilters(new InputFilter[]{new MaxLengthInputFilter(16)});
        registerInviteCodeEdt.setMaxCharacters(16);
    }

    // Click handling body, invoked by the click aspect's closure.
    public static final void handleWidgetClick(RegisterActivity activity, View view) {
        // Ids that are not listed here fall through without doing anything.
        switch (view.getId()) {
            case R.id.register_login: {
                activity.openActivity(AdminLoginActivity.class);
                break;
            }
            case R.id.register_get_code: {
                // The trimmed phone must pass isMobileNumber before any request is made; the
                // dialog is created before sendCode so that showLoading has one to show.
                String phone = activity.getTrimmedText(activity.registerPhoneEdt);
                if (ImageClickHandler.isMobileNumber(phone)) {
                    activity.loadingDialog = new AlertDialogBuilder(new AlertDialogBuilder.Builder(activity));
                    activity.presenter.sendCode("register", phone);
                } else {
                    activity.showMessageResDialog(R.string.error_mobile_notmatch);
                }
                break;
            }
            case R.id.register_btn: {
                String name = activity.getTrimmedText(activity.registerNameEdt);
                String phone = activity.getTrimmedText(activity.registerPhoneEdt);
                String pw = activity.getTrimmedText(activity.registerPwEdt);
                String code = activity.getTrimmedText(activity.registerCodeEdt);
                String inviteCode = activity.getTrimmedText(activity.registerInviteCodeEdt);
                // The map is filled before validation, but sex and birthday are added only after
                // both checks pass.
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("nickname", name);
                paramsMap.put("mobile", phone);
                paramsMap.put("password", pw);
                paramsMap.put("code", code);
                paramsMap.put("parent", inviteCode);

                // Sex is checked before birthday and each check returns after its message, so when
                // both are missing only the sex hint appears.
                if (activity.sexIndex == -1) {
                    activity.showMessageResDialog(R.string.hint_sex);
                    return;
                }
                if (activity.isNullOrEmpty(activity.birthday)) {
                    activity.showMessageResDialog(R.string.hint_birthday);
                    return;
                }

                paramsMap.put("sex", activity.sexIndex);
                paramsMap.put("birthday", activity.birthday);
                // Trimmed values are checked here, while the button state uses raw lengths. A
                // field holding only spaces therefore enables the button, but this check then
                // sends nothing and shows no message.
                if (!activity.isAnyEmpty(name, phone, pw, code, inviteCode)) {
                    activity.loadingDialog = new AlertDialogBuilder(new AlertDialogBuilder.Builder(activity));
                    RegisterPresenter presenter = activity.presenter;
                    // The presenter's view is attached on demand, and the request carries both
                    // presenter and view so the model's reply can reach this screen.
                    if (presenter.attachedView == null) {
                        presenter.attachedView = presenter.obtainView();
                    }
                    RegisterRequest request = new RegisterRequest(presenter, presenter.attachedView);
                    // The request goes directly to the presenter's model, not through a presenter
                    // method like sendCode does.
                    presenter.model.register(request, paramsMap);
                }
                break;
            }
            case R.id.register_protocol: {
                // The page address is handed to WebViewActivity under the "web_view_url" extra.
                String url = "http://policy.example/terms.html";
                activity.openActivityWithExtras(WebViewActivity.class, new Pair[]{new Pair<>("web_view_url", url)});
                break;
            }
            case R.id.register_sex_layout: {
                // The list wraps sexArray, so the positions found in it match the array's indexes.
                List<String> sexList = Arrays.asList(activity.sexArray);
                IPicker.showOptionPicker(activity, activity.getString(R.string.hint_sex), sexList, item -> {
                    activity.registerSex.setText(item);
                    // indexOf returns the first match, so if sexArray held duplicate entries the
                    // lower index would be stored.
                    activity.sexIndex = sexList.indexOf(item);
                });
                break;
            }
            case R.id.register_birthday_layout: {
                // The same formatted string is both stored for submit and shown in the view.
                IPicker.showDatePicker(activity, activity.getString(R.string.hint_birthday), (date, v) -> {
                    activity.birthday = DateFormatter.format(date);
                    activity.registerBirthday.setText(activity.birthday);
                });
                break;
            }
        }
    }

    // Routes the click through the click aspect, which then runs handleWidgetClick.
    @OnClick({R.id.register_login, R.id.register_get_code, R.id.register_btn, R.id.register_protocol, R.id.register_sex_layout, R.id.register_birthday_layout})
    @MethodAspectAnnotation
    public void onWidgetClick(View view) {
        try {
            // The activity is both this and the target of the join point, and the clicked view is
            // its single argument.
            JoinPoint joinPoint = Factory.makeJP(onWidgetClickStaticPart, this, this, view);
            AspectManager aspect = AspectManager.aspectOf();
            Object[] args = {this, view, joinPoint};
            // Activity, view and join point are packed in that order for the invoker, whose
            // closure aroundClick uses to continue the click.
            aspect.aroundClick(new WidgetClickInvoker(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any throwable from the aspect, checked ones included, is rethrown unchanged rather
            // than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only afterTextChanged reacts to edits; the two other TextWatcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // These are raw lengths, so spaces count; the trimmed check happens only at submit.
        int nameLen = registerNameEdt.length();
        int pwLen = registerPwEdt.length();
        int phoneLen = registerPhoneEdt.length();
        int codeLen = registerCodeEdt.length();
        int inviteCodeLen = registerInviteCodeEdt.length();
        // For example, if every field holds at least one character the button is enabled, and
        // clearing any one field disables it again.
        registerBtn.setEnabled(nameLen > 0 && pwLen > 0 && phoneLen > 0 && codeLen > 0 && inviteCodeLen > 0);
    }

    @Override
    public void onRegisterSuccess(LoginBean loginBean) {
        // The token, the trimmed mobile number and the user id are saved before the next screen
        // opens with "user_label_set_type" set to 1. finish removes this screen so Back does not
        // return to it.
        saveCache("app_user_token", loginBean.getToken());
        saveCache("user_mobile", getTrimmedText(registerPhoneEdt));
        saveCache("user_id", loginBean.getUser_id());
        openActivityWithExtras(SelectHobbyActivity.class, new Pair[]{new Pair<>("user_label_set_type", 1)});
        finish();
    }

    @Override
    public void showErrorMessage(String message) {
        showMessageDialog(message);
    }

    @Override
    public void showLoading() {
        // This uses the dialog assigned just before the request that triggered it.
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void showRegisterErrorMessage(String message) {
        showMessageDialog(message);
    }

    @Override
    public void onCodeSent(String message) {
        ToastUtils.show(message);
        // The countdown starts only after the presenter confirms the code was sent, not when the
        // button is tapped.
        registerGetCode.startCountDown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown that onCodeSent may have started once the screen is destroyed.
        registerGetCode.stopCountDown();
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type lets callers write "throw sneakyThrow(...)" so the compiler sees the path
        // end.
        throw (T) thrown;
    }
}
