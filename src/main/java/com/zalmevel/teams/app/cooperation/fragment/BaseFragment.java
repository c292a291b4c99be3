/*
 * Base fragment that gives subclasses a shared CompositeCallbackWrapper and calls its cancelAll
 * whenever the fragment's view is destroyed.
 */
package com.zalmevel.teams.app.cooperation.fragment;

import android.support.v4.app.Fragment;

import com.zalmevel.teams.schedule.callback.CompositeCallbackWrapper;

public class BaseFragment extends Fragment {
    protected CompositeCallbackWrapper wrappers = new CompositeCallbackWrapper();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        wrappers.cancelAll();
    }
}
