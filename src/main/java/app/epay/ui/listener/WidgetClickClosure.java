/*
 * Runs the click body when the around advice proceeds: run casts state[0] to the activity and
 * state[1] to the clicked View, calls PersonDataActivity.onWidgetClickBody and always returns
 * null.
 */
package app.epay.ui.listener;

import android.view.View;

import com.vallanor.ui.activity.PersonDataActivity;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure of PersonDataActivity.onWidgetClick: state is {activity, view, joinPoint}.
 */
public class WidgetClickClosure extends AroundClosure {

    public WidgetClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PersonDataActivity.onWidgetClickBody((PersonDataActivity) state[0], (View) state[1]);
        return null;
    }
}
