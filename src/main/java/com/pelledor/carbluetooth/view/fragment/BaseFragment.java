/*
 * Every subclass is unregistered from AppConfig.eventBus when its view is destroyed, after the
 * framework's own teardown.
 */
package com.pelledor.carbluetooth.view.fragment;

import android.support.v4.app.Fragment;

import com.pelledor.carbluetooth.AppConfig;

public class BaseFragment extends Fragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConfig.eventBus.unregister(this);
    }
}
