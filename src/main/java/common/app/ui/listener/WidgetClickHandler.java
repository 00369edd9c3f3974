package common.app.ui.listener;

import com.vallanor.ui.activity.ReleaseActivity;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure of ReleaseActivity.onWidgetClick (the scope row): state is {activity, view, joinPoint}.
 */
public class WidgetClickHandler extends AroundClosure {

    public WidgetClickHandler(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        ReleaseActivity.openDynamicScope((ReleaseActivity) state[0]);
        return null;
    }
}
