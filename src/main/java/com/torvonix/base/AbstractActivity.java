package com.torvonix.base;

/**
 * The app's screens' base.
 */
public abstract class AbstractActivity extends com.draradex.basecomponent.activity.AbstractActivity {
}
