/*
 * Runs the camera-window body when the around advice proceeds: run casts state[0] to the activity,
 * calls PersonDataActivity.showSelectCameraWindowBody and always returns null.
 */
package app.epay.ui.listener;

import com.vallanor.ui.activity.PersonDataActivity;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure of PersonDataActivity.showSelectCameraWindow: state is {activity, joinPoint}.
 */
public class CameraWindowClosure extends AroundClosure {

    public CameraWindowClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PersonDataActivity.showSelectCameraWindowBody((PersonDataActivity) state[0]);
        return null;
    }
}
