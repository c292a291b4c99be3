/*
 * Shows one web page inside the app: launch packs the address and an optional title into the
 * Intent, and onCreate reads them back, sets up the WebView and loads the address. An empty or
 * missing title leaves usePageTitle set, so the page's own title, reported by the chrome client,
 * becomes the screen title; otherwise the given title stays. Back first steps through the page
 * history, while the home button closes the screen at once. Every close plays the same slide
 * animations as the opening.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalmevel.teams.app.cooperation.R;

/***
 * 网页：打开给定地址，标题为空时用网页自己的标题
 */
public class WebViewActivity extends SwipeBaseActivity {
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    WebView mWebView;
    ProgressBar mProgressBar;
    private boolean usePageTitle;

    /**
     * Must be called from a running Activity, because the transition override applies to the
     * activity that starts this one.
     */
    public static void launch(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_web_view);
        mWebView = (WebView) findViewById(R.id.sch_web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.sch_pb_web);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Null and "" both count as empty, so either one switches the screen to the page's own
        // title.
        usePageTitle = TextUtils.isEmpty(title);
        if (!usePageTitle) {
            setCustomTitle(title);
        }
        initWebView();
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // The help page is a form that needs scripts and storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay in this screen.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new load reports
                // less.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Applies only when no title was passed in; a null page title leaves the current
                // title in place.
                if (usePageTitle && title != null) {
                    setCustomTitle(title);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Ends the screen without walking the page history, unlike the back key.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView as the screen goes away; the view must not be used after this call.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so a close from back or from home uses the same animation pair
        // as launch.
        overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }
}
