/*
 * Base activity that reads an optional EteamsParam extra right after super.onCreate, leaving it
 * null when absent, and calls cancelAll on the shared callback wrapper in onDestroy.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.zalmevel.teams.schedule.callback.CompositeCallbackWrapper;
import com.zalmevel.teams.schedule.eteams.domain.EteamsParam;

public class BaseActivity extends AppCompatActivity {

    protected CompositeCallbackWrapper wrappers = new CompositeCallbackWrapper();
    protected EteamsParam mEteamsParam;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks that subclasses add to wrappers are cancelled here, so none is left attached
        // to a destroyed activity.
        wrappers.cancelAll();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onHandleEteamsParam();
    }

    private void onHandleEteamsParam(){
        if(getIntent() != null) {
            mEteamsParam = getIntent().getParcelableExtra("EXTRA_ETEAMS_PARAM");
        }
    }

    public CompositeCallbackWrapper getWrappers() {
        return wrappers;
    }

}
