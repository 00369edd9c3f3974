package app.kit.view.ui.base.popup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

/**
 * A full-width popup built from {@link #getLayoutId()} and bound with Butter Knife. While it shows,
 * the host window is dimmed; subclasses restore it in {@link #onDismiss()}.
 */
public abstract class BasePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    public static final float DIM_ALPHA = 0.5f;

    public Context context;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(getLayoutId(), null, false);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);
        ButterKnife.bind(this, contentView);
    }

    /**
     * @return the layout of the popup
     */
    public abstract int getLayoutId();

    public void initAnimationStyle(int animationStyle) {
        setAnimationStyle(animationStyle);
    }

    /**
     * Sets the alpha of the host activity's window (1 = not dimmed).
     */
    public void setBackgroundAlpha(float alpha) {
        Activity activity = findActivity(context);
        if (activity == null)
            return;
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Shows the popup at the given gravity of the host window and dims the host.
     */
    public void showAtGravity(int gravity) {
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing())
            return;
        setBackgroundAlpha(DIM_ALPHA);
        showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
