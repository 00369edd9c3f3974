/*
 * Runs process-wide setup. It registers this object as the shared instance, starts the POS driver
 * and Firebase, gives ApplicationUtil the context and loads the settings, ending the process if
 * that fails. It then installs a crash handler that tries to save the settings before passing the
 * crash to the previous default handler.
 */
package com.vallanor.Gui.MainAppGui;

import com.vallanor.app.BaseApplication;

import com.vallanor.Backend.Config.Config;
import com.vallanor.Backend.Hardware.AbstractPosDriver;
import com.vallanor.Util.Common.ApplicationUtil;
import com.google.firebase.FirebaseApp;

public class MainApplication extends BaseApplication {
    private static MainApplication _instance;

    public static synchronized MainApplication getInstance() {
        if(_instance == null) {
            _instance = new MainApplication();
        }
        return _instance;
    }

    public void onCreate() {
        // Set under the same class lock that getInstance uses, so later calls return the instance
        // the framework created.
        synchronized (MainApplication.class) {
            _instance = this;
        }
        super.onCreate();
        AbstractPosDriver.getInstance().init();
        FirebaseApp.initializeApp(this);
        // Captured before being replaced so the new handler can pass crashes on to it.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            ApplicationUtil.setContext(getApplicationContext());
            Config.getInstance().readSettings();
        }
        catch(Exception e) {
        	// Any failure while setting the context or reading settings ends the process right
        	// away.
        	System.exit(0);
        }
        
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    // A failure while saving is ignored so that the original crash still reaches
                    // the previous handler in finally.
                    Config.getInstance().writeSettings();
                } catch (Exception e) {}
                finally {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }
}
