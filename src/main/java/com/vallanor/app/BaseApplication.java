/*
 * Tracks activity lifecycle for the app. Created and destroyed activities are registered and
 * unregistered through the inherited addActivity and removeActivity. Each pause schedules a check
 * 500 ms later, which logs one message if the app is still paused and another otherwise, unless a
 * resume cancels the check first. onCreate pushes the debug flag into DebugConfig and stores it
 * under "app_is_debug".
 */
package com.vallanor.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.ssm.app.HttpApplication;
import com.ssm.mvp.app.MvpApplication;

import lib.core.DebugConfig;
import lib.core.LogUtil;
import lib.core.storage.PrefsUtil;

public class BaseApplication extends HttpApplication {

    /**
     * Created by the field initializer, so it posts to the looper of the thread that constructs
     * the application.
     */
    public Handler handler = new Handler();
    public Runnable backgroundCheck;
    public boolean isPaused;
    public boolean wasForeground;

    public boolean debug = true;

    @Override
    public void onActivityResumed(Activity activity) {
        isPaused = false;
        wasForeground = true;
        // Cancelling here means a pause followed by a resume within 500 ms logs nothing, as when
        // one activity pauses at 0 ms and the next resumes at 100 ms.
        if (backgroundCheck != null)
            handler.removeCallbacks(backgroundCheck);
        LogUtil.log("onActivityResumed==============>");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        isPaused = true;
        // Drops any earlier scheduled check before posting a new one, so at most one stays
        // pending.
        if (backgroundCheck != null)
            handler.removeCallbacks(backgroundCheck);
        // Decide after a short delay whether the app went to the background
        handler.postDelayed(backgroundCheck = () -> {
            if (wasForeground && isPaused) {
                // Clearing the flag makes the first branch fire once; a later check with no resume
                // in between sees false and takes the else branch.
                wasForeground = false;
                LogUtil.log("app后台运行");
            } else {
                LogUtil.log("app前台运行");
            }
        }, 500);
        LogUtil.log("onActivityPaused==============>");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.log("onActivityStarted==============>");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.log("onActivityStopped==============>");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LogUtil.log("onActivitySaveInstanceState==============>");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        addActivity(activity);
        LogUtil.log("onActivityCreated==============>");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.log("onActivityDestroyed==============>");
        removeActivity(activity);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate() {
        // Runs the parent setup first, then sets the flag in DebugConfig before writing it to
        // prefs.
        super.onCreate();
        DebugConfig.setDebug(debug);
        PrefsUtil.getInstance(MvpApplication.getInstance()).put("app_is_debug", debug);
    }
}
