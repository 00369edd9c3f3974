/*
 * AspectJ closure whose run performs the actual RegisterActivity click handling when the around
 * advice proceeds.
 */
package lib.app.ui.listener;

import android.view.View;

import com.vallanor.ui.activity.RegisterActivity;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure of RegisterActivity.onWidgetClick: state is {activity, view, joinPoint}.
 */
public class WidgetClickInvoker extends AroundClosure {

    public WidgetClickInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        // Only the activity and the view are used; the join point in state[2] is not, and null is
        // the advice result.
        RegisterActivity.handleWidgetClick((RegisterActivity) state[0], (View) state[1]);
        return null;
    }
}
