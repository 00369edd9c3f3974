/*
 * Keeps a static reference to itself and the application context, both null until onCreate runs.
 * As its own lifecycle callbacks, it records live activities in creation order: added when
 * created, removed when destroyed. exitApp finishes every activity still on that list, newest
 * first.
 */
package com.ssm.mvp.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application of the MVP screens: keeps the application context and the stack of live
 * activities, which it follows through its own activity lifecycle callbacks.
 */
public class MvpApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MvpApplication _instance;

    /**
     * The application context, set in onCreate.
     */
    public static Context appContext;

    /**
     * Guarded by synchronizing on the list itself and ordered by creation.
     */
    private final List<Activity> _activities = new ArrayList<>();

    public static MvpApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        appContext = getApplicationContext();
        // Registering itself tracks each activity created afterwards without any call to
        // addActivity.
        registerActivityLifecycleCallbacks(this);
    }

    public void addActivity(Activity activity) {
        synchronized (_activities) {
            // The contains check keeps an activity listed once when it is also added by hand.
            if (!_activities.contains(activity))
                _activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (_activities) {
            _activities.remove(activity);
        }
    }

    /**
     * Finishes every live activity, newest first.
     */
    public void exitApp() {
        List<Activity> activities;
        synchronized (_activities) {
            // Copying and clearing under the lock lets finish run outside it; later removals from
            // onActivityDestroyed find nothing left.
            activities = new ArrayList<>(_activities);
            _activities.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Activities already finishing are skipped.
            if (!activity.isFinishing())
                activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }
}
