/*
 * A share sheet with two two-column RecyclerView grids, share and report, and a divider line
 * between them. showShareItems and showReportItems turn parallel title and icon arrays into
 * PopupShareBean rows and a fresh adapter for one grid, and setPanelMode decides which grids and
 * the divider are visible. Item clicks go to ShareItemClickListener or ReportItemClickListener,
 * each built with this window. setOnWindowItemClickListener also wraps the caller's listener as an
 * OnActionListener, which getActionListener exposes. The view fields are filled by
 * SharePopupWindow_ViewBinding, so every method touching them needs that binding done first.
 */
package com.vallanor.ui.widget.popup;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.vallanor.R;
import com.vallanor.adapter.recview.ReportRecViewAdapter;
import com.vallanor.adapter.recview.ShareRecViewAdapter;
import com.vallanor.adapter.recview.bean.PopupShareBean;
import com.ssm.mvp.adapter.recview.RcvBaseAdapter;
import com.ssm.mvp.view.widget.decoration.GridSpacingItemDecoration;

import app.kit.view.ui.base.popup.BasePopupWindow;
import app.main.ui.widget.popup.ReportItemClickListener;
import app.main.ui.widget.popup.ShareItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SharePopupWindow extends BasePopupWindow {

    public interface OnWindowItemClickListener {
        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();

        void onFourthItemClick();
    }

    /**
     * What the grids' rows do: share to a friend or to moments (share grid), block or report
     * (report grid). getActionListener maps them onto the window item listener's first to fourth
     * items, in that order.
     */
    public interface OnActionListener {
        void onShareFriend();

        void onShareMoments();

        void onBlock();

        void onReport();
    }

    @BindView(R.id.popup_share_share_rv)
    public RecyclerView popupShareShareRv;
    @BindView(R.id.popup_share_share_line)
    public View popupShareShareLine;
    @BindView(R.id.popup_share_report_rv)
    public RecyclerView popupShareReportRv;

    /**
     * Only setOnWindowItemClickListener writes this and actionListener, and it always sets or
     * clears both together.
     */
    public OnWindowItemClickListener windowItemClickListener;

    public OnActionListener actionListener;

    public void setOnWindowItemClickListener(OnWindowItemClickListener windowItemClickListener) {
        this.windowItemClickListener = windowItemClickListener;
        // A null listener clears the wrapper too. Otherwise each call makes a new wrapper that
        // forwards to the listener passed here.
        this.actionListener = windowItemClickListener == null ? null : new OnActionListener() {
            @Override
            public void onShareFriend() {
                windowItemClickListener.onFirstItemClick();
            }

            @Override
            public void onShareMoments() {
                windowItemClickListener.onSecondItemClick();
            }

            @Override
            public void onBlock() {
                windowItemClickListener.onThirdItemClick();
            }

            @Override
            public void onReport() {
                windowItemClickListener.onFourthItemClick();
            }
        };
    }

    public SharePopupWindow(Context context) {
        super(context);
        initAnimationStyle(R.style.PopupWindowAnimation);
    }

    /**
     * Reads the field directly and returns null until a listener is set.
     */
    public static OnWindowItemClickListener getItemClickListener(SharePopupWindow window) {
        return window.windowItemClickListener;
    }

    /**
     * Returns null until setOnWindowItemClickListener has been called, and the same instance on
     * every call after it.
     */
    public static OnActionListener getActionListener(SharePopupWindow window) {
        return window.actionListener;
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_share;
    }

    public void showShareItems(String[] title, int[] icon) {
        // If either array is null nothing happens, and the grid keeps whatever items it had
        // before.
        if (title != null && icon != null) {
            setupList(popupShareShareRv, title, icon, 1);
        }
    }

    public void showReportItems(String[] title, int[] icon) {
        if (title != null && icon != null) {
            // Type 2 picks the report adapter in setupList, and any type other than 1 would do the
            // same.
            setupList(popupShareReportRv, title, icon, 2);
        }
    }

    /**
     * @param mode 1 分享面板 2 举报面板 3 分享跟举报面板
     */
    public void setPanelMode(int mode) {
        // Mode 1 shows only the share grid, 2 only the report grid, and 3 both with the divider
        // between. Any other value falls back to the mode 2 layout, so setPanelMode(0) hides the
        // share grid and the divider.
        switch (mode) {
            case 1:
                popupShareShareRv.setVisibility(View.VISIBLE);
                popupShareShareLine.setVisibility(View.GONE);
                popupShareReportRv.setVisibility(View.GONE);
                break;
            case 2:
                popupShareShareRv.setVisibility(View.GONE);
                popupShareShareLine.setVisibility(View.GONE);
                popupShareReportRv.setVisibility(View.VISIBLE);
                break;
            case 3:
                popupShareShareRv.setVisibility(View.VISIBLE);
                popupShareShareLine.setVisibility(View.VISIBLE);
                popupShareReportRv.setVisibility(View.VISIBLE);
                break;
            default:
                popupShareShareRv.setVisibility(View.GONE);
                popupShareShareLine.setVisibility(View.GONE);
                popupShareReportRv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Type 1 gets a ShareRecViewAdapter wired to ShareItemClickListener, and any other type gets a
     * ReportRecViewAdapter wired to ReportItemClickListener. Every call installs a new layout
     * manager and adapter on the given grid.
     */
    public final void setupList(RecyclerView view, String[] title, int[] icon, int type) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2, 20, true);
        RcvBaseAdapter adapter;
        if (type == 1) {
            adapter = new ShareRecViewAdapter(context, buildItems(title, icon));
            ((ShareRecViewAdapter) adapter).setOnShareListener(new ShareItemClickListener(this));
        } else {
            adapter = new ReportRecViewAdapter(context, buildItems(title, icon));
            ((ReportRecViewAdapter) adapter).setOnReportListener(new ReportItemClickListener(this));
        }
        // Each call replaces the previous spacing decoration, so filling the same list again keeps one.
        for (int i = view.getItemDecorationCount() - 1; i >= 0; i--) {
            // Walking from the last index down keeps the indices not yet visited valid while
            // entries are removed.
            if (view.getItemDecorationAt(i) instanceof GridSpacingItemDecoration) {
                view.removeItemDecorationAt(i);
            }
        }
        view.addItemDecoration(itemDecoration);
        view.setLayoutManager(gridLayoutManager);
        view.setAdapter(adapter);
    }

    /**
     * Pairs title[i] with icon[i] for each title. icon must be at least as long as title or
     * ArrayIndexOutOfBoundsException is thrown, and extra icons are ignored. For example, titles
     * {"A","B"} with three icons give two beans, A with the first icon and B with the second. An
     * empty title array gives an empty list.
     */
    public final List<PopupShareBean> buildItems(String[] title, int[] icon) {
        List<PopupShareBean> itemBeans = new ArrayList<>();
        for (int i = 0; i < title.length; i++) {
            PopupShareBean item = new PopupShareBean();
            item.setTitle(title[i]);
            item.setIcon(icon[i]);
            itemBeans.add(item);
        }
        return itemBeans;
    }
}
