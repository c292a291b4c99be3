/*
 * Gives each screen a shared frame: setContentView sets a base layout that holds a toolbar, a
 * custom title, a recording mark and a view behind the toolbar, then inflates the screen's own
 * layout into its content area. The other view methods act on those views, so they only work after
 * setContentView has run. Helpers for toasts, the soft keyboard and opening a local file in
 * another app sit alongside; the file helper needs a provider declared with the authority it
 * builds.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalmevel.teams.app.cooperation.R;

import java.io.File;
import java.util.Locale;

/**
 * Toolbar screens: the layout given to setContentView is put under a toolbar with a custom title,
 * a recording mark beside the title and a view that can sit behind a transparent toolbar. The
 * frame is built only in setContentView, so a screen without a layout gets none.
 */
public class BaseUIActivity extends BaseActivity {

    protected Context mContext;
    protected RxPermissions mRxPermissions;
    /** The whole screen; bottom sheets are laid over it. */
    protected RelativeLayout rl_root_base;

    private Toolbar mToolbar;
    private View mBlurView;
    private TextView mTitleView;
    private View mRecordView;
    private String mTitleBeforeRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mRxPermissions = new RxPermissions(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.sch_activity_base_ui);
        rl_root_base = (RelativeLayout) findViewById(R.id.sch_rl_root_base);
        mBlurView = findViewById(R.id.sch_blur_tool_bar);
        mToolbar = (Toolbar) findViewById(R.id.sch_action_bar);
        mTitleView = (TextView) findViewById(R.id.sch_tv_custom_title);
        mRecordView = findViewById(R.id.sch_view_record);
        FrameLayout content = (FrameLayout) findViewById(R.id.sch_root);
        // Inflated with attachToRoot true, so the screen's views land inside the content frame and
        // findViewById on the activity finds them.
        getLayoutInflater().inflate(layoutResID, content, true);

        // After setSupportActionBar, getSupportActionBar returns this toolbar's bar, so the next
        // line uses it without a null check.
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Each screen handles android.R.id.home itself.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The framework title is off because the title shows in the custom TextView that
        // setCustomTitle writes to.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    public void setCustomTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setCustomTitle(String title) {
        mTitleView.setText(title);
    }

    public String getCustomTitle() {
        return mTitleView.getText().toString();
    }

    public void setTitleListener(View.OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public View getBlurView() {
        return mBlurView;
    }

    /** The toolbar goes and the content takes the full height. */
    public void hideActionBar() {
        mToolbar.setVisibility(View.GONE);
        setContentTopMargin(0);
    }

    public void showActionBar() {
        mToolbar.setVisibility(View.VISIBLE);
        // The margin is the toolbar's layout height, so this restores the full gap only while that
        // height is a fixed size in the layout.
        setContentTopMargin(mToolbar.getLayoutParams().height);
    }

    private void setContentTopMargin(int margin) {
        View content = findViewById(R.id.sch_root);
        // The cast needs the content frame's parent to hand out margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        lp.topMargin = margin;
        content.setLayoutParams(lp);
    }

    /** The title reads "recording" (tapping it stops the recording) until hideRecordView. */
    public void showRecordView() {
        // Call once per recording: a second call before hideRecordView would save the recording
        // text as the title to restore.
        mTitleBeforeRecord = getCustomTitle();
        mTitleView.setText(R.string.sch_recording);
        mRecordView.setVisibility(View.VISIBLE);
    }

    public void hideRecordView() {
        mRecordView.setVisibility(View.GONE);
        // Without a saved title, as when no recording was shown, only the mark is hidden and the
        // title stays.
        if (mTitleBeforeRecord != null) {
            mTitleView.setText(mTitleBeforeRecord);
            mTitleBeforeRecord = null;
        }
    }

    public void startAnimation() {
        // Fades from full opacity to 10% over 500 ms and back again, without end, so one blink
        // cycle takes 1000 ms until stopAnimation.
        Animation blink = new AlphaAnimation(1f, 0.1f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        mRecordView.startAnimation(blink);
    }

    public void stopAnimation() {
        mRecordView.clearAnimation();
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public String getResourcesString(int resId) {
        return getResources().getString(resId);
    }

    public void showKeyboard(EditText editText) {
        // Focus comes first because the input method only opens for the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached for this to close the
        // keyboard.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Opens a local file in another app. The type comes from the extension of fileName, since the
     * stored copy may have none.
     */
    public void openFilebyotherWay(String fileName, String filePath) {
        // A blank path or a missing file ends here with a toast, and nothing is launched.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            showMessage(R.string.sch_file_not_found);
            return;
        }
        File file = new File(filePath);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(fileName));
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".file.provider" and has to match the
            // provider's declaration.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".file.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.sch_file_open_by_other_application)));
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.sch_file_no_app_to_open);
        }
    }

    /** Hands out the files openFilebyotherWay shares with other apps. */
    public static class OpenFileProvider extends FileProvider {
    }
}
