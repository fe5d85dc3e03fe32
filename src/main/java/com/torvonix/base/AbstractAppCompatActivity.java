package com.torvonix.base;

/**
 * Base of the app's AppCompat screens, accepted by CommonSubscriber and ApiTransformer.
 */
public abstract class AbstractAppCompatActivity extends com.draradex.basecomponent.activity.AbstractActivity {
}
