/*
 * Shows and edits a single note: its text sits in an EditText, its attachments in a RecyclerView,
 * and a bottom sheet menu offers grouping, adding album photos, camera photos or files, turning
 * the note into a schedule, sharing and deleting. onCreate finds the views, registers three
 * broadcast receivers, then calls getIntentData, initialize and bindEvents in that order, because
 * mNote must be read before initialize uses it and initialize builds the sheet and dialog that
 * bindEvents attaches listeners to. mNote is the shared state: listeners change it in place, and
 * sendBroadCastUpdate saves it through ScheduleClient and then broadcasts it to the rest of the
 * app. A global layout listener infers whether the soft keyboard is up and swaps the main voice
 * button for a second one placed above the keyboard. Picker, camera and preview results come back
 * through onActivityResult, which turns each chosen file into a new unsynced attachment on the
 * note.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.entity.MenuEntity;
import com.mingle.sweetpick.DimEffect;
import com.mingle.sweetpick.SweetSheet;
import com.mingle.sweetpick.ViewPagerDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalmevel.teams.app.cooperation.EditTextAlertDialog;
import com.zalmevel.teams.app.cooperation.Listener.OnGroupingFinishListener;
import com.zalmevel.teams.app.cooperation.Listener.OnRenameGroupListener;
import com.zalmevel.teams.app.cooperation.Listener.VoiceCreateListener;
import com.zalmevel.teams.app.cooperation.Module.Contacts;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.AttachmentAdapter;
import com.zalmevel.teams.app.cooperation.custom.CustomRecordPlayView;
import com.zalmevel.teams.app.cooperation.custom.FabLayout;
import com.zalmevel.teams.app.cooperation.custom.ShareWaySelectDialog;
import com.zalmevel.teams.app.cooperation.custom.imagePicker.CropImageView;
import com.zalmevel.teams.app.cooperation.custom.imagePicker.ImageItem;
import com.zalmevel.teams.app.cooperation.custom.imagePicker.ImagePicker;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.manager.BaseScheduleCallback;
import com.zalmevel.teams.app.cooperation.manager.FileDownloadListenter;
import com.zalmevel.teams.app.cooperation.manager.FileDownloadManager;
import com.zalmevel.teams.app.cooperation.manager.IScheduleManageCallback;
import com.zalmevel.teams.app.cooperation.manager.ScheduleManager;
import com.zalmevel.teams.app.cooperation.popupwindow.GroupingPopupWindow;
import com.zalmevel.teams.app.cooperation.popupwindow.VoiceCreatePopupWindow;
import com.zalmevel.teams.app.cooperation.utils.BitmapUtil;
import com.zalmevel.teams.app.cooperation.utils.NoDoubleClickUtils;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.StatusBarUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.NoteGroup;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleRemind;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.json.NoteData;
import com.zalmevel.teams.schedule.util.AppUtils;
import com.zalmevel.teams.schedule.util.LongIdGenerator;
import com.zalmevel.teams.schedule.util.WLog;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.PicassoEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

import skin.support.content.res.SkinCompatResources;

/**
 * The fields mContext, rl_root_base and wrappers, and the methods setCustomTitle and showMessage,
 * are not declared in this class, so they are inherited from SwipeBaseActivity or its ancestors.
 */
public class MemoDetailActivity extends SwipeBaseActivity {
    private static final String BOTTOM_RECORD_TAG = "recordView";
    private static final String BOTTOM_PATICIPENT_TAG = "participantView";
    /**
     * These request codes are passed to the preview, picker, camera, file and schedule screens,
     * and onActivityResult branches on them, so each value must stay distinct from the others.
     */
    public static final int REQUEST_CODE_PHOTO_PREVIEW = 22;
    public static final int REQUEST_CODE_CHOOSE = 23;
    public static final int REQUEST_CODE_CAMERA = 24;
    public static final int REQUEST_CODE_PICK_FILE = 20;
    public static final int REQUEST_CODE_RECORD = 17;
    public static final int REQUEST_CODE_NOTE_TO_SCHEDULE = 25;
    /**
     * Supplies the local ids for new attachments in uploadAttachment and for groups created
     * through the rename dialog.
     */
    private LongIdGenerator idGenerator;
    /**
     * The note being edited. It is read from the intent in getIntentData, changed in place by the
     * text watcher, grouping and attachment code, and put into every outgoing broadcast, so it
     * must be non-null before initialize runs.
     */
    private Note mNote;
    EditText mEditText;
    /**
     * When true, sendBroadCastUpdate skips saving, the upload-success receiver ignores broadcasts,
     * and the options menu shows the confirm item instead of the more item, which returns the note
     * by broadcast.
     */
    private boolean isScheduleToMemo;
    /** 添加分组弹出框 */
    private GroupingPopupWindow.Builder groupingPopupWindowBuilder;
    /**
     * Never null once getIntentData has run. The index handed back by the grouping dialog is used
     * directly as a position in this list, and groups made in the rename dialog are appended to
     * it.
     */
    private ArrayList<NoteGroup> noteGroups;
    /**
     * Created once in initialize and reused for every successful update; its extras are
     * overwritten each time before it is sent.
     */
    private Intent mIntent;
    private ImagePicker imagePicker;
    private ScheduleClient mScheduleClient;
    private ScheduleManager mScheduleManager;
    private DownloadManager mDownLoadManager;
    private FileDownloadManager mFileDownloadManager;
    View mViewLine;
    TextView mTvItemTime;
    View contentLayout;
    RelativeLayout rl_time_and_urgency;
    TextView mTvRepeatMessage;
    RecyclerView attachmentListView;
    View positionView;
    FabLayout fabLayout;
    FloatingActionButton fab;
    FloatingActionButton mSecondFloatButton;
    RelativeLayout mSecondRelativelayout;
    View mLineView;
    View mEmptyView;
    Toolbar toolbar;
    View blurView;
    private EditTextAlertDialog editTextAlertDialog;
    private View rootView;
    /**
     * The photo view tapped last, kept so the exit shared element callback can map the returning
     * transition back onto it.
     */
    private View sharedView;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    SmartRefreshLayout refreshLayout;
    private VoiceCreatePopupWindow voiceCreatePopupWindow;
    private AttachmentAdapter mAttachmentAdapter = new AttachmentAdapter();

    /**
     * The last keyboard state seen by the layout listener; the listener only acts when a new
     * measurement differs from it, and the fab click handler reads and clears it.
     */
    private boolean mIsSoftKeyboardShowing;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener;
    /**
     * Measured once in onCreate and used as the full height when the visible frame is compared
     * against it.
     */
    private int screenHeight;
    /**
     * Chooses how voice text is inserted: true appends it on a new line at the end, false inserts
     * it at the cursor. It is reset to true after each cursor insert.
     */
    private boolean isAddNewLine = true;
    /**
     * Cleared by the second floating button; the next fab click then skips the keyboard check and
     * resets both this flag and isAddNewLine to true.
     */
    private boolean isNeedJudge = true;
    private InputMethodManager mInputMethodManager;
    private CustomRecordPlayView mPlayView;
    private ImageView mAudioImageView;
    private TextView mAudioTextView;
    /**
     * Last network state seen by networkReceiver; it starts false, so the first connectivity
     * broadcast on a connected device counts as a change.
     */
    private boolean networkAvailable;
    private SweetSheet mSweetSheet;
    /**
     * Read only by the exit shared element callback, which takes a photo position from it and then
     * sets it back to null so the mapping is applied once.
     */
    private Bundle bundle;

    /**
     * Starts the screen from a fragment so the result returns to that fragment; the slide
     * animation is set on the fragment's host activity, so the fragment must be attached.
     */
    public static void launch(Fragment context, int requestCoe, Note note) {
        Intent intent = new Intent(context.getContext(), MemoDetailActivity.class);
        intent.putExtra("EXTRA_NOTE_OBJECT", note);
        context.startActivityForResult(intent, requestCoe);
        context.getActivity().overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    /**
     * Like launch, but also hands over the group list that the grouping dialog shows and that
     * getIntentData stores in noteGroups.
     */
    public static void launchWithGroup(Fragment context, int requestCoe, Note note,
            boolean isMemoSchedule, ArrayList<NoteGroup> group) {
        Intent intent = new Intent(context.getContext(), MemoDetailActivity.class);
        intent.putExtra("EXTRA_IS_MEMORY_SCHEDULE", isMemoSchedule);
        intent.putExtra("EXTRA_NOTE_OBJECT", note);
        intent.putParcelableArrayListExtra("EXTRA_MEMO_GROUP", group);
        context.startActivityForResult(intent, requestCoe);
        context.getActivity().overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    // 查询下载状态
    private void queryDownloadStatus() {
        // The query has no filter, so the cursor covers every download known to the system
        // download manager; only the status of its first row is read, and the cursor is closed on
        // both paths.
        if (mDownLoadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            Cursor c = mDownLoadManager.query(query);
            if (c.moveToFirst()) {
                c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            c.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_schedule_detail);
        mTvItemTime = (TextView) findViewById(R.id.sch_tv_item_time);
        blurView = findViewById(R.id.sch_blur_tool_bar);
        toolbar = (Toolbar) findViewById(R.id.sch_action_bar);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.sch_refreshLayout);
        mViewLine = findViewById(R.id.sch_view_line);
        contentLayout = findViewById(R.id.sch_content_layout);
        rl_time_and_urgency = (RelativeLayout) findViewById(R.id.sch_rl_time_and_urgency);
        mTvRepeatMessage = (TextView) findViewById(R.id.sch_tv_repeat_message);
        mEditText = (EditText) findViewById(R.id.sch_et_schedule_detail);
        attachmentListView = (RecyclerView) findViewById(R.id.sch_attachment_list_view);
        positionView = findViewById(R.id.sch_position_view);
        fabLayout = (FabLayout) findViewById(R.id.sch_fab_layout);
        fab = (FloatingActionButton) findViewById(R.id.sch_fab);
        mEmptyView = findViewById(R.id.sch_empty_view);
        mLineView = findViewById(R.id.sch_line_view);
        mSecondFloatButton = (FloatingActionButton) findViewById(R.id.sch_fab_second);
        mSecondRelativelayout = (RelativeLayout) findViewById(R.id.sch_second_relativelayout);
        // Each receiver registered here is unregistered in onDestroy; adding a registration
        // without a matching unregister would leak the receiver.
        mDownLoadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        registerReceiver(downloadReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(mReceiver, new IntentFilter("ACTION_ATTACHMENT_UPLOAD_SUCCESS"));
        // Order matters: getIntentData sets mNote and noteGroups, initialize reads them and builds
        // mSweetSheet and editTextAlertDialog, and bindEvents attaches listeners to those objects.
        getIntentData();
        initialize();
        bindEvents();
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.sch_view_top));
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.sch_netSv_detail));
        StatusBarUtil.setPaddingSmart(this, toolbar);
        StatusBarUtil.setMargin(this, mTvItemTime);
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.sch_blur_tool_bar));
        // Taken once, so the keyboard check compares every later visible frame against this
        // starting height.
        screenHeight = Utilty.getScreenHeight(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mIsSoftKeyboardShowing = false;
        // Infers keyboard visibility from how much of the screen the window can still show. For
        // example, with screenHeight 1920 and a visible frame 1100 tall the difference is 820,
        // above 1920 / 3 = 640, so the keyboard counts as shown; a frame 1850 tall gives 70 and
        // counts as hidden.
        mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // While the voice popup or the bottom sheet is open, the layout changes they cause
                // are ignored so they are not read as the keyboard opening or closing.
                if (null != voiceCreatePopupWindow && voiceCreatePopupWindow.isShowing()) {
                    return;
                }
                if (null != mSweetSheet && mSweetSheet.isShow()) {
                    return;
                }
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDifference = screenHeight - (r.bottom - r.top);
                boolean isSoftKeyboardShowing = heightDifference > screenHeight / 3;
                // Only a change of state is handled, so the many layout passes that happen while
                // the keyboard stays up or down do not redo the button layout.
                if ((mIsSoftKeyboardShowing && !isSoftKeyboardShowing) || (!mIsSoftKeyboardShowing
                        && isSoftKeyboardShowing)) {
                    mIsSoftKeyboardShowing = isSoftKeyboardShowing;
                    Log.i("onGlobalLayout", "mIsSoftKeyboardShowing:" + mIsSoftKeyboardShowing);
                    if (mIsSoftKeyboardShowing) {
                        int yPosition = SharedPreferencesUtil.getFabMemoYPosition(MemoDetailActivity.this);
                        // Uses the saved fab position, where -1 means none was saved. With
                        // screenHeight 1920, a saved y of 1000 and a keyboard 820 tall, the gap
                        // below the fab is 920, more than 820, so the fab stays visible above the
                        // keyboard and the second button is hidden.
                        if (yPosition != -1 && screenHeight - yPosition > heightDifference) {
                            //如果距离底部的距离大于键盘的高度，不显示键盘上方的按钮。
                            mSecondRelativelayout.setVisibility(View.GONE);
                        } else {
                            fabLayout.setVisibility(View.GONE);
                            FrameLayout.LayoutParams relativeLayoutLp = new FrameLayout
                                    .LayoutParams(mSecondRelativelayout.getLayoutParams());
                            // Puts the second button's container just above the keyboard: the
                            // bottom margin is the keyboard height less 80 pixels, so an 820 pixel
                            // keyboard gives a margin of 740.
                            int marginParam = heightDifference - 80;
                            relativeLayoutLp.setMargins(0, 0, 0, marginParam);
                            mSecondRelativelayout.setLayoutParams(relativeLayoutLp);
                            mSecondRelativelayout.setVisibility(View.VISIBLE);
                            int fabXPosition = SharedPreferencesUtil.getFabMemoXPosition(MemoDetailActivity.this);
                            // With a saved x position the second button is aligned to the parent's
                            // left edge; with -1 it is centred horizontally instead.
                            if(fabXPosition != -1){
                                RelativeLayout.LayoutParams params = (RelativeLayout.
                                        LayoutParams)mSecondFloatButton.getLayoutParams();
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                relativeLayoutLp.leftMargin =fabXPosition ;
                                mSecondFloatButton.setLayoutParams(params);
                            }else{
                                RelativeLayout.LayoutParams params = (RelativeLayout.
                                        LayoutParams)mSecondFloatButton.getLayoutParams();
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                mSecondFloatButton.setLayoutParams(params);
                            }
                        }
                    } else {
                        // Keyboard closed: the main fab returns and the cursor is hidden until the
                        // next touch on the text.
                        mSecondRelativelayout.setVisibility(View.GONE);
                        fabLayout.setVisibility(View.VISIBLE);
                        mEditText.setCursorVisible(false);
                    }
                }
            }
        };
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(mLayoutChangeListener);
        // The button above the keyboard closes the keyboard, then opens the voice popup. Its voice
        // text is inserted at the current cursor with no new line, and isNeedJudge is cleared for
        // the next fab click.
        mSecondFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softKeyBoardModeClosed();
                mSecondRelativelayout.setVisibility(View.GONE);
                mEditText.setCursorVisible(false);
                isNeedJudge = false;
                /** 点击语音按钮弹出语音布局 */
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    voiceCreatePopupWindow = new VoiceCreatePopupWindow(MemoDetailActivity.this, true);
                    voiceCreatePopupWindow.setVoiceListener(new VoiceCreateListener() {
                        @Override
                        public void getVoiceContent(String content) {
                            fabLayout.setVisibility(View.VISIBLE);
                            int index = mEditText.getSelectionStart();
                            mEditText.getText().insert(index, content);
                            mNote.setName(mEditText.getText().toString());
                        }
                    });
                    voiceCreatePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, Utilty.dp2px(mContext,10));
                }
            }
        });
        // Shows the cursor when a touch starts on the text. Returning false lets the EditText
        // still handle the touch itself, so focus and cursor placement work as usual.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    mEditText.setCursorVisible(true);
                }
                return false;
            }
        });

    }

    /**
     * Switches the window to resize mode and hides the keyboard using the EditText's window token,
     * so the voice popup opens with no keyboard under it.
     */
    private void softKeyBoardModeClosed() {
        mEditText.setCursorVisible(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 隐藏软键盘
        mInputMethodManager.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
    }

    /**
     * The note extra must be present; initialize reads its name straight away. The plain launch
     * method sends no group list, so the screen starts with an empty one.
     */
    private void getIntentData() {
        // The manager callback registered here is removed in onDestroy, so registration and
        // removal stay paired.
        isScheduleToMemo = getIntent().getBooleanExtra("EXTRA_IS_SCEDULE_TO_MEMO", false);
        mScheduleManager = ScheduleManager.getInstance(this);
        mScheduleManager.regScheduleManageCallback(scheduleCallback);
        mFileDownloadManager = FileDownloadManager.getInstance(this);
        mNote = getIntent().getParcelableExtra("EXTRA_NOTE_OBJECT");
        noteGroups = getIntent().getParcelableArrayListExtra("EXTRA_MEMO_GROUP");
        if (noteGroups == null) {
            noteGroups = new ArrayList<>();
        }
    }

    private void initialize() {
        // mContext is set first because initBottomMenu, called below, reads resources through it.
        mContext = this;
        idGenerator = new LongIdGenerator();
        imagePicker = ImagePicker.getInstance();
        mScheduleClient = ScheduleClient.getInstance();
        rootView = getWindow().getDecorView();
        positionView.setVisibility(View.GONE);
        /** 初始化 blurView */
        blurView.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        refreshLayout.setEnableLoadMore(false);
        View v = findViewById(R.id.sch_root);
        // Clears the root view's top margin; the cast requires the root's parent to give margin
        // layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        lp.topMargin = 0;
        v.setLayoutParams(lp);
        fabLayout.bindFab(fab);
        // Builds the sheet here so bindEvents can attach its click listener afterwards.
        initBottomMenu();
        groupingPopupWindowBuilder = new GroupingPopupWindow.Builder(this);
        mEditText.setText(mNote.getName());
        // Puts the cursor after the loaded text; this uses getName().length(), so the name must be
        // non-null.
        mEditText.setSelection(mNote.getName().length());
        mIntent = new Intent("ACTION_UPDATE_NOTE");
        rl_time_and_urgency.setVisibility(View.GONE);
        mViewLine.setVisibility(View.GONE);
        mTvRepeatMessage.setVisibility(View.GONE);
        setCustomTitle(R.string.sch_title_memo_detail);
        // Shows the creation time, then replaces it with the update time when one is set (greater
        // than zero), so at most one line is shown and the update time wins.
        mTvItemTime.setText(Html.fromHtml(
                getResources().getString(R.string.sch_str_oncreate) + " <font "
                        + "color='#999999'>"
                        + Utilty.getTimeSpecialDisplay(mNote.getCreateTime(), this)
                        + "</small></font>"));
        if (mNote.getUpdateTime() > 0) {
            mTvItemTime.setText(Html.fromHtml(
                    getResources().getString(R.string.sch_str_onupdate) + " <font "
                            + "color='#999999'>"
                            + Utilty.getTimeSpecialDisplay(mNote.getUpdateTime(), this)
                            + "</small></font>"));
        }
        ViewCompat.setNestedScrollingEnabled(attachmentListView, false);
        attachmentListView.setLayoutManager(new LinearLayoutManager(this));
        // Plays an audio attachment: the play icon is swapped for progress text, the file is
        // fetched by id and name, and progress and success are posted to mHandler as messages 102
        // and 101, because mHandler runs them on the main thread where it was created and the
        // views can be changed there.
        mAttachmentAdapter.setOnClickPlayAudioViewListener(new AttachmentAdapter.
                OnClickPlayAudioViewListener() {
            @Override
            public void onClickAudiowView(CustomRecordPlayView audioView,
                    AttachmentAdapter.AttachmentItem item) {
                Attachment attachment = new Attachment();
                attachment.setId(item.id);
                attachment.setName(item.name);
                mPlayView = audioView;
                mAudioImageView = (ImageView) audioView.findViewById(R.id.sch_audio_play_view);
                mAudioTextView = (TextView) audioView.findViewById(R.id.sch_progress_text);
                mAudioImageView.setVisibility(View.GONE);
                mAudioTextView.setVisibility(View.VISIBLE);
                mFileDownloadManager.autoDownloadAttachment(attachment, new FileDownloadListenter() {
                    @Override
                    public void onProgress(long taskId, long finished, int progress) {
                        Message message = new Message();
                        message.what = 102;
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress", progress);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(String filefullName) {
                        Message message = new Message();
                        message.what = 101;
                        Bundle bundle = new Bundle();
                        bundle.putString("audioPath", filefullName);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });
        attachmentListView.setAdapter(mAttachmentAdapter);
        // Without an item animator, additions and removals redraw at once rather than animating.
        attachmentListView.setItemAnimator(null);
        // A note with no attachment list starts with an empty adapter; uploadAttachment creates
        // the list when the first file is added.
        if (mNote.getAttachmentList() != null) {
            mAttachmentAdapter.addNewAttachments(mNote.getAttachmentList());
        }
        editTextAlertDialog = new EditTextAlertDialog(this, R.style.sch_edit_dialog);
        editTextAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editTextAlertDialog.setTitle(R.string.sch_title_create_group);
        // On API 22 and above, the return transition from the photo preview is remapped: the
        // attachment list is sorted the same way as in onPhotoItemClick, so the position from the
        // bundle names the same attachment, and its id matches the transition name set when the
        // preview was opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    Collections.sort(mNote.getAttachmentList(), Utilty.attachmentComparator);
                    if (bundle != null) {
                        int positon = bundle.getInt("EXTRA_PHOTO_BACK_POSITION", 0);
                        sharedElements.clear();
                        names.clear();
                        sharedElements.put(
                                String.valueOf(mNote.getAttachmentList().get(positon).getId()),
                                sharedView);
                        bundle = null;
                    }
                }
            });
        }
        // Both voice buttons start hidden when there is no network; networkReceiver updates them
        // later.
        fab.setVisibility(Utilty.isNetworkConnected(mContext) ? View.VISIBLE : View.GONE);
        mSecondFloatButton.setVisibility(Utilty.isNetworkConnected(mContext) ? View.VISIBLE : View
                .GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, hides the keyboard and clears focus when the finger lands outside
        // the focused EditText. A focused floating button is left alone so its click can run
        // first.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // 焦点在 FloatingActionButton 上时不处理软键盘
            if (v instanceof FloatingActionButton) {
                return super.dispatchTouchEvent(ev);
            }
            if (isShouldHideKeyboard(v, ev)) {
                hideMyKeyboard(v.getWindowToken());
                v.clearFocus();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void hideMyKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断当前是否需要隐藏软键盘
     * 焦点在EditText上时，点击到EditText之外则需要隐藏，点击到EditText内不需要隐藏
     */
    private boolean isShouldHideKeyboard(View view, MotionEvent event) {
        // The EditText's position is in window coordinates and is compared with the event's own x
        // and y. The comparisons are strict: for a box with top 300 and height 500, a touch at y
        // 800 lies on the bottom edge and counts as outside.
        boolean isShould = false;
        if (view != null && (view instanceof EditText)) {
            // 得到当前页面的焦点，ps:有输入框的页面焦点一般会被输入框占据
            int[] l = {0, 0};
            // 得到输入框在当前界面的位置坐标
            view.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // 判断你的手指点击的位置坐标是否在输入框的内部
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 如果点击到输入框则不隐藏
                isShould = false;
            } else {
                // 点击在输入框外，则隐藏
                isShould = true;
            }
        }
        return isShould;
    }

    private void initBottomMenu() {
        // A finished note gets the shorter archive menu; onItemClick shifts that menu's positions
        // by one so both lists share one switch.
        mSweetSheet = new SweetSheet(rl_root_base);
        if(mNote.isFinish()){
            mSweetSheet.setMenuList(getArchiveMemoMoreData());
        }else{
            mSweetSheet.setMenuList(getMemoMoreData());
        }
        mSweetSheet.setDelegate(new ViewPagerDelegate(5));
        mSweetSheet.setBackgroundEffect(new DimEffect(2));
    }

    /**
     * The item order here must match the switch in onItemClick: 0 group, 1 album, 2 camera, 3
     * file, 4 to schedule, 5 share, 6 delete. Titles past index 6 get no icon.
     */
    private ArrayList<MenuEntity> getMemoMoreData() {
        ArrayList<MenuEntity> list = new ArrayList<>();
        String[] stringArray = mContext.getResources()
                .getStringArray(R.array.sch_menu_more_memo_schedule);
        for (int i = 0; i < stringArray.length; i++) {
            MenuEntity menuEntity = new MenuEntity();
            menuEntity.title = stringArray[i];
            menuEntity.titleColor = SkinCompatResources.getColor(this, R.color
                    .sch_common_text_content);
            switch (i) {
                case 0:
                    menuEntity.iconId = R.drawable.sch_icon_menu_group;
                    break;
                case 1:
                    menuEntity.iconId = R.drawable.sch_icon_menu_picture;
                    break;
                case 2:
                    menuEntity.iconId = R.drawable.sch_icon_menu_camera;
                    break;
                case 3:
                    menuEntity.iconId = R.drawable.sch_icon_menu_attachment;
                    break;
                case 4:
                    menuEntity.iconId = R.drawable.sch_icon_menu_to_schedule;
                    break;
                case 5:
                    menuEntity.iconId = R.drawable.sch_icon_menu_share;
                    break;
                case 6:
                    menuEntity.iconId = R.drawable.sch_icon_menu_delete;
                    break;
                default:
                    break;
            }
            list.add(menuEntity);
        }
        return list;
    }
    /**
     * For finished notes onItemClick adds one to the position, so item 0 here runs case 1 and item
     * 3 runs case 4, the conversion to a schedule.
     */
    private ArrayList<MenuEntity> getArchiveMemoMoreData() {
        ArrayList<MenuEntity> list = new ArrayList<>();
        String[] stringArray = mContext.getResources()
                .getStringArray(R.array.sch_menu_more_memo_schedule_archive);
        for (int i = 0; i < stringArray.length; i++) {
            MenuEntity menuEntity = new MenuEntity();
            menuEntity.title = stringArray[i];
            menuEntity.titleColor = SkinCompatResources.getColor(this, R.color
                    .sch_common_text_content);
            switch (i) {
                case 0:
                    menuEntity.iconId = R.drawable.sch_ic_memo_to_schedule;
                    break;
                case 1:
                    menuEntity.iconId = R.drawable.sch_ic_memo_to_schedule;
                    break;
                case 2:
                    menuEntity.iconId = R.drawable.sch_ic_memo_to_schedule;
                    break;
                case 3:
                    menuEntity.iconId = R.drawable.sch_ic_memo_to_schedule;
                    break;
                case 4:
                    menuEntity.iconId = R.drawable.sch_ic_input_group;
                    break;
                case 5:
                    menuEntity.iconId = R.drawable.sch_ic_memo_to_schedule;
                    break;
                default:
                    break;
            }
            list.add(menuEntity);
        }
        return list;
    }
    /**
     * Opens the picker for up to three images with a camera option; the choice returns under
     * REQUEST_CODE_CHOOSE.
     */
    private void initPhotoPick() {
        Picker.from(this)
                .count(3)
                .enableCamera(true)
                .setEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    private void bindEvents() {
        // Decides where the next voice text goes. If the keyboard was up, the text goes in at the
        // cursor with no new line. If the last voice start came from the second button, the flags
        // are reset so this click appends on a new line again.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("onGlobalLayout", "onClick:" + mIsSoftKeyboardShowing);
                if (isNeedJudge) {
                    //键盘显示时点击，语音内容插入到光标处，不换行
                    if (mIsSoftKeyboardShowing) {
                        isAddNewLine = false;
                        mIsSoftKeyboardShowing = false;
                    }
                } else {
                    isNeedJudge = true;
                    isAddNewLine = true;
                }
                softKeyBoardModeClosed();
                /** 点击语音按钮弹出语音布局 */
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    voiceCreatePopupWindow = new VoiceCreatePopupWindow(MemoDetailActivity.this, true);
                    voiceCreatePopupWindow.setVoiceListener(new VoiceCreateListener() {
                        @Override
                        public void getVoiceContent(String content) {
                            /**在末尾另起一行添加*/
                            if (isAddNewLine) {
                                mEditText.setSelection(mEditText.getText().toString().length());
                                int index = mEditText.getSelectionStart();
                                mEditText.getText().insert(index, "\n" + content);
                                mNote.setName(mEditText.getText().toString());
                            } else {
                                isAddNewLine = true;
                                int index = mEditText.getSelectionStart();
                                mEditText.getText().insert(index, content);
                                mNote.setName(mEditText.getText().toString());
                            }
                        }
                    });
                    voiceCreatePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, Utilty.dp2px(mContext,10));
                }
            }
        });
        mSweetSheet.setOnMenuItemClickListener(
                new SweetSheet.OnMenuItemClickListener() {
                    @Override
                    public boolean onItemClick(int position, MenuEntity menuEntity) {
                        // Archive menus have no group item, so their positions are moved up by one
                        // to reuse the same cases.
                        if(mNote.isFinish()){
                            position = position+1;
                        }
                        switch (position) {
                            case 0:/**添加到分组*/
                                // The dialog is built from the note's current group and the shared
                                // group list, and the listener is set before it is shown.
                                final Dialog dialog = groupingPopupWindowBuilder.createRemindDialog(mNote.getGroup(), noteGroups);
                                groupingPopupWindowBuilder.setOnGroupingListener(new OnGroupingFinishListener() {
                                    @Override
                                    public void onClickGroupListener(int index) {
                                        // Only acts while the dialog is still open, so a late
                                        // callback after dismissal does not move the note or open
                                        // the rename dialog.
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                            /**移动到新的分组*/
                                            moveMemoToGroup(index);
                                            sendBroadCastGrouping();
                                        }
                                    }

                                    @Override
                                    public void onAddGroupListener() {
                                        if (dialog.isShowing()) {
                                            editTextAlertDialog.show();
                                            dialog.dismiss();
                                        }
                                        // Dims the activity behind the rename dialog; the dim is
                                        // not undone in this method.
                                        Utilty.setBackgroundAlpha(MemoDetailActivity.this, 0.5f);
                                    }
                                });
                                groupingPopupWindowBuilder.notifyDataSetChanged();
                                dialog.show();
                                break;
                            case 1:/** 相册上传*/
                                initPhotoPick();
                                break;
                            case 2:/** 拍摄上传*/
                                selectPhoto();
                                break;
                            case 3:/** 添加附件*/
                                Utilty.selectFile(MemoDetailActivity.this, REQUEST_CODE_PICK_FILE, false);
                                break;
                            case 4:/** 转日程*/
                                // The schedule reuses the note's id, name, creation time, content
                                // and attachments, and sets start, end and reminder to now. If the
                                // time screen returns OK, onActivityResult closes this screen.
                                Schedule schedule = new Schedule();
                                schedule.setId(mNote.getId());
                                schedule.setName(mNote.getName());
                                schedule.setCreateTime(mNote.getCreateTime());
                                schedule.setStartTime(System.currentTimeMillis());
                                schedule.setEndTime(System.currentTimeMillis());
                                ScheduleRemind remind = new ScheduleRemind();
                                remind.setTime(System.currentTimeMillis());
                                remind.setTitle(getString(R.string.sch_message_has_remind));
                                remind.setId(mNote.getId());
                                schedule.setScheduleRemind(remind);
                                schedule.setAttachments(mNote.getAttachmentList());
                                schedule.setContent(mNote.getContent());
                                ScheduleTimeSetActivity.launch(MemoDetailActivity.this, schedule,
                                        true, REQUEST_CODE_NOTE_TO_SCHEDULE);
                                break;
                            case 5:/** 分享备忘录*/
                                // Share choice 0 sends the current text as plain text through the
                                // system chooser; choice 1 opens the picture share screen with the
                                // note.
                                new ShareWaySelectDialog.Builder(mContext).setItemSelectListener(new ShareWaySelectDialog.ItemSelectListener() {
                                    @Override
                                    public void onItemSelectListener(int index) {
                                        if (index == 0) {
                                            String shareText = mEditText.getText().toString();//提交的文字
                                            Intent textIntent = new Intent();
                                            textIntent.setAction(Intent.ACTION_SEND);
                                            textIntent.setType("text/plain");
                                            textIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sch_title_note_share));
                                            textIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                            textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(Intent.createChooser(textIntent, getString(R.string.sch_title_note_share)));
                                        } else if (index == 1) {
                                            AsPictureShareActivity.launch(MemoDetailActivity.this,mNote);
                                        }
                                    }
                                }).create().show();

                                break;
                            case 6:/** 删除备忘录*/
                                // After confirmation, only a delete broadcast carrying the note id
                                // is sent here; the screen then goes back.
                                Utilty.showConfirmDialog(MemoDetailActivity.this, getString(R.string.sch_title_alert),
                                        getString(R.string.sch_message_confirm_delete), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                sendBroadCastDelelte();
                                                onBackPressed();
                                            }
                                        });
                                break;
                        }
                        return true;
                    }

                });
        mEditText.addTextChangedListener(new TextWatcher() {
            // Holds the text from just before each change. When the text becomes empty the
            // previous text is kept as the name, so deleting the last character of "a" leaves the
            // name "a".
            String tempText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tempText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text;
                if (!TextUtils.isEmpty(s)) {
                    text = s.toString();
                } else {
                    text = tempText;
                }
                mNote.setName(text);
                // Every change to the text, including each keystroke, triggers an update call.
                sendBroadCastUpdate(NoteData.MASK_NAME);
            }
        });
        // Creates the group locally first: it gets a new local id, is added to noteGroups, set on
        // the note and broadcast. The server create runs after that, and only its success updates
        // the note's group on the server.
        editTextAlertDialog.setOnRenameListener(new OnRenameGroupListener() {
            @Override
            public void onRenameGroupListener(String name, int color) {
                /** 创建分组 */
                NoteGroup group = new NoteGroup();
                group.setId(idGenerator.generate());
                group.setName(name);
                group.setColor(color);
                noteGroups.add(group);
                mNote.setGroup(group);
                sendBroadCastGrouping();
                wrappers.add(mScheduleClient.createNoteGroup(group,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                mScheduleClient
                                        .updateNote_Group(mNote, null);
                            }

                            @Override
                            public void onError(ErrorMsg error) {

                            }
                        }));
            }
        });
        mAttachmentAdapter.setAttachmentListener(new AttachmentAdapter.AttachmentListener() {
            @Override
            public void onPhotoItemClick(View view, int position) {
                // Each attachment handler sorts the note's list with the same comparator before
                // indexing it, because adapter positions are taken to follow that order.
                Collections.sort(mNote.getAttachmentList(), Utilty.attachmentComparator);
                // On API 22 and above the preview opens with a shared element transition named by
                // the attachment id; older versions use the preview's own launch helper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    sharedView = view;
                    Intent intent = new Intent(MemoDetailActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("EXTRA_PHOTO_BACK_POSITION", position);
                    intent.putParcelableArrayListExtra("EXTRA_ATTACHMENTS",
                            (ArrayList<? extends Parcelable>) mNote.getAttachmentList());
                    intent.putExtra("EXTRA_SELECT_ATTACHMENT",
                            mNote.getAttachmentList().get(position));
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    MemoDetailActivity.this,
                                    view, String.valueOf(mNote.getAttachmentList().get(position).getId()));
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_PREVIEW, options.toBundle());
                } else {
                    PhotoPreviewActivity.launchForResult(MemoDetailActivity.this,
                            REQUEST_CODE_PHOTO_PREVIEW,
                            (ArrayList<Attachment>) mNote.getAttachmentList(),
                            mNote.getAttachmentList().get(position), view);
                }
            }

            @Override
            public void onDeleteItemClick(int position) {
                removeAttachmentItem(position);
            }

            @Override
            public void onDownloadClick(int position, int type) {
                try {
                    Collections.sort(mNote.getAttachmentList(), Utilty.attachmentComparator);
                    // Looks for the file by name in the download directory; if it is already
                    // there, the path is shown instead of downloading again. Any failure, such as
                    // a bad position, is caught and printed.
                    String filePath = AppUtils.getDownloadDir(MemoDetailActivity.this)
                            + File.separator + mNote.getAttachmentList().get(position).getName();
                    File file = new File(filePath);
                    if (!file.exists()) {
                        Utilty.downloadFile(MemoDetailActivity.this,
                                mNote.getAttachmentList().get(position));
                    } else {
                        Toast.makeText(MemoDetailActivity.this, mContext.getString(R.string
                                        .sch_file_exits) + "\n" + mContext.getString(R.string
                                        .sch_file_catalog) + filePath,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onImageLongClick(int position, View view) {
                return false;
            }

            @Override
            public void onFileClick(int position) {
                // Opens the file preview by name and id after sorting, so the position names the
                // same attachment the adapter showed.
                Collections.sort(mNote.getAttachmentList(), Utilty.attachmentComparator);
                Intent intentFilePreview = new Intent(mContext, FilePreviewActivity.class);
                intentFilePreview.putExtra("DOWNLOAD_FILE_NAME",
                        mNote.getAttachmentList().get(position).getName());
                intentFilePreview.putExtra("DOWNLOAD_FILE_ID",
                        mNote.getAttachmentList().get(position).getId());
                mContext.startActivity(intentFilePreview);
                MemoDetailActivity.this.overridePendingTransition(R.anim.sch_slide_in_right,
                        R.anim.sch_slide_out_right);
            }

            @Override
            public void onFileDeleteClick(int position) {
                // File rows ask for confirmation before removal; photo deletion through
                // onDeleteItemClick removes at once.
                Utilty.showConfirmDialog(mContext, R.string.sch_title_alert,
                        R.string.sch_message_confirm_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeAttachmentItem(position);
                            }
                        });
            }

            @Override
            public void onItemListChangeCallBack(int count) {
            }
        });
    }

    /**
     * Maps a uri to a file path: null gives null, no scheme or a file scheme gives the uri path, a
     * content scheme gives the DATA column of the first row, and any other scheme gives null.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[]{ImageColumns.DATA},
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private void removeAttachmentItem(int position) {
        // The adapter row is removed first, then the note's list is sorted and the same position
        // removed, so both lists must be in the same order. The saved update then sends only the
        // files mask.
        mAttachmentAdapter.notifyItemRemovedAndData(position);
        Collections.sort(mNote.getAttachmentList(), Utilty.attachmentComparator);
        mNote.getAttachmentList().remove(position);
        sendBroadCastUpdate(NoteData.MASK_FILES);
    }

    private void moveMemoToGroup(int groupIndex) {
        // groupIndex must be a valid position in noteGroups. The server update has no callback, so
        // the success message shows whatever the outcome; the caller sends the grouping broadcast.
        mNote.setGroup(noteGroups.get(groupIndex));
        mScheduleClient.updateNote_Group(mNote, null);
        showMessage(R.string.sch_change_group_success);
    }

    private void sendBroadCastGrouping() {
        Intent intent = new Intent("ACTION_GROUPING_MEMO_SCHEDULE");
        intent.putExtra("EXTRA_NOTE_OBJECT", mNote);
        intent.putExtra("EXTRA_MEMO_GROUP", noteGroups);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendBroadCastDelelte() {
        sendBroadCastDelelte(false);
    }

    private void sendBroadCastDelelte(boolean isDelete) {
        Intent data = new Intent();
        data.setAction("ACTION_DELETE_MEMO");
        // Carries only the note id under the schedule id key, limited to this app's package.
        data.putExtra("EXTRA_SCHEDULE_ID", mNote.getId());
        data.setPackage(getPackageName());
        sendBroadcast(data);
    }

    private void sendBroadCastUpdate(long mask) {
        // In schedule-to-memo mode nothing is saved; the note is returned through the confirm menu
        // item instead.
        if (isScheduleToMemo) {
            return;
        }
        // The mask tells the server which fields changed. The update broadcast goes out only after
        // the save succeeds, with the note, the mask and the group list; on error the server's
        // message is shown.
        ScheduleClient.getInstance().updateNote(mask, mNote, new Callback() {
            @Override
            public void onSuccess() {
                mIntent.putExtra("EXTRA_NOTE_OBJECT", mNote);
                mIntent.putExtra("EXTRA_NOTE_MASK", mask);
                mIntent.putExtra("EXTRA_NOTE_GROUPS", noteGroups);
                mIntent.setPackage(getPackageName());
                sendBroadcast(mIntent);
            }

            @Override
            public void onError(ErrorMsg error) {
                showMessage(error.getErrorMsg());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sch_menu_select_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The more item is enabled each time the menu is prepared. In schedule-to-memo mode the
        // confirm item is shown and more is hidden; otherwise both keep their visibility from the
        // menu resource.
        MenuItem more = menu.findItem(R.id.sch_menu_schedule_more);
        MenuItem right = menu.findItem(R.id.sch_menu_right);
        more.setEnabled(true);
        if (isScheduleToMemo) {
            right.setVisible(true);
            more.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, confirm broadcasts the note and closes, and more toggles the bottom
        // sheet. Returning true marks every item as handled, including unknown ones.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.sch_menu_right) {
            Intent data = new Intent();
            data.setAction("ACTION_SCHEDULE_TO_MEMO_DATA");
            data.putExtra("EXTRA_NOTE_OBJECT", mNote);
            data.setPackage(getPackageName());
            sendBroadcast(data);
            finish();
        } else if (item.getItemId() == R.id.sch_menu_schedule_more) {
            if (mSweetSheet.isShow()) {
                mSweetSheet.dismiss();
            }else {
                mSweetSheet.show();
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back closes an open bottom sheet first and leaves the screen only on the next press.
        if (mSweetSheet.isShow()) {
            mSweetSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and getIntentData set up: subscriptions, the manager callback, all
        // three receivers and the layout listener. The listener is removed by the method matching
        // the API level.
        subscriptions.unsubscribe();
        if (mScheduleManager != null) {
            mScheduleManager.unRegScheduleManageCallback(scheduleCallback);
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        unregisterReceiver(networkReceiver);
        unregisterReceiver(mReceiver);
        // 移除 mLayoutChangeListener
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().getViewTreeObserver()
                    .removeOnGlobalLayoutListener(mLayoutChangeListener);
        } else {
            getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(
                    mLayoutChangeListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch is checked before the null-data check because it reads the photo from
        // the picker's file, not from data. The photo is first rotated upright, then turned into
        // an attachment.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CAMERA) {
            takePhotoResult();
            File mTakePhotoFile = imagePicker.getTakeImageFile();
            if (mTakePhotoFile.exists()) {
                Attachment attachment = uploadAttachment(mTakePhotoFile);
                mAttachmentAdapter.addAttachment(attachment);
                sendBroadCastUpdate(NoteData.MASK_FILES);
            }
            return;
        }
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
                // -1 is the default when the preview deleted nothing.
                int position = data.getIntExtra("EXTRA_PHOTO_DEAL_POSITION", -1);
                if (position != -1) {
                    removeAttachmentItem(position);
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE) {
                // Each chosen image becomes an attachment; one update covers the whole batch.
                List<String> mSelected = PicturePickerUtils.obtainResult(getContentResolver(), data);
                if (null != mSelected && !mSelected.isEmpty()) {
                    List<Attachment> attachmentList = new ArrayList<>();
                    for (String fileName : mSelected) {
                        File file = new File(fileName);
                        attachmentList.add(uploadAttachment(file));
                    }
                    mAttachmentAdapter.addAttachments(attachmentList);
                    sendBroadCastUpdate(NoteData.MASK_FILES);
                }
            } else if (requestCode == REQUEST_CODE_PICK_FILE) {
                ArrayList<String> paths = data.getStringArrayListExtra(
                        "EXTRA_SELECTED_PATH");
                if (paths != null && !paths.isEmpty()) {
                    ArrayList<Attachment> attachmentList = new ArrayList<>();
                    for (String path : paths) {
                        Attachment attachment = uploadAttachment(new File(path));
                        attachmentList.add(attachment);
                    }
                    mAttachmentAdapter.addAttachments(attachmentList);
                    sendBroadCastUpdate(NoteData.MASK_FILES);
                }
            } else if (requestCode == REQUEST_CODE_NOTE_TO_SCHEDULE) {
                // The note was turned into a schedule, so this screen closes.
                finish();
            } else if (requestCode == REQUEST_CODE_RECORD) {
                // Recording paths whose files no longer exist are skipped.
                List<String> paths = data.getStringArrayListExtra(
                        "EXTRA_RECORD_PATH");
                if (null != paths && !paths.isEmpty()) {
                    List<Attachment> attachmentList = new ArrayList<>();
                    for (String path : paths) {
                        File file = new File(path);
                        if (file.exists()) {
                            attachmentList.add(uploadAttachment(file));
                        }
                    }
                    // This runs even if every recording was skipped, so an update can be sent
                    // with nothing added.
                    mAttachmentAdapter.addAttachments(attachmentList);
                    sendBroadCastUpdate(NoteData.MASK_FILES);
                }
            }
        }
    }



    /**
     * Builds a local attachment rather than sending anything: the file is copied into app storage
     * under a new local id, marked unsynced and appended to the note's list, which is created if
     * missing. mReceiver later swaps the local id for the server id.
     */
    private Attachment uploadAttachment(File file) {
        Attachment attachment = Attachment.transformFile(file);
        attachment.setRefId(mNote.getId());
        attachment.setType(FileUtils.getMimeType(this,file));
        attachment.setId(idGenerator.generate());
        WLog.d(MemoDetailActivity.class.getSimpleName(),
                "copy attach:" + AppUtils.copyAttachmentFile(mContext, file, attachment.getId()));
        attachment.setSynced(false);
        if (mNote.getAttachmentList() == null) {
            mNote.setAttachmentList(new ArrayList<Attachment>());
        }
        mNote.getAttachmentList().add(attachment);
        return attachment;
    }

    /**
     * Reads the contact's display name, then walks its phone rows; each row overwrites the number,
     * so the last one is kept. Both cursors are closed.
     */
    private void dealWithContacts(Uri uri, String id) {
        Contacts con = new Contacts();
        String name = null;
        String number = null;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER},
                ContactsContract.Contacts._ID + "=?", new String[]{id}, null);
        if (cursor != null && cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME));
            con.setName(name);

            Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (phone != null) {
                while (phone.moveToNext()) {
                    number = phone.getString(phone.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    con.setTel(number);
                }
                phone.close();
            }
            cursor.close();
        }
    }

    @Override
    public void finish() {
        // Every way of closing this screen, including finish calls from menu and result handling,
        // plays the same slide animation.
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right,
                R.anim.sch_slide_out_right);
    }

    private void selectPhoto() {
        // Takes one photo with circular cropping enabled; the file path is read back later through
        // getTakeImageFile.
        imagePicker.setMultiMode(false);
        //可以裁剪
        imagePicker.setCrop(true);
        //圆形
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        imagePicker.takePicture(this, REQUEST_CODE_CAMERA);
    }

    private void takePhotoResult() {

        // Reads the photo's rotation; when it is not zero, the rotated bitmap is written back over
        // the same file as JPEG at quality 100. Write errors are printed and the unrotated file is
        // kept.
        String path = imagePicker.getTakeImageFile().getAbsolutePath();
        int degree = BitmapUtil.getBitmapDegree(path);
        if(degree != 0){
            Bitmap bitmap = BitmapUtil.rotateBitmapByDegree(path,degree);
            if(bitmap != null){
                File file = new File(path);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                            fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
        }


        // Leaves the new photo as the picker's only selected image.
        ImageItem imageItem = new ImageItem();
        imageItem.path = path;
        imagePicker.clearSelectedImages();
        imagePicker.addSelectedImageItem(0, imageItem,true);
    }

    /**
     * Runs on each completed system download and checks the download status.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            queryDownloadStatus();
        }
    };
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a real change in connectivity updates the two voice buttons, so repeated
            // broadcasts with the same state do nothing.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                    && networkAvailable != Utilty.isNetworkConnected(MemoDetailActivity.this.mContext)) {
                networkAvailable = Utilty.isNetworkConnected(MemoDetailActivity.this.mContext);
                fab.setVisibility(networkAvailable ? View.VISIBLE : View.GONE);
                mSecondFloatButton.setVisibility(networkAvailable ? View.VISIBLE : View.GONE);
            }
        }
    };

    /**
     * Message 101 means the audio download finished: the icon returns and playback starts if the
     * file exists. Message 102 carries progress, shown as a percentage such as "45%".
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 101){
                mAudioTextView.setVisibility(View.GONE);
                mAudioImageView.setVisibility(View.VISIBLE);
                try {
                    String audioPath = msg.getData().getString("audioPath");
                    if(!TextUtils.isEmpty(audioPath) && mPlayView != null && new File(audioPath).exists()){
                        mPlayView.playOnAudio();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else if(msg.what == 102){
                int progress = msg.getData().getInt("progress");
                mAudioTextView.setText(progress+"%");
            }
        }
    };

    /**
     * Both overrides only call the base class, so this callback adds no behaviour of its own
     * beyond BaseScheduleCallback.
     */
    private  IScheduleManageCallback scheduleCallback = new BaseScheduleCallback() {

        @Override
        public void reciveHttpRespondInfo(long tag, BaseResponse httpRespond) {
            super.reciveHttpRespondInfo(tag, httpRespond);
        }

        @Override
        public void onProgress(long taskId, long finished, long total, int progress) {
            super.onProgress(taskId, finished, total, progress);
        }

    };
    /**
     * When an attachment upload succeeds for this note (matched by note id), the adapter swaps the
     * attachment's old local id for the new one. Missing ids default to 0, and in schedule-to-memo
     * mode the broadcast is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(isScheduleToMemo){
                return;
            }
            if ("ACTION_ATTACHMENT_UPLOAD_SUCCESS".equals(intent.getAction())) {
                Parcelable obj = intent.getParcelableExtra("EXTRA_ATTACHMENT_REF_OBJ");
                if (obj != null && obj instanceof Note
                        && mNote.getId() == ((Note) obj).getId()) {
                    long oldId = intent.getLongExtra("EXTRA_ATTACHMENT_OLD_ID", 0);
                    long newId = intent.getLongExtra("EXTRA_ATTACHMENT_NEW_ID", 0);
                    mAttachmentAdapter.updateAttachmentId(oldId, newId);
                }
            }

        }
    };
}
