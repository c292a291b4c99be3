/*
 * Splash screen that, right after creation, asks for storage, vibrate and phone-state permissions
 * in sequence and then routes the user. A first launch goes to the guide, a configured gesture
 * lock goes to the pattern check whose result comes back in onActivityResult, and any other case
 * goes straight to the calendar. A refusal at either permission step shows a dialog whose buttons
 * end this activity. The start is posted to a Handler that onDestroy clears.
 */
package com.zalmevel.teams.enter.cooperation;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalmevel.teams.app.cooperation.activity.BaseActivity;
import com.zalmevel.teams.app.cooperation.activity.ConfirmPatternActivity;
import com.zalmevel.teams.app.cooperation.activity.NCalendarActivity;
import com.zalmevel.teams.app.cooperation.custom.ColorFilterImageView;
import com.zalmevel.teams.app.cooperation.custom.PermissionDenyDialog;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.StatusBarUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;

import rx.functions.Action1;

public class MainActivity extends BaseActivity {
	/**
	 * Request code that lets onActivityResult pick out the pattern check's result.
	 */
	private static final int REQUEST_CODE_CONFIRM_PATTERN_PWD = 0x101;
	private Handler handler;
	private Runnable runnable;
	private Animator animator;
	ImageView mBackIcon;
	LinearLayout mLoginBackLinearlayout;
	ColorFilterImageView mIcon;
	TextView mLoginTextTitle;
	TextView mLoginText;
	TextView mLoginWxText;
	ImageView mWxIcon;
	RelativeLayout mRlLogoBg;

	private PermissionDenyDialog mPermissionDialog;

	// 开始倒计时的时间
	private int recLen = 0;


	private boolean retryLogin;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sch_activity_main);
		mBackIcon = (ImageView) findViewById(R.id.sch_back_icon);
		mLoginBackLinearlayout = (LinearLayout) findViewById(R.id.sch_login_back_linearlayout);
		mIcon = (ColorFilterImageView) findViewById(R.id.sch_icon);
		mLoginTextTitle = (TextView) findViewById(R.id.sch_login_text_title);
		mLoginText = (TextView) findViewById(R.id.sch_login_text);
		mLoginWxText = (TextView) findViewById(R.id.sch_login_wx_text);
		mWxIcon = (ImageView) findViewById(R.id.sch_wx_icon);
		mRlLogoBg = (RelativeLayout) findViewById(R.id.sch_rl_logo_bg);
		// The back icon, login texts and the Wx views are hidden so only the logo shows.
		mBackIcon.setVisibility(View.GONE);
		mLoginWxText.setVisibility(View.GONE);
		mWxIcon.setVisibility(View.GONE);
		mLoginTextTitle.setVisibility(View.GONE);
		mLoginText.setVisibility(View.GONE);
		mIcon.setImageResource(R.mipmap.sch_icon_logo);
		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				startApp(false);
			}
		};
		// recLen is 0, so startApp runs on the main thread once onCreate has returned and the
		// queue reaches it, not inside onCreate.
		handler.postDelayed(runnable, recLen);

		StatusBarUtil.immersive(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops the pending start so no permission request or navigation runs on a destroyed
			// activity.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A matching pattern opens the calendar; cancel or too many wrong patterns leaves the app.
		if (requestCode == REQUEST_CODE_CONFIRM_PATTERN_PWD) {
			if (resultCode == RESULT_OK) {
				NCalendarActivity.launch(this);
			}
			finish();
		}
	}

	/**
	 * A running animator blocks a second start; when an animator is set it is started instead of
	 * moving on, otherwise the permission flow begins. cancel true also removes the queued
	 * runnable so it cannot fire again; the runnable itself passes false.
	 */
	private void startApp(boolean cancel) {
		if (animator != null && animator.isRunning())
			return;

		if (animator != null) {
			animator.start();
		} else {
			startNCalendarActivity();
		}

		if (cancel && handler != null && runnable != null)
			handler.removeCallbacks(runnable);

	}

	private void startNCalendarActivity() {

		// RxPermissions emits one Boolean that is true only when every requested permission is
		// granted; the phone-state request is made only after this first set passes.
		RxPermissions rxPermissions=new RxPermissions(MainActivity.this);
		rxPermissions.request( Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.VIBRATE)
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean granted) {
						if(granted==true){
							RxPermissions rxPermissions1 = new RxPermissions(MainActivity.this);
							rxPermissions1.request(Manifest.permission.READ_PHONE_STATE)
									.subscribe(new Action1<Boolean>() {
										@Override
										public void call(Boolean grantedphone) {
											if( grantedphone==true){
												mRlLogoBg.setVisibility(View.GONE);

												// GuideActivity stores true under this key when its
												// skip handler runs on a first-run launch, so false
												// here means the guide has not been finished.
												boolean isFirstLogin = SharedPreferencesUtil.getBoolean(MainActivity.this, "SP_IS_FIRST_LOGIN");
												if (!isFirstLogin) {
													// The guide is launched with showEnter false so its
													// exit opens the calendar; this activity finishes
													// below.
													GuideActivity.launch(MainActivity.this, false);

												} else if (SharedPreferencesUtil.getBoolean(MainActivity.this, "EXTRA_NEED_GESTURE_PASSWORD")
														&& !TextUtils.isEmpty(SharedPreferencesUtil.getPatternPwdSetting(MainActivity.this))) {
													// The lock asks for the pattern first; onActivityResult goes on.
													ConfirmPatternActivity.launch(MainActivity.this, REQUEST_CODE_CONFIRM_PATTERN_PWD);
													// Returning skips finish() so this activity stays
													// alive to receive the result.
													return;
												} else {
													NCalendarActivity.launch(MainActivity.this);
												}
												finish();
											}else {
												// The same dialog is built for both refusals, and
												// only the message differs; either button finishes,
												// the settings one after opening the system settings
												// screen.
												mPermissionDialog = new PermissionDenyDialog(MainActivity.this, R.style.sch_edit_dialog);
												mPermissionDialog.setInfoText(getResources().getString(R.string.sch_permission_refuse_equipment_permission));
												mPermissionDialog.setDenyCustomListener(new PermissionDenyDialog.DenyCustomListener() {
													@Override
													public void closeClick() {
														finish();
													}

													@Override
													public void gotoSetClick() {
														Intent it = new Intent(Settings.ACTION_SETTINGS);
														startActivity(it);
														finish();
													}
												});
												mPermissionDialog.show();
												// Dims the window behind the dialog to half opacity.
												Utilty.setBackgroundAlpha(MainActivity.this, 0.5f);
											}
										}
									});
						}else{
							mPermissionDialog = new PermissionDenyDialog(MainActivity.this, R.style.sch_edit_dialog);
							mPermissionDialog.setInfoText(getResources().getString(R.string.sch_permission_refuse_store_permission));
							mPermissionDialog.setDenyCustomListener(new PermissionDenyDialog.DenyCustomListener() {
								@Override
								public void closeClick() {
									finish();
								}

								@Override
								public void gotoSetClick() {
									Intent it = new Intent(Settings.ACTION_SETTINGS);
									startActivity(it);
									finish();
								}
							});
							mPermissionDialog.show();
							Utilty.setBackgroundAlpha(MainActivity.this, 0.5f);
						}
					}
				});
	}

}
