/*
 * Keeps every configuration screen on ActivityManager's stack for as long as it lives: pushed on
 * create, removed on destroy.
 */
package com.draradex.configlib.base;

import android.os.Bundle;

import com.draradex.basecomponent.activity.AbstractActivity;
import com.draradex.configlib.utils.ActivityManager;

/**
 * Base of the configuration screens: each stays on the stack that a finished configuration
 * closes at once.
 */
public abstract class AbstractBaseActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushed after super.onCreate, so the stack only holds screens that got that far.
        ActivityManager.getStackManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so a destroyed screen never stays on the stack.
        ActivityManager.getStackManager().popActivity(this);
        super.onDestroy();
    }
}
