/*
 * Base of the module's fragments. onCreateView builds the subclass's binding, runs the four setup
 * hooks in order, and returns the binding's root as the fragment's view. The hooks run before that
 * view is returned, so they can use getBindingView although the view is not attached yet.
 */
package com.draradex.localmode.deye_5408_full.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draradex.basecomponent.fragment.AbstractFragment;

/**
 * Fragment of the module: makes its view binding, then reads the arguments, sets up the views,
 * their listeners and the presenter, in that order.
 */
public abstract class AbsBaseFragment<VB extends ViewBinding> extends AbstractFragment {

    private VB mBindingView;

    protected abstract VB bindingView(LayoutInflater inflater, ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subclasses here inflate with attachToRoot false, because the fragment manager
        // attaches the returned root itself.
        mBindingView = bindingView(inflater, container);
        getArgumentData();
        initWidget();
        initListener();
        // The presenter comes last, so its callbacks find the widgets and listeners already in
        // place.
        initPresenter();
        return mBindingView.getRoot();
    }

    protected void getArgumentData() {
    }

    protected void initWidget() {
    }

    protected void initListener() {
    }

    protected void initPresenter() {
    }

    public VB getBindingView() {
        return mBindingView;
    }
}
