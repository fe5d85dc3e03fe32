/*
 * Process-wide holder of the destination route. Path and group are set together and stay null
 * until the app sets them, so readers must handle null. A later call overwrites both.
 */
package com.draradex.configlib.help;

/**
 * The route a successful configuration ends on (ARouter path and group), set by the app.
 */
public class RouterHelper {
    private static final RouterHelper INSTANCE = new RouterHelper();

    private String routerPath;
    private String routerGroup;

    public static RouterHelper getInstance() {
        return INSTANCE;
    }

    public void setRouterPathAndGroup(String routerPath, String routerGroup) {
        this.routerPath = routerPath;
        this.routerGroup = routerGroup;
    }

    public String getRouterPath() {
        return routerPath;
    }

    public String getRouterGroup() {
        return routerGroup;
    }
}
