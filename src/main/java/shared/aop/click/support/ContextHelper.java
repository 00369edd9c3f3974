package shared.aop.click.support;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context checks before showing UI.
 */
public class ContextHelper {

    /**
     * The context if UI can still be shown from it: null for a null context or one whose
     * activity is finishing or destroyed.
     */
    public static Context getValidContext(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                Activity activity = (Activity) current;
                return activity.isFinishing() || activity.isDestroyed() ? null : context;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        return context;
    }
}
