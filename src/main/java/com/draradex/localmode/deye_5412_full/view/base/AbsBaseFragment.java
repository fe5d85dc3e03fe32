/*
 * Base fragment that lets the subclass inflate its binding in onCreateView and returns the
 * binding's root as the fragment's view. getBindingView returns that binding afterwards and null
 * before onCreateView.
 */
package com.draradex.localmode.deye_5412_full.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draradex.basecomponent.fragment.AbstractFragment;

/**
 * Fragment of the module, showing its view binding.
 */
public abstract class AbsBaseFragment<VB extends ViewBinding> extends AbstractFragment {

    private VB mBindingView;

    protected abstract VB bindingView(LayoutInflater inflater, ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replaced each time the view is made again.
        mBindingView = bindingView(inflater, container);
        return mBindingView.getRoot();
    }

    public VB getBindingView() {
        return mBindingView;
    }
}
