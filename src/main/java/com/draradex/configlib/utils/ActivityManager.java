package com.draradex.configlib.utils;

/**
 * The configuration screens' name for the app's stack of open screens: one stack.
 */
public class ActivityManager extends com.draradex.commonutil.apputil.ActivityManager {
}
