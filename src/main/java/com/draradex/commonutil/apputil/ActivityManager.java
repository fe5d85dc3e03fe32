/*
 * One eagerly created instance holds the stack for the whole process. Screens join with
 * pushActivity and leave with popActivity, and popAllActivitys empties the stack while finishing
 * each screen.
 */
package com.draradex.commonutil.apputil;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open screens, so that a flow can close all of them at once.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static ActivityManager getStackManager() {
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        // Removing first keeps each screen in the stack only once and moves a re-pushed screen to
        // the top.
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void popAllActivitys() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
