/*
 * Shows a fixed menu list, binding only each row's title. A tap on the item_my_menu_btn_exit_login
 * view in any row is dispatched by adapter position through MainMyFragment helpers, using the
 * fragment held by the listener cast to MyMenuListener. The order of the data list must therefore
 * match the case numbers 0 to 5; positions past 5 do nothing.
 */
package com.vallanor.adapter.recview;

import android.content.Context;
import android.util.Pair;

import com.vallanor.R;
import com.vallanor.adapter.recview.bean.MyMenuBean;
import com.vallanor.ui.activity.FeedbackActivity;
import com.vallanor.ui.activity.PersonDataActivity;
import com.vallanor.ui.activity.SettingLoginPWActivity;
import com.vallanor.ui.activity.WebViewActivity;
import com.vallanor.ui.fragment.main.MainMyFragment;
import com.ssm.mvp.adapter.recview.BaseViewHolder;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;

import shared.app.ui.fragment.main.MyMenuListener;

import java.util.List;

/**
 * Description: 我的 menu
 */

public class MyMenuRecViewAdapter extends RcvBaseAdapter<MyMenuBean> {

    /**
     * Must be a MyMenuListener at click time, because its fragment field supplies the host for
     * every navigation call.
     */
    public OnMenuClickListener listener;

    public interface OnMenuClickListener {
    }

    public MyMenuRecViewAdapter(Context context, List<MyMenuBean> data) {
        super(context, data);
    }

    public void setOnItemClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_recyclerview_my_menu2;
    }

    @Override
    public void bindItem(BaseViewHolder holder, MyMenuBean menuBean, final int position) {
        // The bean supplies only the title; what a tap does depends solely on the position.
        holder.setText(R.id.item_my_menu_tv_title, menuBean.getTitle());

        holder.setOnClick(R.id.item_my_menu_btn_exit_login, v -> {

            if (listener != null) {
                // Positions: 0 opens PersonDataActivity, 1 SettingLoginPWActivity, 2 and 3
                // WebViewActivity with a page address, 4 FeedbackActivity, and 5 a confirm dialog.
                switch (position) {
                    case 0://账户设置
                        MainMyFragment.startPage(((MyMenuListener) listener).fragment, PersonDataActivity.class);
                        break;

                    case 1://修改密码
                        MainMyFragment.openPage(((MyMenuListener) listener).fragment, SettingLoginPWActivity.class);
                        break;

                    case 2://用户条款
                        // The page address goes under the key "web_view_url", which the web view
                        // screen reads.
                        MainMyFragment.startPageWithExtras(((MyMenuListener) listener).fragment, WebViewActivity.class,
                                new Pair[]{new Pair("web_view_url", "http://app.example/yh.html")});
                        break;

                    case 3://隐私政策
                        MainMyFragment.openPageWithExtras(((MyMenuListener) listener).fragment, WebViewActivity.class,
                                new Pair[]{new Pair("web_view_url", "http://app.example/ys.html")});
                        break;

                    case 4://问题反馈
                        MainMyFragment.showPage(((MyMenuListener) listener).fragment, FeedbackActivity.class);
                        break;

                    case 5://退出登录
                        MyMenuListener menuListener = (MyMenuListener) listener;
                        // Shows a dialog with the p_0 message and forwards its dialog and button
                        // index unchanged to onDialogClick, so the listener decides what each
                        // button does.
                        MainMyFragment.showConfirmDialog(menuListener.fragment, R.string.p_0, (dialog, which) -> menuListener.onDialogClick(dialog, which));
                        break;
                }
            }
        });

    }
}
