package common.aop.core.helper;

import android.os.SystemClock;
import android.view.View;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Around advice of the {@link MethodAspectAnnotation} click handlers: a click on the same view
 * within {@link #MIN_CLICK_INTERVAL} ms of the last one that ran is dropped.
 */
public class AspectManager {

    public static final long MIN_CLICK_INTERVAL = 800;

    private static final AspectManager _instance = new AspectManager();

    private int _lastViewId = View.NO_ID;
    private long _lastClickTime;

    public static AspectManager aspectOf() {
        return _instance;
    }

    public static AspectManager getInstance() {
        return _instance;
    }

    /**
     * Runs the click body unless it repeats the last click too soon.
     */
    public Object aroundClick(ProceedingJoinPoint joinPoint) throws Throwable {
        View view = findView(joinPoint.getArgs());
        int viewId = view != null ? view.getId() : View.NO_ID;
        long now = SystemClock.uptimeMillis();
        synchronized (this) {
            if (viewId == _lastViewId && now - _lastClickTime < MIN_CLICK_INTERVAL)
                return null;
            _lastViewId = viewId;
            _lastClickTime = now;
        }
        return joinPoint.proceed();
    }

    public Object aroundMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        return aroundClick(joinPoint);
    }

    private static View findView(Object[] args) {
        if (args == null)
            return null;
        for (Object arg : args) {
            if (arg instanceof View)
                return (View) arg;
        }
        return null;
    }
}
