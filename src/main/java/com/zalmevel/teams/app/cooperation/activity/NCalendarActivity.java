/*
 * Hosts the two-page screen of this app: page 0 is the schedule calendar (CalendarNewFragment) and
 * page 1 is the memo list (MemoGroupFragment). A top switch, the view pager and the floating
 * create button drive which page shows and which create dialog opens. onCreate first signs in
 * (stored account, auto-login or nothing), then initialize() builds the pages and loads local
 * schedules and notes, then the switch, drawer menu, requested start page and receivers are wired.
 * After that, most changes reach the pages through scheduleReceiver, which routes app broadcasts
 * (create, update, delete, convert, settings, account switch, connectivity) to the matching
 * fragment method. WeChat sign-in results come back through the receiver field and the login
 * callback, which then signs in to the schedule service and syncs.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmevel.teams.app.cooperation.Listener.CalendarCallback;
import com.zalmevel.teams.app.cooperation.Module.UserInfoVo;
import com.zalmevel.teams.app.cooperation.Module.VersionInfo;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.ScheduleKit;
import com.zalmevel.teams.app.cooperation.adapter.ScheduleFragmentPagerAdapter;
import com.zalmevel.teams.app.cooperation.calendar.Utils.Utils;
import com.zalmevel.teams.app.cooperation.custom.FabLayout;
import com.zalmevel.teams.app.cooperation.custom.MyViewPager;
import com.zalmevel.teams.app.cooperation.custom.NewVersionDialog;
import com.zalmevel.teams.app.cooperation.custom.SwitchTopButton;
import com.zalmevel.teams.app.cooperation.custom.drawer.MenuListFragment;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateUtility;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.fragment.CalendarNewFragment;
import com.zalmevel.teams.app.cooperation.fragment.CreateDialogFragment;
import com.zalmevel.teams.app.cooperation.fragment.MemoGroupFragment;
import com.zalmevel.teams.app.cooperation.manager.BaseLoginManagerCallBack;
import com.zalmevel.teams.app.cooperation.manager.BaseSettingManagerCallback;
import com.zalmevel.teams.app.cooperation.manager.ISettingManagerCallBack;
import com.zalmevel.teams.app.cooperation.manager.LoginManager;
import com.zalmevel.teams.app.cooperation.manager.SettingManager;
import com.zalmevel.teams.app.cooperation.popupwindow.VoiceCreatePopupWindow;
import com.zalmevel.teams.app.cooperation.utils.LocalCalendarUtil;
import com.zalmevel.teams.app.cooperation.utils.NoDoubleClickUtils;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.StatusBarUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.app.cooperation.utils.time.DateTime;
import com.zalmevel.teams.app.cooperation.widget.calendarview.MyCalendar;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.callback.LoginAndSyncDataCallback;
import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;
import com.zalmevel.teams.schedule.domain.RemindObj;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.domain.ScheduleRepeatParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.functions.Action1;

/**
 * Implements CalendarCallback so the calendar page can report the shown date through onDateChange,
 * and MenuListFragment.OnClickCallBack so the drawer menu can ask for login and logout.
 */
public class NCalendarActivity extends SwipeBaseWithoutToolbarActivity implements CalendarCallback, MenuListFragment.OnClickCallBack {

    MyViewPager mViewPager;
    FloatingActionButton fab;
    FabLayout fabLayout;
    Toolbar toolbar;
    FrameLayout fl_current;
    TextView tv_current_day;
    SwitchTopButton switchButton;
    AppCompatImageView iv_setting;
    ImageView ib_calendar;
    DrawerLayout mDrawerLayout;

    /**
     * Key for the start-page extra; setRequestPage reads it with LAUNCH_SCHEDULE as the default,
     * so an intent without it opens the calendar page.
     */
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final int LAUNCH_SCHEDULE = 1;
    public static final int LAUNCH_NOTE = 2;

    private ScheduleFragmentPagerAdapter fragmentAdapter;
    private ArrayList<NoteGroup> mNoteGroups;
    private ArrayList<Schedule> mSchedules;
    private ArrayList<Note> mNotes;
    private ArrayList<Fragment> mFragments;
    private DateTime currentDateTime;
    private SettingManager mSettingManager;
    private LoginManager mLoginManager;
    /**
     * Read from the APP_IS_NEED_LOGIN preference only when no account is stored; the login
     * callback sets that preference to true on success and false on failure, and logout sets it to
     * false.
     */
    private boolean isNeedAutoLogin;
    private RxPermissions mRxPermissions;
    /**
     * Taken from EXTRA_CHECKVERSION in initialize and cleared after the first permission result in
     * initSchedule, so the version check is posted at most once per activity instance.
     */
    private boolean checkVersion;

    /**
     * Taken from EXTRA_SHOWMENU; when true, initialize opens the drawer right after the pages are
     * built.
     */
    private boolean showMenu;
    private MenuListFragment mMenuFragment;
    /**
     * Built while the field initializes, with this activity as the context; wechatLogin and
     * wxLogin both go through it.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    /**
     * Set only by the APP_RECREATE_RECEIVER broadcast and read in onResume, which then starts a
     * fresh instance and finishes this one.
     */
    private boolean recreate = false;
    private CalendarNewFragment mCalendarNewFragment;
    private MemoGroupFragment mMemoGroupFragment;
    private Context mContext;

    /**
     * Last known connectivity, kept so the CONNECTIVITY_ACTION branch only redraws the fab icon
     * when the state really flips.
     */
    private boolean networkAvailable;

    /**
     * The two booleans travel as EXTRA_CHECKVERSION and EXTRA_SHOWMENU, which initialize reads
     * with false as the default; the same slide animation pair is used in finish().
     */
    public static void launch(Activity activity, boolean checkVersion, boolean showMenu) {
        Intent intent = new Intent(activity, NCalendarActivity.class);
        intent.putExtra("EXTRA_CHECKVERSION", checkVersion);
        intent.putExtra("EXTRA_SHOWMENU", showMenu);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    /**
     * Defaults showMenu to false.
     */
    public static void launch(Activity activity, boolean checkVersion) {
        launch(activity, checkVersion, false);
    }

    /**
     * Defaults to checking for a new version without opening the menu.
     */
    public static void launch(Activity activity) {
        launch(activity, true);
    }

    /**
     * Builds an intent that opens page 0; setRequestPage leaves the pager alone for this value.
     */
    public static Intent launchScheduleIntent(Context context) {
        Intent intent = new Intent(context, NCalendarActivity.class);
        intent.putExtra(EXTRA_TYPE, LAUNCH_SCHEDULE);
        return intent;
    }

    /**
     * Builds an intent that makes setRequestPage move to page 1 and flip the switch on start.
     */
    public static Intent launchNoteIntent(Context context) {
        Intent intent = new Intent(context, NCalendarActivity.class);
        intent.putExtra(EXTRA_TYPE, LAUNCH_NOTE);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the login callback is registered before any login call so its
        // answers are caught, and initialize() must run before bindEvents and setRequestPage
        // because both use mCalendarNewFragment and the pager adapter it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_ncalendar);

        toolbar = (Toolbar) findViewById(R.id.sch_my_toolbar);
        switchButton = (SwitchTopButton) findViewById(R.id.sch_switchButton_1);
        fl_current = (FrameLayout) findViewById(R.id.sch_fl_current);
        iv_setting = (AppCompatImageView) findViewById(R.id.sch_iv_setting);
        tv_current_day = (TextView) findViewById(R.id.sch_tv_current_day);
        ib_calendar = (ImageView) findViewById(R.id.sch_ib_calendar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.sch_drawer_layout);

        fabLayout = (FabLayout) findViewById(R.id.sch_fab_layout);
        fab = (FloatingActionButton) findViewById(R.id.sch_fab);
        mViewPager = (MyViewPager) findViewById(R.id.sch_view_pager);
        // A tap opens voice creation when online; showVoiceRecogView falls back to the text dialog
        // when offline.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceRecogView();
            }
        });
        // A long press always opens the text create dialog; textModeCreate returns true so the
        // press is consumed and no click follows.
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return textModeCreate();
            }
        });
        // Registered here and removed in onDestroy; every answer is matched against
        // callBack.getCallbackId(), so replies meant for other callbacks are dropped.
        mLoginManager = LoginManager.getInstance(this);
        mLoginManager.regLoginManageCallback(callBack);
        // The login step runs before initialize(), which always loads local schedules and notes
        // now. With a stored account or an auto-login, the sync runs alongside that local load.
        if (!com.zalmevel.teams.schedule.util.SharedPreferencesUtil.isLoginFromEteams()) {
            // A stored account goes straight to the schedule-service login and sync; otherwise
            // auto-login is tried only if the last sign-in succeeded.
            if (ScheduleKit.hasLoginAccount()) {
                loginImAndSyncData(ScheduleKit.getTicket(), ScheduleKit.getAccountId());
            } else {
                isNeedAutoLogin = SharedPreferencesUtil.getBoolean(this, "APP_IS_NEED_LOGIN", false);
                if (isNeedAutoLogin) {//自动登录
                    autoLogin();
                }
            }
        }
        // initialize registers scheduleReceiver and starts the local loads, so it must come before
        // setRequestPage, which switches to the memo page on an already-set adapter.
        initialize();
        bindEvents();
        setupMenu();
        setRequestPage();
        // loginReceiver only refreshes the drawer's avatar and name; receiver reacts to the WeChat
        // answer broadcast.
        IntentFilter filter = new IntentFilter("APP_LOGIN_BORADCASTRECEIVER");
        registerAppReceiver(loginReceiver, filter);
        // Set only after initialize; the callbacks that read mContext run later, once the async
        // answers arrive.
        mContext = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("APP_WX_BROATCASTRECEIVER");
        registerAppReceiver(receiver, intentFilter);
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, toolbar);
        // Read once here so changeFabIcon picks the right icon; later changes come through
        // CONNECTIVITY_ACTION in scheduleReceiver.
        networkAvailable = Utilty.isNetworkConnected(this);
        changeFabIcon();
        initSwipeEnable();
    }

    /**
     * From API 33 a runtime receiver must state whether other apps may reach it;
     * RECEIVER_NOT_EXPORTED keeps them out, and the app's own broadcasts in this class set the
     * package so they still arrive.
     */
    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * The online icon is a mipmap resource, while the offline one goes through AppCompatResources
     * so a vector drawable also loads on older API levels.
     */
    private void changeFabIcon() {
        if (networkAvailable) {
            fab.setImageResource(R.mipmap.sch_ic_schedule_create);
        } else {
            fab.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.sch_fab_offline_create));
        }
    }

    /**
     * Times are compared in seconds: intervalTime is the current time in millis divided by 1000,
     * and APP_WX_ACCESS_TOKEN_TIME is compared with it directly.
     */
    private void autoLogin() {
        long intervalTime = System.currentTimeMillis() / 1000;
        long time = SharedPreferencesUtil.getLong(this, "APP_WX_ACCESS_TOKEN_TIME");
        long expires_in = SharedPreferencesUtil.getLong(this, "APP_WX_EXPIRES_IN");
        String unionId = SharedPreferencesUtil.getString(this, "APP_WX_UNIONID");
        String nickName = SharedPreferencesUtil.getString(this, "APP_WX_NICK_NAME");
        // All three values must be present; after logout APP_WX_EXPIRES_IN is 0, so this block is
        // skipped even if the union id and nickname remain.
        if (expires_in > 0 && !TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(nickName)) {
            // 30 * 24 * 60 * 60 = 2,592,000 seconds, i.e. 30 days. A token stored 10 days ago
            // gives 864,000, under the limit, so the saved union id and nickname are reused; one
            // stored 40 days ago gives 3,456,000 and starts a fresh WeChat authorization instead.
            if ((intervalTime - time) < 30 * 24 * 60 * 60) {
                mLoginManager.thirdLogin(callBack.getCallbackId(), unionId, nickName);
            } else {
                wechatLogin();
            }
        }
    }

    /**
     * Only LAUNCH_NOTE changes anything; the switch, the today button and the settings icon are
     * set here directly to match page 1.
     */
    private void setRequestPage() {
        Intent intent = getIntent();
        if (intent != null) {
            int type = intent.getIntExtra(EXTRA_TYPE, LAUNCH_SCHEDULE);
            if (type == LAUNCH_NOTE) {
                mViewPager.setCurrentItem(1);
                switchButton.setChecked(true);
                fl_current.setVisibility(View.GONE);
                handleSettingVisible(true);
            }
        }
    }

    /**
     * After the activity is recreated the system restores the menu fragment into its container, so
     * it is looked up by container id first and a new one is added only when none exists.
     */
    private void setupMenu() {
        FragmentManager fm = getSupportFragmentManager();
        //先从FragmentManager里面根据ID找找看，找到了就用找到的。
        mMenuFragment = (MenuListFragment) fm.findFragmentById(R.id.sch_id_container_menu);
        if (mMenuFragment == null) {
            mMenuFragment = new MenuListFragment();
            mMenuFragment.setOnClickCallBack(this);
            fm.beginTransaction().add(R.id.sch_id_container_menu, mMenuFragment).commit();
        }

    }

    /**
     * Sets up the setting manager, the toolbar, both pages and the first local data load; onCreate
     * relies on it having run before bindEvents and setupMenu.
     */
    private void initialize() {
        mSettingManager = SettingManager.getInstance(this);
        mSettingManager.regSettingManageCallback(settingCallBack);
        mRxPermissions = new RxPermissions(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // When CooperateUtility.isLoginFromEteams() is true, the navigation icon is a white-tinted
        // back arrow that finishes the screen; otherwise it is a menu icon that toggles the
        // drawer.
        if (CooperateUtility.isLoginFromEteams()) {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.sch_ic_actionbar_back);

            if (drawable != null) {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }
            toolbar.setNavigationIcon(drawable);
        } else {
            toolbar.setNavigationIcon(R.drawable.sch_ic_menu_white);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CooperateUtility.isLoginFromEteams()) {
                    NCalendarActivity.this.finish();
                } else {
                    showDrawerLayout();
                }
            }
        });
        // A long press on the toolbar returns the calendar to today only while page 0 is shown; it
        // returns false, so the press is not marked as consumed.
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mViewPager.getCurrentItem() == 0) {
                    mCalendarNewFragment.toToday();
                }
                return false;
            }
        });
        // The lists must exist before the fragments are built below, because the same list objects
        // are handed to the fragment factories.
        mNoteGroups = new ArrayList<>();
        mSchedules = new ArrayList<>();
        mNotes = new ArrayList<>();
        mFragments = new ArrayList<>();
        // Both extras default to false, so an intent from launchScheduleIntent or launchNoteIntent
        // neither checks the version nor opens the menu.
        checkVersion = getIntent().getBooleanExtra("EXTRA_CHECKVERSION", false);
        showMenu = getIntent().getBooleanExtra("EXTRA_SHOWMENU", false);
        // scheduleReceiver is registered before the fragments are created; every branch that
        // reaches a fragment through a field either checks it for null or runs only after this
        // method.
        register();
        // The order fixes the page indices used elsewhere: index 0 is the calendar and index 1 is
        // the memo list, matching the switch states false and true.
        mCalendarNewFragment = CalendarNewFragment.newInstance(mSchedules);
        mFragments.add(0, mCalendarNewFragment);
        mMemoGroupFragment = MemoGroupFragment.newInstance(mNoteGroups, mNotes);
        mFragments.add(mMemoGroupFragment);
        // Both fragments were just added, so the size is always 2 here and the adapter is always
        // set.
        if (mFragments.size() == 2) {
            fragmentAdapter = new ScheduleFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
            mViewPager.setAdapter(fragmentAdapter);
        }

        // Local data is loaded here even during auto-login; a later sync reloads both pages.
        {
            // Schedules go to initSchedule, which also handles the calendar permission and the
            // one-time version check; on error only a toast is shown and that path does not run.
            wrappers.add(ScheduleClient.getInstance().getAllSchedule(new ResultCallback<List<Schedule>>() {
                @Override
                public void onSuccess(List<Schedule> schedules) {
                    initSchedule(schedules);
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    Toast.makeText(NCalendarActivity.this, errorMsg.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            }));
            // Notes go to initMemo, which then fetches the note groups before the memo page is
            // refreshed.
            wrappers.add(ScheduleClient.getInstance().getAllNote(new ResultCallback<List<Note>>() {
                @Override
                public void onSuccess(List<Note> notes) {
                    initMemo(notes);
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    Toast.makeText(NCalendarActivity.this, errorMsg.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            }));
        }

        // Labels for the unchecked (page 0) and checked (page 1) sides of the switch, in that
        // order.
        switchButton.setText("安排", "备忘");
        fabLayout.bindFab(fab);
        // Opens the drawer only after the pages and toolbar are ready.
        if (showMenu) {
            showDrawerLayout();
        }
    }

    /**
     * NoDoubleClickUtils filters repeated taps; without a network the voice popup is skipped and
     * the text dialog opens instead.
     */
    void showVoiceRecogView() {

        if (!NoDoubleClickUtils.isDoubleClick()) {
            if (Utilty.isNetworkConnected(this)) {
                VoiceCreatePopupWindow popupWindow = new VoiceCreatePopupWindow(NCalendarActivity.this, false);
                // Anchored to the pager, at the bottom of the screen and 10 dp above it.
                popupWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, Utilty.dp2px(this, 10f));
            } else {
                textModeCreate();
            }
        }
    }

    /**
     * Picks the dialog by the visible page: on page 0 the new schedule starts on the day selected
     * in the calendar, on page 1 a blank memo dialog opens.
     */
    boolean textModeCreate() {
        CreateDialogFragment createDialogFragment;

        if (mViewPager.getCurrentItem() == 0) {
            //显示创建日程的dialog
            MyCalendar myCalendar = mCalendarNewFragment.getNewOnSelectedCalendar();
            createDialogFragment = CreateDialogFragment.newCreateScheduleFragment(
                    myCalendar.getYear(),
                    myCalendar.getMonth(),
                    myCalendar.getDay());
        } else {
            //显示创建备忘的dialog
            createDialogFragment = CreateDialogFragment.newCreateNoteFragment();
        }
        // The dialog is offset by the toolbar height so it sits below the toolbar.
        createDialogFragment.setTopOffset(toolbar.getHeight());
        createDialogFragment.show(getSupportFragmentManager(), "CREATE_DIALOG");

        return true;
    }

    private void bindEvents() {
        // Checked means the memo page (1) and unchecked means the calendar page (0);
        // onPageSelected sets the switch back, so swiping and tapping stay in step.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mViewPager.setCurrentItem(1);
                } else {
                    mViewPager.setCurrentItem(0);
                }
            }
        });

        // The today button only appears on page 0 when another day is shown, so this jumps the
        // calendar back to today.
        fl_current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarNewFragment.toToday();
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NCalendarActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // On page 0 the today button and settings icon depend on the last date the
                // calendar reported; on page 1 the today button is always hidden and the settings
                // icon may show.
                if (position == 0) {
                    switchButton.setChecked(false);
                    // currentDateTime stays null until the calendar first calls onDateChange, and
                    // checkTodayVisible then does nothing.
                    checkTodayVisible(currentDateTime);
                } else {
                    switchButton.setChecked(true);
                    fl_current.setVisibility(View.GONE);
                    handleSettingVisible(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 设置菜单出来后可以滑动和点击
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The drawer starts locked closed so an edge swipe cannot open it (only the navigation
        // icon or the menu flag can); while open it is unlocked so it can be swiped shut, and
        // closing locks it again.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Toggles the start drawer: it opens when closed and closes when open.
     */
    public void showDrawerLayout() {
        if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.openDrawer(Gravity.START);
        } else {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Undoes every registration from onCreate and initialize; scheduleReceiver is unregistered
     * without a null check because register() always runs from initialize.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scheduleReceiver);
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        if (mLoginManager != null) {
            mLoginManager.unRegLoginManagerCallback(callBack);
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Kept so onPageSelected can recheck the today button when the user comes back to page 0.
     */
    @Override
    public void onDateChange(DateTime mDateTime) {
        this.currentDateTime = mDateTime;
        checkTodayVisible(mDateTime);
    }

    /**
     * With a null date nothing changes. The today button shows the current day number and is
     * visible only when the shown date is not today, and the settings icon is hidden while that
     * button shows.
     */
    private void checkTodayVisible(DateTime mDateTime) {
        if (mDateTime != null) {
            tv_current_day.setText(String.valueOf(mCalendarNewFragment.getCurDay()));
            if (Utils.isToday(mDateTime)) {
                fl_current.setVisibility(View.GONE);
                handleSettingVisible(true);
            } else {
                fl_current.setVisibility(View.VISIBLE);
                handleSettingVisible(false);
            }
        }
    }

    /**
     * Shared by every login call in this class; each override first compares the callback id with
     * getCallbackId() so answers for other registered callbacks are ignored.
     */
    private BaseLoginManagerCallBack callBack = new BaseLoginManagerCallBack() {
        @Override
        public void thirdAccountReturn(long callbackid, int ret) {
            super.thirdAccountReturn(callbackid, ret);
            if (callbackid != getCallbackId()) {
                return;
            }
            if (ret == 0) {
                String nickName = SharedPreferencesUtil.getString(NCalendarActivity.this, "APP_WX_NICK_NAME");
                String unionId = SharedPreferencesUtil.getString(NCalendarActivity.this, "APP_WX_UNIONID");
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(unionId)) {
                    mLoginManager.skipBindAccound(NCalendarActivity.this.callBack.getCallbackId(),
                            nickName, unionId, Utilty.getImei(mContext));
                }
            }
        }

        // Shows the login-failed toast and resets the drawer to the signed-out state.
        @Override
        public void thirdAccountReturnFaile(long callbackid) {
            super.thirdAccountReturnFaile(callbackid);
            if (callbackid != getCallbackId()) {
                return;
            }
            Toast.makeText(mContext, NCalendarActivity.this.getResources().getString(R.string.
                    sch_login_faile), Toast.LENGTH_SHORT).show();
            // The drawer showed the WeChat name as soon as WeChat answered; a refusal leaves a visitor.
            mMenuFragment.logOut();
        }

        // A null info is ignored without any toast; a non-null info counts as success only when
        // both the uid and the IM ticket are present.
        @Override
        public void thirdAccountReturnUserInfo(long callbackid, UserInfoVo info) {
            if (callbackid != getCallbackId()) {
                return;
            }
            if (info != null) {
                // The inner isEmpty checks on uid and ticket always pass here because this
                // condition already requires both; cid and username are saved only when present.
                if (!TextUtils.isEmpty(info.getUid()) && !TextUtils.isEmpty(info.getImTicketStr())) {
                    Toast.makeText(mContext, NCalendarActivity.this.getResources().getString(R.string.
                            sch_login_success), Toast.LENGTH_SHORT).show();
                    if (!TextUtils.isEmpty(info.getUid())) {
                        SharedPreferencesUtil.saveData(mContext, "KEY_IM_UID_STR", info.getUid());
                        Log.i("LoginSuccess", "uid:" + info.getUid());
                    }
                    if (!TextUtils.isEmpty(info.getCid())) {
                        SharedPreferencesUtil.saveData(mContext, "KEY_IM_CID_STR", info.getCid());
                        Log.i("LoginSuccess", "cid:" + info.getCid());
                    }
                    if (!TextUtils.isEmpty(info.getImTicketStr())) {
                        SharedPreferencesUtil.saveData(mContext, "KEY_IM_TICKET_STR", info.getImTicketStr());
                    }
                    if (!TextUtils.isEmpty(info.getUsername())) {
                        SharedPreferencesUtil.saveData(mContext, "KEY_LOGIN_USERNAME_STR", info.getUsername());
                    }
                    //登录成功保存登录状态
                    SharedPreferencesUtil.saveData(NCalendarActivity.this,
                            "APP_IS_NEED_LOGIN", true);

                    // The schedule-service login uses the ticket and uid just saved;
                    // APP_IS_NEED_LOGIN is set to true first so the next start can auto-login.
                    loginImAndSyncData(info.getImTicketStr(), info.getUid());

                } else {
                    //登录失败保存登录状态
                    SharedPreferencesUtil.saveData(NCalendarActivity.this,
                            "APP_IS_NEED_LOGIN", false);
                    Toast.makeText(mContext, NCalendarActivity.this.getResources().getString(R.string.
                            sch_login_faile), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Reacts to APP_LOGIN_BORADCASTRECEIVER by reloading the avatar and name shown in the drawer.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMenuFragment != null) {
                mMenuFragment.refreshIconAndName();
            }
        }
    };

    /**
     * Reacts to APP_WX_BROATCASTRECEIVER: if the preferences already hold a WeChat union id and
     * nickname, it signs in with them through the shared login callback; otherwise nothing
     * happens.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String unionId = SharedPreferencesUtil.getString(NCalendarActivity.this, "APP_WX_UNIONID");
            String nickName = SharedPreferencesUtil.getString(NCalendarActivity.this, "APP_WX_NICK_NAME");
            if (!TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(nickName)) {
                mLoginManager.thirdLogin(callBack.getCallbackId(), unionId, nickName);
            }
        }
    };

    /**
     * Routes the app's data broadcasts to the two pages by action; most branches check the
     * fragment field for null first, and actions not listed in register() never arrive here.
     */
    BroadcastReceiver scheduleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_UPDATE_SCHEDULE".equals(action)) {
                Schedule schedule = intent.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
                if (mCalendarNewFragment != null) {
                    //更新或者新建的日程信息
                    mCalendarNewFragment.updateSchedule(schedule, true, true);
                }

            } else if ("ACTION_UPDATE_NOTE".equals(action)) {
                Note note = intent.getParcelableExtra("EXTRA_NOTE_OBJECT");
                if (mMemoGroupFragment != null) {
                    //更新或者新建的备忘
                    mMemoGroupFragment.updateNote(note);
                }
            } else if ("ACTION_DELETE_SCHEDULE".equals(action)) {
                //删除的的日程的id
                Long id = intent.getLongExtra("EXTRA_SCHEDULE_ID", 0);
                // getLongExtra gives 0 when the extra is missing, so 0 is passed on as the id.
                if (mCalendarNewFragment != null) {
                    mCalendarNewFragment.deleteSchedule(id, false, true);
                }
            } else if ("ACTION_DELETE_MEMO".equals(action)) {
                // Memo deletions read the id from the same EXTRA_SCHEDULE_ID key as schedule
                // deletions.
                Long id = intent.getLongExtra("EXTRA_SCHEDULE_ID", 0);
                if (mMemoGroupFragment != null) {
                    mMemoGroupFragment.deleteMemo(id);
                }
            } else if ("ACTION_VOICE_CREATE_FINISH".equals(action)) {
                // Sent when voice creation finishes; every field is read before the branch, but
                // only the schedule fields or only the content and attachment are used.
                String content = intent.getStringExtra("EXTRA_INPUT_CONTENT");
                Attachment attachment = intent.getParcelableExtra("EXTRA_NOTE_CREATE_ATTACHMENT");
                boolean isCalendar = intent.getBooleanExtra("EXTRA_IS_CALENDAR", false);
                long startTime = intent.getLongExtra("EXTRA_INPUT_START_TIME", 0);
                long endTime = intent.getLongExtra("EXTRA_INPUT_END_TIME", 0);
                // allDay defaults to true and both times default to 0 when the sender leaves them
                // out.
                boolean allDay = intent.getBooleanExtra("EXTRA_IS_ALL_DAY", true);
                ScheduleRemind scheduleRemind = intent.getParcelableExtra("EXTRA_SCHEDULE_REMIND");
                RemindObj remindObj = intent.getParcelableExtra("EXTRA_SCHEDULE_REMIND_OBJ");
                ScheduleRepeatParam repeatParam = intent.getParcelableExtra("EXTRA_SCHEDULE_REPEAT_PARAM");
                // The switch is moved first so the page that receives the new item is the one on
                // screen.
                if (isCalendar) {
                    switchButton.setChecked(false);
                    mCalendarNewFragment.createScheduleFinish(content, startTime, endTime, allDay,
                            repeatParam, scheduleRemind, remindObj);
                } else {
                    switchButton.setChecked(true);
                    mMemoGroupFragment.createMemoFinish(content, attachment);
                }
            } else if ("ACTION_SCHEDULE_TO_MEMO_DATA".equals(action)) {
                //日程转换成备忘
                Note note = intent.getParcelableExtra("EXTRA_NOTE_OBJECT");
                // The memo page is shown after the conversion even when the memo fragment is null.
                if (mMemoGroupFragment != null) {
                    //更新或者新建的备忘
                    mMemoGroupFragment.scheduleToMemo(note);
                }
                switchButton.setChecked(true);
            } else if ("ACTION_MEMO_DATA_TO_SCHEDULE".equals(action)) {
                //备忘转换成日程
                Schedule schedule = intent.getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
                // Unlike the other branches, a missing schedule is dropped here, and the switch
                // only moves when the calendar fragment exists.
                if (schedule != null) {
                   if (mCalendarNewFragment != null) {
                        switchButton.setChecked(false);
                        mCalendarNewFragment.memoToSchedule(schedule);
                    }
                }
            } else if ("ACTION_GROUPING_MEMO_SCHEDULE".equals(action)) {
                //备忘分组
                Note note = intent.getParcelableExtra("EXTRA_NOTE_OBJECT");
                // The local name shadows the field, so the groups from the intent go only to the
                // fragment and the activity's own list is left as it is.
                ArrayList<NoteGroup> mNoteGroups = intent.getParcelableArrayListExtra("EXTRA_MEMO_GROUP");
                if (mMemoGroupFragment != null) {
                    mMemoGroupFragment.updateNoteGroupOfNote(note, mNoteGroups);
                }
            } else if ("ACTION_UPDATE_ACCOUNT_SWITCHED_DATA".equals(action)) {
                //账户切换之后数据的更新
                if (mMemoGroupFragment != null) {
                    // Also sent by this class after logout and after a finished sync, so both
                    // pages reload from the local store.
                    mMemoGroupFragment.updateAllData();
                }
                if (mCalendarNewFragment != null) {
                    mCalendarNewFragment.updateAllData();
                }
            } else if ("ACTION_CALENDAR_WEEK_START".equals(action)) {
                //日历一周起始是星期一还是星期天
                if (mCalendarNewFragment != null) {
                    mCalendarNewFragment.setupCalendarWeekStart();
                }
            } else if ("ACTION_CALENDAR_LUNAR".equals(action)) {
                //日历设置是否显示农历
                if (mCalendarNewFragment != null) {
                    mCalendarNewFragment.setLunarShow();
                }
            } else if ("ACTION_CALENDAR_SUBSCRIPTION".equals(action)) {
                //订阅系统的日程
                if (mCalendarNewFragment != null) {
                    // A change in system calendar subscription needs a full reload of the calendar
                    // page.
                    mCalendarNewFragment.updateAllData();
                }
            } else if ("ACTION_NOTE_GROUP_UPDATE".equals(action)) {
                NoteGroup noteGroup = intent.getParcelableExtra("EXTRA_NOTE_GROUP_OBJECT");
                if (mMemoGroupFragment != null) {
                    mMemoGroupFragment.updateNoteGroup(noteGroup);
                }
            } else if ("ACTION_DELETE_NOTE_GROUP".equals(action)) {
                // A missing group id arrives as 0, and by default the group's memos are kept.
                long noteGroupId = intent.getLongExtra("EXTRA_NOTE_GROUP_ID", 0);
                boolean isDeleteMemos = intent.getBooleanExtra("EXTRA_IS_DELETE_NOTES_OF_NOTEGROUP", false);
                if (mMemoGroupFragment != null) {
                    mMemoGroupFragment.deleteNoteGroup(noteGroupId, isDeleteMemos);
                }
            } else if ("ACTION_ADD_NOTE_GROUP".equals(action)) {
                NoteGroup noteGroup = intent.getParcelableExtra("EXTRA_NOTE_GROUP_OBJECT");
                if (mMemoGroupFragment != null) {
                    mMemoGroupFragment.addNoteGroup(noteGroup);
                }
            } else if ("APP_RECREATE_RECEIVER".equals(action)) {
                // Only marks the flag; the restart happens in onResume, once the activity is back
                // in the foreground.
                recreate = true;
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Connectivity is read again and compared with the last value, so repeated
                // broadcasts with no real change leave the icon alone.
                if (networkAvailable != Utilty.isNetworkConnected(mContext)) {//网络状态变更后
                    networkAvailable = Utilty.isNetworkConnected(mContext);
                    changeFabIcon();
                }
            } else if ("ACTION_ATTACHMENT_UPLOAD_SUCCESS".equals(action)) {
                // The upload result carries either a Note or a Schedule; any other type is
                // ignored.
                Parcelable dataParcelable = intent
                        .getParcelableExtra("EXTRA_ATTACHMENT_REF_OBJ");
                if (dataParcelable != null) {
                    if (dataParcelable instanceof Note) {
                        if (mMemoGroupFragment != null) {
                            //更新文件上传成功的备忘
                            mMemoGroupFragment.updateNote((Note)dataParcelable);
                        }
                    } else if (dataParcelable instanceof Schedule) {
                        if (mCalendarNewFragment != null) {
                            //更新文件上传成功的日程
                            mCalendarNewFragment.updateSchedule((Schedule)dataParcelable,true,true);
                        }
                    }
                }
            } else if ("ACTION_REFRESH_NOTE_LIST".equals(action)) {
                if (mMemoGroupFragment != null) {
                    //刷新备忘列表
                    mMemoGroupFragment.updateAllData();
                }
            } else if ("ACTION_REFRESH_SCHEDULE_LIST".equals(action)) {
                if (mCalendarNewFragment != null) {
                    //刷新日程列表
                    mCalendarNewFragment.updateAllData();
                }
            }

        }
    };

    /**
     * The setting callback is removed while paused so version answers are not handled in the
     * background; onResume adds it back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mSettingManager != null && settingCallBack != null) {
            mSettingManager
                    .unRegSettingManagerCallback(settingCallBack);
        }
    }

    /**
     * Only onGetNewVersionSuccess is overridden; when no new version is reported nothing is shown.
     */
    ISettingManagerCallBack settingCallBack = new BaseSettingManagerCallback() {

        @Override
        public void onGetNewVersionSuccess(boolean isNewVersion,
                                           final VersionInfo version) {
            super.onGetNewVersionSuccess(isNewVersion, version);
            if (isNewVersion) {
                NewVersionDialog.Builder builder = new NewVersionDialog.Builder(
                        NCalendarActivity.this);
                builder.setTitle(getResources().getString(R.string.sch_title_find_new_version_app));
                String updateLog = version.getUpdateLog();
                // A forced update gets no message text; an optional one shows its update log, or
                // an empty message if the log is empty.
                if (!version.isForceUpdate()) {
                    if (TextUtils.isEmpty(updateLog)) {
                        builder.setMessage("");
                    } else {
                        builder.setMessage(version.getUpdateLog());
                    }
                }
                // The positive button is the ignore action: it stores today's date string, which
                // the delayed check in initSchedule compares against to skip checks for the rest
                // of that day, and for a forced update it exits the process.
                builder.setPositiveButton(getString(R.string.sch_str_ignore),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                SharedPreferencesUtil.saveData(mContext, "KEY_IS_CLICK_IGNORE_TIME",
                                        Utilty.getDateDisplay(System.currentTimeMillis()));
                                if (version.isForceUpdate()) {
                                    System.exit(0);
                                }
                            }
                        });
                // The negative button is the update action: an old e_cooperation.apk in the
                // download folder is deleted first so the new file can be written to the same
                // path.
                builder.setNegativeButton(getString(R.string.sch_str_update),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (FileUtils.isFileExists(FileUtils
                                        .getDownload() + "/e_cooperation.apk")) {
                                    File file = new File(FileUtils.getDownload()
                                            + "/e_cooperation.apk");
                                    try {
                                        file.delete();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                String dateDisplay = Utilty.getDateDisplay(Calendar.getInstance().getTimeInMillis());
                                String userId = SharedPreferencesUtil.getLoginUserId(mContext) + dateDisplay;
                                Utilty.downLoadFile(mContext,
                                        version.getUrl(), FileUtils.getDownload() + "/e_cooperation.apk", "eteams个人版");
                            }
                        });
                builder.create().show();
            }
        }
    };


    /**
     * Removing and then adding the callback keeps it registered once, even if onPause did not run
     * before this call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSettingManager != null && settingCallBack != null) {
            mSettingManager.unRegSettingManagerCallback(settingCallBack);
            mSettingManager.regSettingManageCallback(settingCallBack);
        }
        // Starts a new instance without the version check and finishes this one, so the screen is
        // rebuilt from scratch.
        if (recreate) {
            NCalendarActivity.launch(this, false);
            finish();
        }
    }

    /**
     * Every action handled in scheduleReceiver must be added here, or its branch never runs.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_SCHEDULE");
        filter.addAction("ACTION_UPDATE_NOTE");
        filter.addAction("ACTION_DELETE_SCHEDULE");
        filter.addAction("ACTION_DELETE_MEMO");
        filter.addAction("ACTION_SCHEDULE_TO_MEMO_DATA");
        filter.addAction("ACTION_VOICE_CREATE_FINISH");
        filter.addAction("ACTION_MEMO_DATA_TO_SCHEDULE");
        filter.addAction("ACTION_UPDATE_ACCOUNT_SWITCHED_DATA");
        filter.addAction("ACTION_GROUPING_MEMO_SCHEDULE");
        filter.addAction("ACTION_CALENDAR_WEEK_START");
        filter.addAction("ACTION_CALENDAR_LUNAR");
        filter.addAction("ACTION_CALENDAR_SUBSCRIPTION");
        filter.addAction("ACTION_NOTE_GROUP_UPDATE");
        filter.addAction("ACTION_ADD_NOTE_GROUP");
        filter.addAction("ACTION_DELETE_NOTE_GROUP");
        filter.addAction("APP_RECREATE_RECEIVER");
        filter.addAction("ACTION_ATTACHMENT_UPLOAD_SUCCESS");
        filter.addAction("ACTION_REFRESH_SCHEDULE_LIST");
        filter.addAction("ACTION_REFRESH_NOTE_LIST");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerAppReceiver(scheduleReceiver, filter);
    }

    /**
     * The notes list must really be an ArrayList, or the cast throws; after this the field points
     * to that list and no longer to the one first passed to the memo fragment.
     */
    private void initMemo(List<Note> notes) {
        mNoteGroups.clear();
        mNotes.clear();
        if (notes != null) {
            this.mNotes = (ArrayList<Note>) notes;
        }
        // Groups are fetched only after the notes, and the memo page reloads only once the groups
        // arrive; on error nothing is refreshed.
        wrappers.add(ScheduleClient.getInstance().getAllNoteGroup(new ResultCallback<List<NoteGroup>>() {
            @Override
            public void onSuccess(List<NoteGroup> noteGroups) {
                NCalendarActivity.this.mNoteGroups = (ArrayList<NoteGroup>) noteGroups;
                if (mMemoGroupFragment != null) {
                    mMemoGroupFragment.updateAllData();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
            }
        }));
    }

    /**
     * A new list replaces the field, so the list given to CalendarNewFragment at creation is not
     * the one filled here.
     */
    private void initSchedule(List<Schedule> schedules) {
        this.mSchedules = new ArrayList<>();
        if (schedules != null) {
            this.mSchedules.addAll(schedules);
        }
        // The calendar permissions are asked for on every load; the answer decides whether system
        // calendar events are merged in.
        mRxPermissions.request("android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            boolean isSubscribed = SharedPreferencesUtil.getBoolean(NCalendarActivity.this,
                                    "EXTRA_SUBSCRIPTION_SCHEDULE");
                            // Subscription is an opt-in preference; without it the page shows only
                            // the app's own schedules.
                            if (isSubscribed) {
                                //从系统日历中获取日程
                                ArrayList<Long> ids = new ArrayList<>();
                                for (Schedule schedule : mSchedules) {
                                    ids.add(schedule.getId());
                                }
                                List<Schedule> systemSchedules = LocalCalendarUtil.getSystemCalendar(NCalendarActivity.this, mSchedules);
                                for (Schedule schedule : systemSchedules) {
                                    if (!ids.contains(schedule.getId())) {
                                        mSchedules.add(schedule);
                                    }
                                }
                            }
                            if (mCalendarNewFragment != null) {
                                mCalendarNewFragment.updateAllData();
                            }
                        } else {
                            // With the permission refused, the subscription preference is turned
                            // off so later loads don't try to read the system calendar.
                            SharedPreferencesUtil.saveData(
                                    NCalendarActivity.this, "EXTRA_SUBSCRIPTION_SCHEDULE",
                                    false);
                        }
                        // Runs whether or not the permission was granted, and only once, because
                        // the flag is cleared first.
                        if (checkVersion) {
                            checkVersion = false;
                            // 延迟检查新版本，当天点过忽略则不检查
                            Handler mHandler = new Handler();
                            // The check is posted 600 ms later on the main thread.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isCheckTime = true;
                                    String isIgnoreTime = SharedPreferencesUtil.getString(NCalendarActivity.this.mContext,
                                            "KEY_IS_CLICK_IGNORE_TIME");
                                    String isCurrentTime = Utilty.getDateDisplay(System.currentTimeMillis());
                                    // The saved ignore date and today's date are compared as
                                    // display strings; equal strings mean ignore was chosen today,
                                    // so no check is made.
                                    if (!TextUtils.isEmpty(isIgnoreTime) && !TextUtils.isEmpty(isCurrentTime) && isIgnoreTime.equals(isCurrentTime)) {
                                        isCheckTime = false;
                                    }
                                    // An ignore date from an earlier day is cleared, so checks run
                                    // normally from then on.
                                    if (!TextUtils.isEmpty(isIgnoreTime) && !TextUtils.isEmpty(isCurrentTime) && !isIgnoreTime.equals(isCurrentTime)) {
                                        SharedPreferencesUtil.saveData(NCalendarActivity.this.mContext,
                                                "KEY_IS_CLICK_IGNORE_TIME", "");
                                    }
                                    if (isCheckTime == true) {
                                        mSettingManager.checkNewVersion();
                                    }
                                }
                            }, 600);
                        }
                    }
                });
    }

    /**
     * Every finish, including the restart in onResume and the back arrow, plays the same slide
     * animation as launch.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    /**
     * Kept for callers, but it no longer does anything.
     */
    @Deprecated
    public void switchFabVisibility(boolean isShow) {
    }

    /**
     * While the drawer is open, Back only closes it and the key is consumed; otherwise normal Back
     * handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.START)) { // 当菜单打开的时候，按返回键，关闭菜单
            mDrawerLayout.closeDrawer(Gravity.START);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any touch that reaches the activity hides the calendar page's snackbar before normal
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCalendarNewFragment != null) {
            mCalendarNewFragment.dismissSnackbar();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Closes the drawer first so it is out of the way when the WeChat authorization screen opens.
     */
    @Override
    public void onClickLogin() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) { // 当菜单打开的时候，先关闭菜单
            mDrawerLayout.closeDrawer(Gravity.START);
        }
        wechatLogin();
    }

    /**
     * Asks for confirmation in a dialog that cannot be cancelled by touching outside; only the OK
     * button logs out.
     */
    @Override
    public void onClickLogOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.sch_customAlertDialog);
        builder.setTitle(getResources().getString(R.string.
                sch_logout));
        builder.setMessage(getResources().getString(R.string.
                sch_message_logout_notice));
        builder.setPositiveButton(getString(R.string.sch_ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                if (mMenuFragment != null) {
                    mMenuFragment.logOut();
                }
                // 退出登录保存登录状态
                SharedPreferencesUtil.saveData(NCalendarActivity.this,
                        "APP_IS_NEED_LOGIN", false);
                // The stored WeChat token and its time are cleared; APP_WX_EXPIRES_IN set to 0 and
                // APP_IS_NEED_LOGIN set to false both make autoLogin be skipped on the next start.
                SharedPreferencesUtil.saveData(mContext, "APP_WX_ACCESS_TOKEN_STR", "");
                SharedPreferencesUtil.saveData(mContext, "APP_WX_OPEN_ID_STR", "");
                SharedPreferencesUtil.saveData(mContext, "APP_WX_ACCESS_TOKEN_TIME", 0);
                SharedPreferencesUtil.saveData(mContext, "APP_WX_EXPIRES_IN", 0);
                SharedPreferencesUtil.saveData(mContext, "KEY_LOGIN_USERNAME_STR", "");
                // After the service logout succeeds, ACTION_UPDATE_ACCOUNT_SWITCHED_DATA makes
                // scheduleReceiver reload both pages; on error nothing is refreshed.
                wrappers.add(ScheduleClient.getInstance().logout(new Callback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent("ACTION_UPDATE_ACCOUNT_SWITCHED_DATA");
                        intent.setPackage(NCalendarActivity.this.getPackageName());
                        NCalendarActivity.this.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                    }
                }));
            }
        });
        builder.setNegativeButton(getString(R.string.sch_cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Without the WeChat app installed a toast is shown and no request is sent.
     */
    private void wechatLogin() {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(NCalendarActivity.this, R.string.sch_message_no_install_weixin_app, Toast.LENGTH_SHORT).show();
            return;
        }

        wxLogin();
    }

    /**
     * Asks WeChat for user-info scope with a fixed state string; sendReq only hands the request to
     * the WeChat app and nothing here waits for the answer.
     */
    private void wxLogin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "eteams_cooperation_login";
        api.sendReq(req);

    }

    /**
     * Signs in to the schedule service with the given ticket and user, then syncs; loginImSuccess
     * and syncDataSuccess each show a toast, and a finished sync broadcasts the account-switched
     * action so both pages reload.
     */
    private void loginImAndSyncData(String imTicket, String imUser) {
        wrappers.add(ScheduleClient.getInstance().loginImAndSyncData(
                Utilty.getCurrentVersion(this), imTicket, imUser, new LoginAndSyncDataCallback(this) {
                    @Override
                    public void syncDataSuccess() {
                        Toast.makeText(NCalendarActivity.this, "数据更新成功", Toast.LENGTH_SHORT).show();
                        //通知刷新数据
                        Intent intent = new Intent("ACTION_UPDATE_ACCOUNT_SWITCHED_DATA");
                        intent.setPackage(NCalendarActivity.this.getPackageName());
                        NCalendarActivity.this.sendBroadcast(intent);
                    }

                    @Override
                    public void loginImSuccess() {
                        Toast.makeText(NCalendarActivity.this, "登录成功，正在更新数据", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void loginImFailed(ErrorMsg errorMsg) {
                        Toast.makeText(mContext, errorMsg.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onUserInfo(OrdinaryUser user) {
                        // The name and avatar from ScheduleKit replace what the service returned
                        // before the user is broadcast as ACTION_LOGIN_USER_INFO.
                        user.setName(ScheduleKit.getName());
                        user.setHead_pic(ScheduleKit.getAvatar());
                        Intent intent = new Intent("ACTION_LOGIN_USER_INFO");
                        intent.putExtra("EXTRA_USER_INFO", user);
                        intent.setPackage(NCalendarActivity.this.getPackageName());
                        NCalendarActivity.this.sendBroadcast(intent);
                    }

                    @Override
                    public void syncDataFailed(ErrorMsg errorMsg) {
                        Toast.makeText(mContext, errorMsg.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * 处理设置按钮可见性，仅从eteams登录时显示
     */
    private void handleSettingVisible(boolean visible) {
        // Callers pass true when the today button is hidden, i.e. on page 1 or when page 0 shows
        // today, so the two never show together.
        if (visible && CooperateUtility.isLoginFromEteams()) {
            iv_setting.setVisibility(View.VISIBLE);
        } else {
            iv_setting.setVisibility(View.GONE);
        }
    }

    /**
     * 仅从eteams登录时可右滑返回
     */
    private void initSwipeEnable() {
        // The swipe-back layout may be missing, in which case nothing is set.
        if (getSwipeBackLayout() != null) {
            if (CooperateUtility.isLoginFromEteams()) {
                getSwipeBackLayout().setEnableGesture(true);
            } else {
                getSwipeBackLayout().setEnableGesture(false);
            }
        }
    }

}
