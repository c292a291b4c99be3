/*
 * Shows one schedule received as a parcelable extra and lets the user change its detail text,
 * time, urgency, location and attachments, and also share it, delete it or convert it into a note.
 * Each change mutates mSchedule in place and then calls sendBroadCastUpdate with a mask naming the
 * changed field; on success the whole schedule and the mask are broadcast inside this package. A
 * bottom menu sheet leads to pickers and editors whose results come back through onActivityResult,
 * while recording starts from the menu and stops when the toolbar title is tapped. Attachment
 * positions reported by the adapter are used as indexes into mSchedule's list only after that list
 * is sorted with Utilty.attachmentComparator, so the adapter and the list must keep the same
 * order. A broadcast receiver swaps attachment ids after uploads and closes the screen when a
 * schedule-to-memo action is broadcast.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mingle.entity.MenuEntity;
import com.mingle.sweetpick.DimEffect;
import com.mingle.sweetpick.SweetSheet;
import com.mingle.sweetpick.ViewPagerDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.AttachmentAdapter;
import com.zalmevel.teams.app.cooperation.custom.CustomRecordPlayView;
import com.zalmevel.teams.app.cooperation.custom.FabLayout;
import com.zalmevel.teams.app.cooperation.custom.ShareWaySelectDialog;
import com.zalmevel.teams.app.cooperation.custom.UrgencyDialog;
import com.zalmevel.teams.app.cooperation.custom.imagePicker.CropImageView;
import com.zalmevel.teams.app.cooperation.custom.imagePicker.ImageItem;
import com.zalmevel.teams.app.cooperation.custom.imagePicker.ImagePicker;
import com.zalmevel.teams.app.cooperation.eteams.manager.CooperateBridgeManage;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateUtility;
import com.zalmevel.teams.app.cooperation.manager.BaseScheduleCallback;
import com.zalmevel.teams.app.cooperation.manager.FileDownloadListenter;
import com.zalmevel.teams.app.cooperation.manager.FileDownloadManager;
import com.zalmevel.teams.app.cooperation.manager.IScheduleManageCallback;
import com.zalmevel.teams.app.cooperation.manager.ScheduleManager;
import com.zalmevel.teams.app.cooperation.utils.BitmapUtil;
import com.zalmevel.teams.app.cooperation.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.utils.MediaUtils;
import com.zalmevel.teams.app.cooperation.utils.StatusBarUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.domain.ScheduleAddress;
import com.zalmevel.teams.schedule.domain.ScheduleImportantLevel;
import com.zalmevel.teams.schedule.eteams.domain.ConversationDomain;
import com.zalmevel.teams.schedule.eteams.domain.CooperateModule;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.json.ScheduleData;
import com.zalmevel.teams.schedule.util.AppUtils;
import com.zalmevel.teams.schedule.util.GsonUtil;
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

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import skin.support.content.res.SkinCompatResources;

/**
 * This is schedule detail activity
 *
 * @see SwipeBaseActivity
 */
public class ScheduleDetailActivity extends SwipeBaseActivity implements SweetSheet.OnMenuItemClickListener {

    /**
     * Request codes for the screens this activity starts for a result. onActivityResult picks its
     * branch by these values alone, so each must stay distinct from the others, including
     * REQUEST_CODE_SCHEDULE_TO_MEMO below.
     */
    public static final int REQUEST_CODE_CHOOSE = 23;
    public static final int REQUEST_CODE_MAP_POSITION = 19;
    public static final int REQUEST_CODE_PICK_FILE = 20;
    public static final int REQUEST_CODE_RECORD = 17;
    public static final int REQUEST_CODE_CAMERA = 24;
    public static final int REQUEST_CODE_PHOTO_PREVIEW = 22;
    public static final int REQUEST_CODE_MODIFY_SCHEDULE_TIME = 32;
    /**
     * 修改日程跳转去修改待办 REQUEST_CODE
     */
    public static final int REQUEST_CODE_SCHEDULE_TO_MEMO = 34;

    /**
     * Bottom menu sheet built in initBottomMenu. The more toolbar item toggles it and back closes
     * it first, so it must exist before bindEvents, onOptionsItemSelected or onBackPressed run.
     */
    private SweetSheet mSweetSheet;

    /**
     * These view references are filled by the findViewById calls in onCreate, right after
     * setContentView. They are null before that, so no method here may touch them earlier.
     */
    TextView mTvItemTime;//创建时间
    SmartRefreshLayout refreshLayout;
    View contentLayout;
    RelativeLayout rl_time_and_urgency;

    TextView mTvDate;
    TextView tv_time;
    TextView tv_repeat_message;

    /**
     * Shows the urgency as a coloured dot set by initImportantLevel. Tapping it, or tapping
     * mTvUrgency, opens the urgency dialog.
     */
    TextView iv_urgency;
    TextView mTvUrgency;

    EditText mEditText;
    RecyclerView attachmentListView;
    View positionView;
    TextView tvPositionTitle;
    TextView tvPositionDetail;
    FabLayout fabLayout;
    FloatingActionButton fab;
    RelativeLayout mTopRelativelayout;
    View mEmptyView;
    View mLineView;
    /**
     * The source row and its two texts are filled in initialize only for chat-sourced schedules,
     * which is also where the row is made visible.
     */
    private LinearLayout mLlScheduleSource;
    private TextView mTvOriginalContent;
    private TextView mTvSourceName;

    /**
     * Singletons fetched in getIntentData. scheduleCallback is registered on mScheduleManager
     * there and unregistered in onDestroy, so the two calls must stay paired.
     */
    private ScheduleManager mScheduleManager;
    private FileDownloadManager mFileDownloadManager;

    /**
     * Gives each new attachment a local id in uploadAttachment. The same id names the copied file
     * and is later swapped for the id carried by an upload-success broadcast.
     */
    private LongIdGenerator longIdGenerator;

    private ImagePicker imagePicker;
    /**
     * The schedule being shown and edited. Each edit mutates this object and then sends it whole
     * with a mask. The time editor's result replaces it with a new object, so nothing should hold
     * on to an older reference.
     */
    private Schedule mSchedule;

    /**
     * Broadcast intent for ACTION_UPDATE_SCHEDULE, created once in initialize and reused. Each
     * successful update overwrites its schedule and mask extras before it is sent again.
     */
    private Intent mIntent;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Created with the activity, so the listeners set in initialize and bindEvents are in place
     * before it is given to the RecyclerView.
     */
    private AttachmentAdapter mAttachmentAdapter = new AttachmentAdapter();
    /**
     * bundle holds a preview return position that the exit shared element callback reads once and
     * then clears. sharedView is the image view that opened the preview and is mapped back as the
     * shared element.
     */
    private Bundle bundle;
    private View sharedView;

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_LIST = 1;
    public static final int TYPE_NUMBER = 2;
    public static final int TYPE_CHECK_BOX = 3;
    private int urgencyPosition;
    /**
     * Recorder prepared in initRecord. checkPermission names the file and starts recording, and a
     * title tap or onDestroy stops and saves it.
     */
    private MediaUtils mediaUtils;
    /**
     * Views of the audio row tapped most recently. Each tap overwrites them, so the handler
     * updates whichever row was tapped last, even when a download started from an earlier row
     * finishes later.
     */
    private CustomRecordPlayView mPlayView;
    private ImageView mAudioImageView;
    private TextView mAudioTextView;
    /**
     * Download callbacks post here instead of touching views directly. 101 means the download
     * finished: the progress text is swapped back for the play icon, and playback starts only if
     * the returned path is non-empty and the file exists. 102 carries a progress value, so 42 is
     * shown as "42%".
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 101) {
                mAudioTextView.setVisibility(View.GONE);
                mAudioImageView.setVisibility(View.VISIBLE);
                if (mPlayView != null) {
                    try {
                        String path = msg.getData().getString("audioPath");
                        if (!TextUtils.isEmpty(path)) {
                            if (new File(path).exists()) {
                                mPlayView.playOnAudio();
                            }
                        }
                    } catch (Exception e) {
                        // A failure while checking the file or starting playback is logged and
                        // dropped. The play icon has already been restored above, so the row still
                        // returns to its normal look.
                        e.printStackTrace();
                    }
                }

            } else if (msg.what == 102) {
                int progress = msg.getData().getInt("progress");
                mAudioTextView.setText(progress + "%");
            }
        }
    };
    /**
     * Registered with ScheduleManager in getIntentData. Both overrides only call
     * BaseScheduleCallback, so this registration behaves exactly as the base class does.
     */
    private IScheduleManageCallback scheduleCallback = new BaseScheduleCallback() {

        public void onProgress(long requestId, long count, long current, int progress) {
            super.onProgress(requestId, count, current, progress);
        }

        public void reciveHttpRespondInfo(long requestId, BaseResponse response) {
            super.reciveHttpRespondInfo(requestId, response);
        }
    };

    /**
     * Passes the schedule as a parcelable extra and slides in from the right.
     */
    public static void launch(Fragment fragment, int requestCode, Schedule schedule) {
        Intent intent = new Intent(fragment.getContext(), ScheduleDetailActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_OBJECT", schedule);
        fragment.startActivityForResult(intent, requestCode);
        //右进
        fragment.getActivity().overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would return null
        // otherwise.
        setContentView(R.layout.sch_activity_schedule_detail);
        mTvItemTime = (TextView) findViewById(R.id.sch_tv_item_time);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.sch_refreshLayout);
        contentLayout = findViewById(R.id.sch_content_layout);
        rl_time_and_urgency = (RelativeLayout) findViewById(R.id.sch_rl_time_and_urgency);
        mTvDate = (TextView) findViewById(R.id.sch_tv_date);
        tv_time = (TextView) findViewById(R.id.sch_tv_time);
        tv_repeat_message = (TextView) findViewById(R.id.sch_tv_repeat_message);
        iv_urgency = (TextView) findViewById(R.id.sch_iv_urgency);
        mTvUrgency = (TextView) findViewById(R.id.sch_tv_urgency);
        mEditText = (EditText) findViewById(R.id.sch_et_schedule_detail);
        attachmentListView = (RecyclerView) findViewById(R.id.sch_attachment_list_view);
        positionView = findViewById(R.id.sch_position_view);
        tvPositionTitle = (TextView) findViewById(R.id.sch_tv_location_title);
        tvPositionDetail = (TextView) findViewById(R.id.sch_tv_location_detail);
        fabLayout = (FabLayout) findViewById(R.id.sch_fab_layout);
        fab = (FloatingActionButton) findViewById(R.id.sch_fab);
        mTopRelativelayout = (RelativeLayout) findViewById(R.id.sch_rl_top);
        mEmptyView = findViewById(R.id.sch_empty_view);
        mLineView = findViewById(R.id.sch_line_view);
        mLlScheduleSource = (LinearLayout) findViewById(R.id.ll_schedule_source);
        mTvOriginalContent = (TextView) findViewById(R.id.tv_original_content);
        mTvSourceName = (TextView) findViewById(R.id.tv_source_name);
        // The position row gets this listener now and a second one in bindEvents, which replaces
        // it. Both open the map picker with the current address.
        findViewById(R.id.sch_position_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPosition();
            }
        });

        // Order matters here. getIntentData loads mSchedule, which initialize reads. initialize
        // builds mSweetSheet, which bindEvents needs. handleScheduleDetail fills the text field
        // before bindEvents attaches the TextWatcher, so the initial fill sends no update.
        getIntentData();
        // The receiver is registered before the views are filled and stays registered until
        // onDestroy.
        register();
        initialize();
        bindEvents();
        initRecord();

        // The toolbar is transparent, so top views are padded for the status bar drawn over them.
        StatusBarUtil.immersive(this);
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.sch_view_top));
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.sch_netSv_detail));//顶部状态栏
        StatusBarUtil.setPaddingSmart(this, getToolbar());//顶部标题栏
        StatusBarUtil.setMargin(this, mTvItemTime);

        StatusBarUtil.setPaddingSmart(this, getBlurView());//顶部标题栏
    }

    /**
     * Sets up the recorder and turns the toolbar title into the stop control for a running
     * recording. The listener compares the title text with the recording string, so a stop only
     * happens while the title shows exactly that string.
     */
    private void initRecord() {
        mediaUtils = new MediaUtils(this);
        mediaUtils.setRecorderType(0);

        // Recordings are written into the app's record directory. The file name is chosen for each
        // recording in checkPermission.
        mediaUtils.setTargetDir(FileUtils.getRecordPath(this));

        setTitleListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A title tap acts only while the title reads the recording text. Otherwise it is
                // ignored.
                if (!getCustomTitle().equals(mContext.getResources().getString(R.string.sch_recording))) {
                    return;
                }
                stopAnimation();
                hideRecordView();
                // Stops and saves the recording before its path is read.
                mediaUtils.stopRecordSave();
                String targetFilePath = mediaUtils.getTargetFilePath();

                Toast.makeText(mContext, getResources().getString(R.string.sch_record_over), Toast.LENGTH_SHORT).show();
                Toast.makeText(mContext, getResources().getString(R.string.sch_record_file_save_to) + targetFilePath, Toast.LENGTH_LONG).show();

                // An empty path means no recording file was reported, so nothing is added and no
                // update is sent.
                if (!TextUtils.isEmpty(targetFilePath)) {
                    File recordFile = new File(targetFilePath);
                    // uploadAttachment has already appended the attachment to mSchedule's list.
                    // The adapter row is added only after the duration step below, whether that
                    // step succeeded or not.
                    Attachment attachment = uploadAttachment(recordFile);
                    MediaPlayer mp = new MediaPlayer();
                    try {
                        //获取声音文件的时间长度
                        mp.setDataSource(mContext, Uri.fromFile(recordFile));
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mp.prepare();
                        // MediaPlayer reports the duration in milliseconds. A value of 0 is not
                        // stored, and a failure to read it still adds the attachment without a
                        // duration.
                        int duration = mp.getDuration();
                        Log.i("Duration", "file:duration:" + duration);

                        if (duration != 0) {
                            attachment.setDuration(String.valueOf(duration));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The player is released in every case, including a failed prepare, so
                        // each recording check opens and closes exactly one MediaPlayer.
                        mp.release();
                    }
                    // Both the adapter and mSchedule hold the new attachment before the MASK_FILES
                    // update is sent, so the sent schedule includes it. For example, a recording
                    // of 3.5 seconds is sent with the duration "3500".
                    mAttachmentAdapter.addAttachment(attachment);
                    sendBroadCastUpdate(ScheduleData.MASK_FILES);
                }
            }
        });
    }

    /**
     * Fetches the manager singletons and the schedule from the launching intent. The intent must
     * carry EXTRA_SCHEDULE_OBJECT, as launch sets it, because initImportantLevel, modifyTime and
     * other steps in initialize read mSchedule without first checking it for null.
     */
    private void getIntentData() {
        mScheduleManager = ScheduleManager.getInstance(this);
        mScheduleManager.regScheduleManageCallback(scheduleCallback);

        mFileDownloadManager = FileDownloadManager.getInstance(this);
        mSchedule = getIntent().getParcelableExtra("EXTRA_SCHEDULE_OBJECT");

    }

    /**
     * Listens for two actions. Upload results swap attachment ids, and the schedule-to-memo action
     * closes this screen. onDestroy unregisters it.
     */
    private void register() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ACTION_ATTACHMENT_UPLOAD_SUCCESS");
        mFilter.addAction("ACTION_SCHEDULE_TO_MEMO_DATA");
        registerReceiver(scheduleReceiver, mFilter);
    }

    /**
     * Fills the screen from mSchedule: menu sheet, time text, detail text, creation time,
     * location, attachment list, urgency, shared element callback and source row. mContext is set
     * first because listeners and toasts created later use it.
     */
    private void initialize() {
        mContext = this;
        positionView.setVisibility(View.GONE);
        getBlurView().setVisibility(View.VISIBLE);
        getToolbar().setBackgroundColor(Color.TRANSPARENT);//toolbar透明背景
        refreshLayout.setEnableLoadMore(false);
        // The root's top margin is zeroed because status bar padding is applied later in onCreate.
        View topView = findViewById(R.id.sch_root);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
        lp.topMargin = 0;
        topView.setLayoutParams(lp);

        longIdGenerator = new LongIdGenerator();
        imagePicker = ImagePicker.getInstance();

        // initBottomMenu reads mSchedule to decide whether to add the source entry, so it needs
        // the schedule loaded by getIntentData.
        initBottomMenu();
        modifyTime();
        handleScheduleDetail();
        mIntent = new Intent("ACTION_UPDATE_SCHEDULE");
        setCustomTitle(R.string.sch_title_schedule_detail);
        // The creation time is wrapped in HTML so it renders grey after the label.
        mTvItemTime.setText(Html.fromHtml(getResources().getString(R.string.sch_str_oncreate) + " <font color='#999999'>" + Utilty.getTimeSpecialDisplay(mSchedule.getCreateTime(), this) + "</small></font>"));
        initPositionView(mSchedule.getScheduleAddress());
        // Nested scrolling is turned off on the list, so a scroll gesture moves the surrounding
        // scroll view rather than the list on its own.
        ViewCompat.setNestedScrollingEnabled(attachmentListView, false);
        attachmentListView.setLayoutManager(new LinearLayoutManager(this));
        mAttachmentAdapter.setOnClickPlayAudioViewListener(new AttachmentAdapter.OnClickPlayAudioViewListener() {

            @Override
            public void onClickAudiowView(final CustomRecordPlayView recordView, AttachmentAdapter.AttachmentItem item) {
                Attachment attachment = new Attachment();
                attachment.setId(item.id);
                attachment.setName(item.name);
                mPlayView = recordView;
                mAudioImageView = (ImageView) recordView.findViewById(R.id.sch_audio_play_view);
                mAudioTextView = (TextView) recordView.findViewById(R.id.sch_progress_text);

                mAudioImageView.setVisibility(View.GONE);
                mAudioTextView.setVisibility(View.VISIBLE);

                // The download callbacks post messages to mHandler instead of touching views. The
                // handler was created with the activity on the main thread, so the row updates run
                // there.
                mFileDownloadManager.autoDownloadAttachment(attachment, new FileDownloadListenter() {

                    @Override
                    public void onSuccess(String path) {

                        Message msg = new Message();
                        msg.what = 101;
                        Bundle data = new Bundle();
                        data.putString("audioPath", path);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(long count, long current, int progress) {
                        Message msg = new Message();
                        msg.what = 102;
                        Bundle data = new Bundle();
                        data.putInt("progress", progress);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });
        attachmentListView.setAdapter(mAttachmentAdapter);
        attachmentListView.setItemAnimator(null);
        // Attachments present on load fill the adapter once. A null list shows no rows, and
        // uploadAttachment creates the list when the first file is added.
        if (mSchedule.getAttachments() != null) {
            mAttachmentAdapter.addNewAttachments(mSchedule.getAttachments());
        }
        fabLayout.setVisibility(View.GONE);

        initImportantLevel();
        // The shared element remap and scene transition below are used only on API 22 and above.
        if (Build.VERSION.SDK_INT >= 22) {
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Sorts with the same comparator used before every positional lookup in this
                    // class, so the returned position picks the same attachment the preview was
                    // opened with.
                    Collections.sort(mSchedule.getAttachments(), Utilty.attachmentComparator);
                    // Applies only when bundle is set, and clears it afterwards, so the shared
                    // element is remapped once per return. The element is keyed by the attachment
                    // id, the same name used when the preview was launched.
                    if (bundle != null) {
                        // A missing position extra defaults to 0, the first attachment in sorted
                        // order.
                        int position = bundle.getInt("EXTRA_PHOTO_BACK_POSITION", 0);
                        //Map清空，并将共享元素重新put进去
                        sharedElements.clear();
                        names.clear();
                        sharedElements.put(String.valueOf(mSchedule.getAttachments().get(position).getId()),
                                sharedView);
                        bundle = null;
                    }
                }
            });
        }
        //初始化日程来源信息
        try {
            // The conversation string is parsed with Gson into a ConversationDomain, and its
            // original content and chat title fill the row. Any failure while reading or parsing
            // is caught and logged, and the row keeps whatever had been filled before the failure.
            if (mSchedule != null
                    && mSchedule.getOfficeSourceDomain() != null) {
                if (CooperateModule.isChat(mSchedule.getOfficeSourceDomain().getModule())) {
                    mLlScheduleSource.setVisibility(View.VISIBLE);
                    String content = mSchedule.getOfficeSourceDomain().getConversation();
                    // An empty conversation leaves the row visible with the texts from its layout.
                    if (!TextUtils.isEmpty(content)) {
                        ConversationDomain domain = GsonUtil.getObject(content, ConversationDomain.class);
                        if (domain != null) {
                            mTvOriginalContent.setText(domain.getOriginalContent());
                            // The title is set only when the matching single or group chat title
                            // is non-empty.
                            if (CooperateModule.isSingleChat(mSchedule.getOfficeSourceDomain().getModule())) {
                                if (!TextUtils.isEmpty(domain.getSingleChatTitle())) {
                                    mTvSourceName.setText(getString(R.string.sch_source_single_chat, domain.getSingleChatTitle()));
                                }
                            } else if (CooperateModule.isGroupChat(mSchedule.getOfficeSourceDomain().getModule())) {
                                if (!TextUtils.isEmpty(domain.getGroupChatTitle())) {
                                    mTvSourceName.setText(getString(R.string.sch_source_group_chat, domain.getGroupChatTitle()));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理日程内容 方便填写内容时使用
     */
    private void handleScheduleDetail() {
        // Without a schedule the field keeps its layout text and hint.
        if (mSchedule == null)
            return;
        // Chat-sourced schedules get a conversion hint, and an empty field when the stored name is
        // the system default text.
        if (mSchedule.getOfficeSourceDomain() != null && CooperateModule.isChat(mSchedule.getOfficeSourceDomain().getModule())) {
            mEditText.setHint(getString(R.string.sch_add_convert_schedule_detail));
            if (CooperateUtility.judgeScheduleDetailIsEmpty(this, mSchedule)) {//如果内容包含系统默认内容 则不显示
                mEditText.setText("");
            } else {
                mEditText.setText(mSchedule.getName());
            }
        } else {
            mEditText.setHint(getString(R.string.sch_hint_schedule_detail));
            mEditText.setText(mSchedule.getName());
        }
    }

    /**
     * Menu entries are paged five per page with a dimmed background.
     */
    private void initBottomMenu() {
        // The sheet is hosted in rl_root_base, a layout field inherited from the base activity.
        // Its menu list is fixed when the activity is created.
        mSweetSheet = new SweetSheet(rl_root_base);

        //设置数据源 (数据源支持设置 list 数组，也支持从菜单中获取)
        mSweetSheet.setMenuList(getMoreData());

        mSweetSheet.setDelegate(new ViewPagerDelegate(5));

        mSweetSheet.setBackgroundEffect(new DimEffect(2));
    }

    /**
     * Builds the entries in display order: picture, camera, recording, attachment, to-memo,
     * location, share and delete. A source entry is added last only when the schedule has a
     * non-empty source module. All entries use the same themed text colour. onItemClick matches
     * entries by menu id rather than position, so reordering them changes only the layout.
     */
    private ArrayList<MenuEntity> getMoreData() {
        ArrayList<MenuEntity> list = new ArrayList<>();

        //添加 item 的依次顺序和 添加 item 顺序一致
        MenuEntity menuEntity2 = new MenuEntity(R.drawable.sch_icon_menu_picture,
                SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                getString(R.string.sch_str_picture),
                R.id.sch_menu_picture);
        list.add(menuEntity2);

        MenuEntity menuEntity3 = new MenuEntity(R.drawable.sch_icon_menu_camera,
                SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                getString(R.string.sch_str_camera),
                R.id.sch_menu_camera);
        list.add(menuEntity3);

        MenuEntity menuEntity4 = new MenuEntity(R.drawable.sch_icon_menu_voice,
                SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                getString(R.string.sch_str_recording),
                R.id.sch_menu_voice);
        list.add(menuEntity4);
        MenuEntity menuEntity5 = new MenuEntity(R.drawable.sch_icon_menu_attachment,
                SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                getString(R.string.sch_str_attachment),
                R.id.sch_menu_attachment);
        list.add(menuEntity5);

        MenuEntity menuEntity6 = new MenuEntity(R.drawable.sch_icon_menu_to_schedule,
                SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                getString(R.string.sch_schedule_to_memo),
                R.id.sch_menu_to_memo);
        list.add(menuEntity6);

        MenuEntity menuEntity7 = new MenuEntity(R.drawable.sch_icon_menu_location,
                SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                getString(R.string.sch_str_position),
                R.id.sch_menu_location);
        list.add(menuEntity7);

        MenuEntity menuEntity8 = new MenuEntity(R.drawable.sch_icon_menu_share,
                SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                getString(R.string.sch_str_share),
                R.id.sch_menu_share);
        list.add(menuEntity8);

        MenuEntity menuEntity9 = new MenuEntity(R.drawable.sch_icon_menu_delete,
                SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                getString(R.string.sch_str_delete),
                R.id.sch_menu_delete);
        list.add(menuEntity9);

        //判断是否有工作来源
        if (mSchedule != null
                && mSchedule.getOfficeSourceDomain() != null && !TextUtils.isEmpty(mSchedule.getOfficeSourceDomain().getModule())) {
            MenuEntity menuEntity = new MenuEntity(R.drawable.sch_icon_menu_source,
                    SkinCompatResources.getColor(this, R.color.sch_common_text_content),
                    getString(R.string.sch_check_source),
                    R.id.sch_menu_source);
            list.add(menuEntity);
        }
        return list;
    }

    /**
     * Up to 10 images, with the camera offered inside the picker.
     */
    private void initPhotoPick() {
        // The selected images come back under REQUEST_CODE_CHOOSE and are turned into file paths
        // in onActivityResult.
        Picker.from(this)
                .count(10)
                .enableCamera(true)
                .setEngine(new PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * urgencyPosition follows the setUrgencyLevel cases (0 very important, 1 important, 2 normal)
     * and preselects the dialog item. A null or unknown level shows as normal.
     */
    private void initImportantLevel() {
        // Compares against enum constant names, so the stored string must match exactly.
        // "important" gives the important dot and position 1, while "Important" or null falls
        // through to normal and position 2.
        if (ScheduleImportantLevel.veryImportant.name()
                .equals(mSchedule.getUrgencyLevel())) {
            iv_urgency.setBackgroundResource(R.drawable.sch_veryimportant_point);
            mTvUrgency.setText(getResources().getString(R.string.sch_urgency_level_very_important));
            urgencyPosition = 0;
        } else if (ScheduleImportantLevel.important.name()
                .equals(mSchedule.getUrgencyLevel())) {
            iv_urgency.setBackgroundResource(R.drawable.sch_important_point);
            mTvUrgency.setText(getResources().getString(R.string.sch_urgency_level_important));
            urgencyPosition = 1;
        } else {
            iv_urgency.setBackgroundResource(R.drawable.sch_normal_point);
            mTvUrgency.setText(getResources().getString(R.string.sch_urgency_level_normal));
            urgencyPosition = 2;
        }
    }

    /**
     * A null address hides the whole location row. Otherwise the title and snippet are shown as
     * given.
     */
    private void initPositionView(ScheduleAddress scheduleAddress) {

        positionView.setVisibility(scheduleAddress == null ? View.GONE : View.VISIBLE);
        if (scheduleAddress != null) {

            tvPositionTitle.setText(scheduleAddress.getAddressTitle());
            tvPositionDetail.setText(scheduleAddress.getAddressSnippet());
        }

    }

    /**
     * Opens the map picker on the current address, which may be null. The chosen address returns
     * under REQUEST_CODE_MAP_POSITION, where a null result clears it.
     */
    public void openPosition() {
        MapPositionActivity.launch(this, REQUEST_CODE_MAP_POSITION, mSchedule.getScheduleAddress());
    }

    /**
     * Wires listeners for time, detail text, urgency, location, attachment rows and the source
     * row. Each listener that changes data ends by calling sendBroadCastUpdate with the mask of
     * the changed field.
     */
    private void bindEvents() {
        tv_time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The time editor gets the whole schedule and returns a changed copy with its own
                // mask under REQUEST_CODE_MODIFY_SCHEDULE_TIME.
                ScheduleTimeSetActivity.launch(ScheduleDetailActivity.this,
                        REQUEST_CODE_MODIFY_SCHEDULE_TIME, mSchedule);
            }
        });
        // Date and repeat text forward taps to tv_time, so all three open the same time editor.
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_time.performClick();
            }
        });
        tv_repeat_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_time.performClick();
            }
        });
        // Menu picks from the sheet arrive in onItemClick below.
        mSweetSheet.setOnMenuItemClickListener(this);

        // Each change sends a full update with MASK_NAME, so typing five characters sends five
        // update requests, one per keystroke.
        mEditText.addTextChangedListener(new TextWatcher() {

            String tempText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                tempText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the field is cleared, the name falls back to the text before this edit.
                // Deleting the last "a" leaves the name as "a", so this path never stores an empty
                // name.
                String name = TextUtils.isEmpty(s) ? tempText : s.toString();
                mSchedule.setName(name);
                sendBroadCastUpdate(ScheduleData.MASK_NAME);
            }
        });
        iv_urgency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrgencyDialog.Builder builder = new UrgencyDialog.Builder(ScheduleDetailActivity.this);
                // The dialog opens on the current urgencyPosition. Only onCheckChange changes the
                // level. The other buttons just close it.
                final Dialog dialog = builder.createRemindDialog(urgencyPosition);
                builder.setOnItemChangeListener(new UrgencyDialog.ItemChangeDialogImpl() {
                    @Override
                    public void onClickQuick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickAdd() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCheckChange(int position) {
                        // setUrgencyLevel stores the chosen level, sends a MASK_FLAG update and
                        // redraws the dot and label.
                        setUrgencyLevel(position);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Tapping the label behaves like tapping the urgency icon.
        mTvUrgency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_urgency.performClick();
            }
        });
        positionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MapPositionActivity.launch(ScheduleDetailActivity.this, REQUEST_CODE_MAP_POSITION,
                        mSchedule.getScheduleAddress());
            }
        });

        // Handles taps on attachment rows. Image deletes and confirmed file deletes both go
        // through removeAttachmentItem. Every handler that indexes mSchedule's list directly sorts
        // it first.
        mAttachmentAdapter.setAttachmentListener(
                new AttachmentAdapter.AttachmentListener() {

                    @Override
                    public boolean onImageLongClick(int position, View view) {
                        return false;
                    }

                    @Override
                    public void onPhotoItemClick(View view, int position) {
                        // Sorting before reading get(position) keeps list indexes in the order
                        // this class always uses for attachment positions.
                        Collections.sort(mSchedule.getAttachments(), Utilty.attachmentComparator);
                        // API 22 and above opens the preview with a shared element transition
                        // keyed by the attachment id. Older versions use the plain launcher.
                        if (Build.VERSION.SDK_INT >= 22) {
                            // Kept so the exit shared element callback can map this same view back
                            // when the preview returns.
                            sharedView = view;
                            Intent intent = new Intent(ScheduleDetailActivity.this, PhotoPreviewActivity.class);
                            intent.putExtra("EXTRA_PHOTO_BACK_POSITION", position);
                            // The whole sorted list, the tapped attachment and its position all go
                            // to the preview. The transition name is that attachment's id.
                            intent.putParcelableArrayListExtra("EXTRA_ATTACHMENTS", (ArrayList<? extends Parcelable>) mSchedule.getAttachments());
                            intent.putExtra("EXTRA_SELECT_ATTACHMENT", (Parcelable) mSchedule.getAttachments().get(position));
                            ActivityOptionsCompat options = ActivityOptionsCompat
                                    .makeSceneTransitionAnimation(ScheduleDetailActivity.this, view, String.valueOf(mSchedule.getAttachments().get(position).getId()));
                            startActivityForResult(intent, REQUEST_CODE_PHOTO_PREVIEW, options.toBundle());
                        } else {
                            // Older versions pass the same list, tapped attachment and view
                            // through PhotoPreviewActivity's own launcher.
                            PhotoPreviewActivity.launchForResult(ScheduleDetailActivity.this, REQUEST_CODE_PHOTO_PREVIEW,
                                    (ArrayList<Attachment>) mSchedule.getAttachments(), mSchedule.getAttachments().get(position), view);
                        }
                    }

                    @Override
                    public void onItemListChangeCallBack(int count) {
                    }

                    // Image deletes remove the row at once with no confirmation, unlike
                    // onFileDeleteClick below.
                    public void onDeleteItemClick(int position) {
                        removeAttachmentItem(position);
                    }

                    @Override
                    public void onDownloadClick(int position, int downloadButtonViewPosition) {
                        // The expected download path is the download directory, a separator and
                        // the attachment name, so report.pdf is looked up as the download
                        // directory followed by /report.pdf. When that file already exists it is
                        // not fetched again, and its path is shown in a toast instead.
                        try {
                            Collections.sort(mSchedule.getAttachments(), Utilty.attachmentComparator);
                            String exitFilePath = AppUtils.getDownloadDir(ScheduleDetailActivity.this) + File.separator
                                    + mSchedule.getAttachments().get(position).getName();
                            if (new File(exitFilePath).exists()) {
                                Toast.makeText(ScheduleDetailActivity.this, mContext.getString(R.string.sch_file_exits)
                                        + "\n" + mContext.getString(R.string.sch_file_catalog) + exitFilePath, Toast.LENGTH_SHORT).show();
                            } else {
                                Utilty.downloadFile(ScheduleDetailActivity.this, mSchedule.getAttachments().get(position));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The file preview gets the name and id of the attachment at the sorted
                    // position.
                    @Override
                    public void onFileClick(int position) {
                        Collections.sort(mSchedule.getAttachments(), Utilty.attachmentComparator);
                        Intent intent = new Intent(mContext, FilePreviewActivity.class);
                        intent.putExtra("DOWNLOAD_FILE_NAME", mSchedule.getAttachments().get(position).getName());
                        intent.putExtra("DOWNLOAD_FILE_ID", mSchedule.getAttachments().get(position).getId());
                        // Started without a result request, so nothing returns to onActivityResult
                        // from the file preview.
                        mContext.startActivity(intent);
                        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
                    }

                    @Override
                    public void onFileDeleteClick(final int position) {
                        // Deletion waits for the confirm dialog. The final position captured here
                        // is the one removed when the user confirms.
                        Utilty.showConfirmDialog(mContext, R.string.sch_title_alert, R.string.sch_message_confirm_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeAttachmentItem(position);
                            }
                        });
                    }
                }
        );

        // Tapping the source row asks the bridge to locate the source. The source menu item calls
        // onCheckSource instead.
        mLlScheduleSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSchedule != null && mSchedule.getOfficeSourceDomain() != null) {
                    CooperateBridgeManage.getInstance().onSourceAndLocate(mSchedule.getOfficeSourceDomain());
                }
            }
        });
    }

    /**
     * For example, with sorted attachments a, b and c and position 1, the adapter drops its row 1,
     * b is removed from mSchedule's list, and a MASK_FILES update is sent holding a and c.
     */
    private void removeAttachmentItem(int position) {
        mAttachmentAdapter.notifyItemRemovedAndData(position);
        // The adapter row is dropped first. The schedule's list is then sorted and the same index
        // removed, so both must agree on the comparator order or the wrong attachment goes.
        Collections.sort(mSchedule.getAttachments(), Utilty.attachmentComparator);
        mSchedule.getAttachments().remove(position);
        sendBroadCastUpdate(ScheduleData.MASK_FILES);
    }

    /**
     * Announces the deletion by schedule id only, to receivers in this package. This method itself
     * sends no request to ScheduleClient.
     */
    private void sendBroadCastDelelte() {
        Intent intent = new Intent();
        intent.setAction("ACTION_DELETE_SCHEDULE");
        intent.putExtra("EXTRA_SCHEDULE_ID", mSchedule.getId());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // 更新日程并广播修改
    private void sendBroadCastUpdate(final long mask) {
        // Passes the mask and the whole schedule to ScheduleClient.updateSchedule and keeps the
        // returned handle in the inherited wrappers collection. On success it puts mSchedule into
        // the reused mIntent as it stands when the callback runs, not as it was when the call was
        // made, so a later edit may already be included. On error the message is shown and nothing
        // is broadcast.
        wrappers.add(ScheduleClient.getInstance().updateSchedule(mask, mSchedule,
                new com.zalmevel.teams.schedule.callback.Callback() {
                    @Override
                    public void onSuccess() {
                        mIntent.putExtra("EXTRA_SCHEDULE_OBJECT", mSchedule);
                        mIntent.putExtra("EXTRA_SCHEDULE_MASK", mask);
                        mIntent.setPackage(getPackageName());
                        sendBroadcast(mIntent);
                    }

                    @Override
                    public void onError(ErrorMsg errMsg) {
                        showMessage(errMsg.getErrorMsg());
                    }
                }));
    }

    /**
     * Adds the more item, which toggles the menu sheet in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sch_menu_select_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Enables the more item each time the menu is prepared.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem selectMoreMenu = menu.findItem(R.id.sch_menu_schedule_more);
        selectMoreMenu.setEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home goes through onBackPressed, so an open sheet is closed instead of leaving. Every item
     * returns true, so none falls through to the base class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.sch_menu_schedule_more) {
            // The more button toggles the menu sheet.
            if (mSweetSheet.isShow()) {
                mSweetSheet.dismiss();
            } else {
                mSweetSheet.show();
            }
        }
        return true;
    }

    /**
     * Back closes the menu sheet first, and leaves only when it is hidden.
     */
    public void onBackPressed() {
        if (mSweetSheet.isShow()) {
            mSweetSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases the receiver registered in register() and the callback registered in getIntentData.
     */
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
        unregisterReceiver(scheduleReceiver);
        if (mScheduleManager != null) {
            mScheduleManager.unRegScheduleManageCallback(scheduleCallback);
        }
        if (mediaUtils != null) {
            // A recording still running when the screen closes is stopped and saved here, but it
            // is not added as an attachment or sent.
            mediaUtils.stopRecordSave();
        }

    }

    BroadcastReceiver scheduleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // An upload replaces the locally generated attachment id with a new one. The swap
            // applies only when the upload belongs to this schedule. A missing id extra defaults
            // to 0.
            if ("ACTION_ATTACHMENT_UPLOAD_SUCCESS".equals(action)) {
                Parcelable refObject = intent.getParcelableExtra("EXTRA_ATTACHMENT_REF_OBJ");
                // instanceof is false for null, so only a Schedule whose id matches the one shown
                // here reaches the id swap.
                if (refObject != null && refObject instanceof Schedule) {
                    Schedule schedule = (Schedule) refObject;
                    if (mSchedule.getId() == schedule.getId()) {
                        long oldId = intent.getLongExtra("EXTRA_ATTACHMENT_OLD_ID", 0);
                        long newId = intent.getLongExtra("EXTRA_ATTACHMENT_NEW_ID", 0);
                        // For example, old id 5 and new id 9 make the adapter row with id 5 take
                        // id 9.
                        mAttachmentAdapter.updateAttachmentId(oldId, newId);
                    }
                }
            } else if ("ACTION_SCHEDULE_TO_MEMO_DATA".equals(action)) {
                // Every registered instance of this screen receives this package broadcast,
                // including this one when its own to-memo item sends it.
                finish();
            }

        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            // The camera result is read from imagePicker's file rather than from data, so this
            // branch comes before the null-data return.
            if (requestCode == REQUEST_CODE_CAMERA) {
                // takePhotoResult first rotates the saved image in place, so the attachment copies
                // the upright file.
                takePhotoResult();
                File imageFile = imagePicker.getTakeImageFile();
                // If the capture file is missing, no attachment is added and no update is sent.
                if (imageFile.exists()) {
                    Attachment attach = uploadAttachment(imageFile);
                    mAttachmentAdapter.addAttachment(attach);
                    sendBroadCastUpdate(ScheduleData.MASK_FILES);
                }

            } else if (data == null) {
                return;
            } else if (requestCode == REQUEST_CODE_RECORD) {
                //record
                List<String> selectedPathList = data.getStringArrayListExtra("EXTRA_RECORD_PATH");
                if (selectedPathList == null || selectedPathList.isEmpty())
                    return;
                List<Attachment> attachments = new ArrayList<Attachment>();
                for (String path : selectedPathList) {
                    File file = new File(path);
                    // Only paths that still exist become attachments. An empty result list still
                    // sends an update.
                    if (file.exists()) {
                        Attachment attach = uploadAttachment(file);
                        attachments.add(attach);
                    }
                }
                mAttachmentAdapter.addAttachments(attachments);
                sendBroadCastUpdate(ScheduleData.MASK_FILES);

            } else if (requestCode == REQUEST_CODE_MODIFY_SCHEDULE_TIME) {
                // schedule time set
                Schedule returnSchedule = data
                        .getParcelableExtra("EXTRA_SCHEDULE_OBJECT");
                long mask = data.getLongExtra(
                        "EXTRA_SCHEDULE_MASK", 0);
                if (returnSchedule != null) {
                    mSchedule = returnSchedule;
                    modifyTime();
                    sendBroadCastUpdate(mask);
                }
            } else if (requestCode == REQUEST_CODE_MAP_POSITION) {
                // A null address is stored as is, which clears the location and hides its view.
                ScheduleAddress sa = (ScheduleAddress) data
                        .getParcelableExtra("EXTRA_SCHEDULE_ADDRESS_OBJECT");
                mSchedule.setScheduleAddress(sa);
                initPositionView(sa);
                sendBroadCastUpdate(ScheduleData.MASK_ADDR_OBJ);
            } else if (requestCode == REQUEST_CODE_PICK_FILE) {
                // Pick a file
                ArrayList<String> filePaths = data.getStringArrayListExtra("EXTRA_SELECTED_PATH");
                if (filePaths == null || filePaths.isEmpty()) {
                    return;
                }
                ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                for (String path : filePaths) {
                    // Unlike the record branch, paths are not checked for existence before upload.
                    Attachment attach = uploadAttachment(new File(path));
                    attachments.add(attach);
                }
                mAttachmentAdapter.addAttachments(attachments);
                sendBroadCastUpdate(ScheduleData.MASK_FILES);
            } else if (requestCode == REQUEST_CODE_SCHEDULE_TO_MEMO) {
                //日程转Memo计划
                finish();
            } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {
                // -1 means the preview deleted nothing. Any other value is a position in sorted
                // order.
                int deletePosition = data.getIntExtra("EXTRA_PHOTO_DEAL_POSITION", -1);
                if (deletePosition != -1) {
                    removeAttachmentItem(deletePosition);
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE) {
                // Picker results are resolved to path strings through the content resolver. All of
                // them are added in one batch, followed by one MASK_FILES update.
                List<String> imageFiles = PicturePickerUtils.obtainResult(getContentResolver(), data);
                if (imageFiles == null || imageFiles.isEmpty())
                    return;
                List<Attachment> attachments = new ArrayList<Attachment>();

                for (String path : imageFiles) {
                    Attachment attach = uploadAttachment(new File(path));
                    attachments.add(attach);
                }
                mAttachmentAdapter.addAttachments(attachments);
                sendBroadCastUpdate(ScheduleData.MASK_FILES);
            }
        }
    }

    /**
     * Builds an unsynced attachment with a locally generated id and copies the file under that id.
     * It is appended to mSchedule's list, created if null, but not to the adapter, so callers must
     * add it there and send an update.
     */
    private Attachment uploadAttachment(File file) {
        Attachment attach = Attachment.transformFile(file);
        attach.setRefId(mSchedule.getId());
        // The MIME type comes from the file chooser's FileUtils, not the FileUtils imported at the
        // top. The two share a simple name.
        attach.setType(com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils.getMimeType(this, file));
        // The id is set before the copy below, which stores the file under this id.
        attach.setId(longIdGenerator.generate());
        WLog.d(ScheduleDetailActivity.class.getSimpleName(),
                "copy attach: " + AppUtils.copyAttachmentFile(mContext, file, attach.getId()));
        attach.setSynced(false);
        if (mSchedule.getAttachments() == null) {
            mSchedule.setAttachments(new ArrayList<Attachment>());
        }
        // The attachment is appended at the end, while positions elsewhere come from the sorted
        // order, so its index settles only when the list is next sorted.
        mSchedule.getAttachments().add(attach);
        return attach;
    }

    @Override
    public void finish() {
        // Every finish ends with the slide animation, whether it comes from back, delete, the
        // receiver or the memo item.
        super.finish();
        //右出
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    /**
     * An unknown position leaves the level unchanged but still sends an update and refreshes the
     * display.
     */
    private void setUrgencyLevel(int position) {
        // Positions follow the dialog order, so 1 stores "important" and the redraw then shows the
        // important dot.
        switch (position) {
            case 0:
                mSchedule.setUrgencyLevel(ScheduleImportantLevel.veryImportant.name());
                break;
            case 1:
                mSchedule.setUrgencyLevel(ScheduleImportantLevel.important.name());
                break;
            case 2:
                mSchedule.setUrgencyLevel(ScheduleImportantLevel.normal.name());
                break;
            default:
                break;
        }
        sendBroadCastUpdate(ScheduleData.MASK_FLAG);
        initImportantLevel();
    }

    /**
     * Single-image capture with circular crop, returned under REQUEST_CODE_CAMERA.
     */
    private void selectPhoto() {
        imagePicker.setMultiMode(false);
        imagePicker.setCrop(true);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        imagePicker.takePicture(this, REQUEST_CODE_CAMERA);
    }

    /**
     * The captured file is rewritten in place as JPEG at quality 100 when a non-zero rotation is
     * reported. A null rotated bitmap leaves it as taken.
     */
    private void takePhotoResult() {
        String path = imagePicker.getTakeImageFile().getAbsolutePath();
        // For a reported rotation of 90, the image is rotated by 90 and written back over the same
        // path, so later readers of that path see the rotated file.
        int degree = BitmapUtil.getBitmapDegree(path);
        if (degree != 0) {
            Bitmap rotateBMP = BitmapUtil.rotateBitmapByDegree(path, degree);
            if (rotateBMP != null) {
                File file = new File(path);
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    rotateBMP.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        //清除原来的图片，只保留本次拍摄的图片
        ImageItem imageItem = new ImageItem();
        imageItem.path = path;
        // Replaces any earlier selection so only this capture stays selected.
        imagePicker.clearSelectedImages();
        imagePicker.addSelectedImageItem(0, imageItem, true);
    }

    // 修改日程时间，处理文字显示
    private void modifyTime() {
        // All-day: when start equals end, only the date is shown and tv_time is hidden. Otherwise
        // tv_time shows " - " plus the end date. The boolean argument is true only for the
        // single-day case.
        if (mSchedule.isAllDay()) {
            String startTime = Utilty.getDateSpecialDisplay(this, mSchedule.getStartTime(), mSchedule.getStartTime() == mSchedule.getEndTime());
            String allDayStartTime = Utilty.getDateSpecialDisplay(this, mSchedule.getEndTime(), mSchedule.getStartTime() == mSchedule.getEndTime());
            // For an all-day schedule that starts and ends at the same instant, only mTvDate is
            // shown. When start and end differ, mTvDate shows the start date and tv_time shows " -
            // " followed by the end date.
            tv_time.setVisibility(mSchedule.getStartTime() == mSchedule.getEndTime() ? View.GONE : View.VISIBLE);
            mTvDate.setText(startTime);
            tv_time.setText(" - " + allDayStartTime);
            mTvDate.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            mTvDate.setVisibility(View.VISIBLE);
            // An end time of 0 or equal to start is treated as a point in time, so only the start
            // time is shown.
            if (mSchedule.getEndTime() == 0 || mSchedule.getEndTime() == mSchedule.getStartTime()) {
                tv_time.setText(Utilty.getTime(mSchedule.getStartTime()));
                mTvDate.setText(Utilty.getDateSpecialDisplay(this, mSchedule.getStartTime()));
            } else {
                String startTime = Utilty.getDateSpecialDisplay(this, mSchedule.getStartTime());
                String endTime = Utilty.getDateSpecialDisplay(this, mSchedule.getEndTime());
                // Equal display strings mean the same day, so one date is shown with a time range.
                if (startTime.equals(endTime)) {//同一天
                    mTvDate.setText(startTime);
                    tv_time.setText(Utilty.getTime(mSchedule.getStartTime()) + " - " + Utilty.getTime(mSchedule.getEndTime()));
                } else {//不是同一天
                    // Across days both dates use the three-argument form with false. tv_time then
                    // reads start time, " - ", end date, a space and end time.
                    startTime = Utilty.getDateSpecialDisplay(this, mSchedule.getStartTime(), false);
                    endTime = Utilty.getDateSpecialDisplay(this, mSchedule.getEndTime(), false);
                    mTvDate.setText(startTime);
                    tv_time.setText(Utilty.getTime(mSchedule.getStartTime()) + " - " + endTime + " " + Utilty.getTime(mSchedule.getEndTime()));
                }
            }
        }
        // A null repeat parameter hides the repeat line. Otherwise the line shows the text Utilty
        // builds from that parameter.
        if (mSchedule.getRepeatParam() != null) {
            tv_repeat_message.setVisibility(View.VISIBLE);
            tv_repeat_message.setText(Utilty.getEveryRepeat(mSchedule.getRepeatParam()));
        } else {
            tv_repeat_message.setVisibility(View.GONE);
        }
    }

    /**
     * Requests audio and both storage permissions together each time recording is picked from the
     * menu, and again from the denial snackbar. The result arrives once in the Action1 below.
     */
    private void checkPermission() {
        mRxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // granted is a single result for the whole request. The file is named "A"
                        // plus the formatted current time plus ".m4a", then the record view and
                        // animation start before recording.
                        if (granted) {
                            mediaUtils.setTargetName("A" + Utilty.getDateTimeDisplayForRecord(System.currentTimeMillis()) + ".m4a");
                            showRecordView();
                            startAnimation();
                            mediaUtils.record();

                        } else {
                            showPermissionDeniedMessage();
                        }
                    }
                });
    }

    private void showPermissionDeniedMessage() {
        // The "ok" action repeats the permission request.
        Snackbar.make(mTopRelativelayout, "应用权限被拒绝", Snackbar.LENGTH_SHORT)
                .setAction("ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPermission();
                    }
                }).show();
    }

    @Override
    public boolean onItemClick(int position, MenuEntity menuEntity1) {
        if (menuEntity1 == null) return true;
        if (R.id.sch_menu_picture == menuEntity1.getMenuId()) {
            initPhotoPick();
        } else if (R.id.sch_menu_camera == menuEntity1.getMenuId()) {
            selectPhoto();
        } else if (R.id.sch_menu_voice == menuEntity1.getMenuId()) {
            checkPermission();
        } else if (R.id.sch_menu_attachment == menuEntity1.getMenuId()) {
            Utilty.selectFile(this, REQUEST_CODE_PICK_FILE, false);
        } else if (R.id.sch_menu_to_memo == menuEntity1.getMenuId()) {
            //日程转备忘录，先保存当前数据
            Note note = new Note();
            // The note copies the schedule's id, name, content and attachment list, gets a new
            // creation time, and travels as EXTRA_NOTE_OBJECT.
            note.setCreateTime(System.currentTimeMillis());
            note.setAttachmentList(mSchedule.getAttachments());
            note.setContent(mSchedule.getContent());
            note.setName(mSchedule.getName());
            note.setId(mSchedule.getId());
            //当前全部数据
            Intent intent = new Intent();
            intent.setAction("ACTION_SCHEDULE_TO_MEMO_DATA");
            intent.putExtra("EXTRA_NOTE_OBJECT", note);
            intent.setPackage(getPackageName());
            // This package broadcast also reaches scheduleReceiver in this activity, which calls
            // finish as well.
            sendBroadcast(intent);
            finish();
        } else if (R.id.sch_menu_location == menuEntity1.getMenuId()) {
            MapPositionActivity.launch(this, REQUEST_CODE_MAP_POSITION, mSchedule.getScheduleAddress());
        } else if (R.id.sch_menu_share == menuEntity1.getMenuId()) {
            // Position 0 shares plain text through the system chooser, position 1 opens the
            // picture share screen with the schedule, and other positions do nothing.
            ShareWaySelectDialog.Builder builder = new ShareWaySelectDialog.Builder(mContext);
            builder.setItemSelectListener(new ShareWaySelectDialog.ItemSelectListener() {
                                              @Override
                                              public void onItemSelectListener(int position) {
                                                  switch (position) {
                                                      case 0:

                                                          // Plain-text share joins the visible detail, date,
                                                          // time and repeat text.
                                                          String scheduleContent = mEditText.getText().toString() + "\n"
                                                                  + mTvDate.getText().toString() + "\t" + tv_time.getText().toString() + "\n"
                                                                  + tv_repeat_message.getText().toString();
                                                          Intent shareIntent = new Intent();
                                                          shareIntent.setAction(Intent.ACTION_SEND);
                                                          shareIntent.setType("text/plain");
                                                          shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sch_title_schedule_share));
                                                          shareIntent.putExtra(Intent.EXTRA_TEXT, scheduleContent);
                                                          // A new-task flag is set on the send intent before
                                                          // the chooser wraps it.
                                                          shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                          startActivity(Intent.createChooser(shareIntent, getString(R.string.sch_title_schedule_share)));
                                                          break;
                                                      case 1:
                                                          AsPictureShareActivity.launch(ScheduleDetailActivity.this, mSchedule);
                                                          break;
                                                  }
                                              }
                                          })
                    .create().show();
        } else if (R.id.sch_menu_delete == menuEntity1.getMenuId()) {
            Utilty.showConfirmDialog(this, getString(R.string.sch_title_alert), getString(R.string.sch_message_confirm_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends a package-scoped delete broadcast carrying the schedule id, then
                    // leaves through onBackPressed. That first closes the menu sheet if it is
                    // showing.
                    sendBroadCastDelelte();
                    onBackPressed();
                }
            });
        } else if (R.id.sch_menu_source == menuEntity1.getMenuId()) {
            // Same null guard as the source row click, but this entry calls onCheckSource.
            if (mSchedule != null && mSchedule.getOfficeSourceDomain() != null) {
                CooperateBridgeManage.getInstance().onCheckSource(mSchedule.getOfficeSourceDomain());
            }
        }
        return true;
    }

}
