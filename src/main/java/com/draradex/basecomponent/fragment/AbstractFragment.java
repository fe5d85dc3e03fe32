/*
 * onUpdate does nothing by default, so a fragment that must reload has to override it.
 */
package com.draradex.basecomponent.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base fragment; the screen hosting it calls {@link #onUpdate()} to have its data read again.
 */
public abstract class AbstractFragment extends Fragment {

    public void onUpdate() {
    }
}
