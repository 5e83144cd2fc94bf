package com.TalsaVel.LDC.base;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the running activities: BaseActivity adds each one in onCreate and takes it out again in
 * onDestroy.
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Takes the activity out of the stack. BaseActivity calls this from onDestroy, when the
     * activity is already going away, so it is not finished a second time here.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * The most recently added running activity of that class, or null.
     */
    public Activity findActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }
}
