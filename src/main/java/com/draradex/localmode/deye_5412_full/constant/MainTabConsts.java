/*
 * Supplies the fixed list of main-screen tab titles as string resources: overview, real-time and
 * parameters.
 */
package com.draradex.localmode.deye_5412_full.constant;

import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.bean.TabEntity;

import java.util.Arrays;
import java.util.List;

public final class MainTabConsts {

    private MainTabConsts() {
    }

    /**
     * @return the tabs of the main screen, in the order of its fragments
     */
    public static List<TabEntity> getTabs() {
        // Each call returns a new fixed-size list; adding or removing elements throws
        // UnsupportedOperationException, so copy the list before changing its length.
        return Arrays.asList(new TabEntity(R.string.local_deye_5412_tab_overview),
                new TabEntity(R.string.local_deye_5412_tab_realtime),
                new TabEntity(R.string.local_deye_5412_tab_params));
    }
}
