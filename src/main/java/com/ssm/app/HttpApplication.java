/*
 * Base application that runs the parent setup and then registers a crash handler whose listener
 * writes each crash report to the error log.
 */
package com.ssm.app;

import android.util.Log;

import com.ssm.mvp.app.MvpApplication;

import common.util.crash.CrashHandler;

public abstract  class HttpApplication extends MvpApplication {
    //CrashHandler.OnCrashListener 为crash处理接口
    public void initCrash(CrashHandler.OnCrashListener onCrashManager) {
        //crash初始化
        CrashHandler.getInstance(this,onCrashManager).init(appContext);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The method reference adapts onCrash to the listener interface.
        initCrash(this::onCrash);

    }

    private void onCrash(String crashReport, String error) {
        Log.e("Crash", crashReport);
    }
}
