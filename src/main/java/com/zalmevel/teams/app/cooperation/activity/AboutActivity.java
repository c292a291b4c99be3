/*
 * Shows the app's label and installed version under a titled toolbar. onCreate sets the layout
 * before it looks up views or sets the title, and the version is read from the package manager at
 * runtime. The home arrow acts like Back, and finish plays the slide transition pair.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.R;

/***
 * 关于：应用名称和版本
 */
public class AboutActivity extends SwipeBaseActivity {
    TextView tv_app_name;
    TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_about);
        tv_app_name = (TextView) findViewById(R.id.sch_tv_about_app_name);
        tv_version = (TextView) findViewById(R.id.sch_tv_about_version);
        setCustomTitle(R.string.sch_title_about);
        // loadLabel falls back to the package name when the application sets no label.
        tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        tv_version.setText(getString(R.string.sch_str_version, getVersionName()));
    }

    /**
     * The version of the installed app (this screen's code may sit in a library that cannot see
     * the app's BuildConfig).
     */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info, the version shows empty in the formatted line instead of
            // failing.
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }
}
