package com.draradex.localmode.deye_5412_full.view.realtime;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.databinding.LocalDy5412FragmentPageBinding;
import com.draradex.localmode.deye_5412_full.view.base.AbsBaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tab of the realtime values; shows when it was last refreshed.
 */
public class RealtimeFragment extends AbsBaseFragment<LocalDy5412FragmentPageBinding> {

    @Override
    protected LocalDy5412FragmentPageBinding bindingView(LayoutInflater inflater, ViewGroup container) {
        return LocalDy5412FragmentPageBinding.inflate(inflater, container, false);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        getBindingView().tvUpdateTime.setText(getString(R.string.local_deye_5412_update_time,
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date())));
    }
}
