/*
 * Body that AroundClosure runs when the advised camera-window call proceeds.
 */
package common.app.ui.listener;

import com.vallanor.ui.activity.ReleaseActivity;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure of ReleaseActivity.showSelectCameraWindow: state is {activity, joinPoint}.
 */
public class ReleaseCameraHandler extends AroundClosure {

    public ReleaseCameraHandler(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        // Only state[0] is read; the join point in state[1] is not proceeded, and null is
        // returned.
        ReleaseActivity.showHeadImgWindow((ReleaseActivity) state[0]);
        return null;
    }
}
