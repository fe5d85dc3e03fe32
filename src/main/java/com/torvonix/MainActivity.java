/*
 * The React Native activity that ARouter opens for the default route path and group.
 */
package com.torvonix;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.react.ReactActivity;
import com.torvonix.constant.Constant;

/**
 * The launcher: the React Native screen, also the route the configuration flows end on.
 */
@Route(path = Constant.CONFIG_ROUTER_PATH_DEFAULT, group = Constant.CONFIG_ROUTER_GROUP_DEFAULT)
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        // Must equal the name the JS bundle registers with AppRegistry.
        return "main";
    }
}
