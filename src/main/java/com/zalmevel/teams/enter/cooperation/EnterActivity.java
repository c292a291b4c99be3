/*
 * Serves as a launcher screen that shows the device's supported ABIs, lets the user pick a
 * schedule server from a context menu, and fills a wrapping flex grid with function entries read
 * from a bundled JSON asset. Tapping an entry first checks the phone-state permission, then
 * dispatches on the entry's type string to log in to the schedule client, open MainActivity, or
 * launch the schedule time-set screen with a prepared EteamsParam. The chosen server is kept in
 * shared preferences. initTicketAndUserId reads it back, sets the ticket and user id that
 * loginSchedule sends, and points the client at that server's hosts. It runs on create and after
 * each menu pick, so credentials and hosts always match.
 */
package com.zalmevel.teams.enter.cooperation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateConstants;
import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateOpenUtil;
import com.zalmevel.teams.enter.cooperation.adapter.FunctionAdapter;
import com.zalmevel.teams.enter.cooperation.domain.CooperateFunction;
import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.LoginAndSyncDataCallback;
import com.zalmevel.teams.schedule.constants.ScheduleServer;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.eteams.domain.ConversationDomain;
import com.zalmevel.teams.schedule.eteams.domain.CooperateUIMessage;
import com.zalmevel.teams.schedule.eteams.domain.EteamsParam;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;
import com.zalmevel.teams.schedule.util.WLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import rx.functions.Action1;

public class EnterActivity extends AppCompatActivity implements FunctionAdapter.IFunctionListener, View.OnClickListener {
    public static final String TAG = EnterActivity.class.getSimpleName();
    private List<CooperateFunction> mFunctionList;
    private RecyclerView mRvFunction;
    private FunctionAdapter mAdapter;
    private RxPermissions mRxPermissions;
    /**
     * Both start as the formal values, but onCreate overwrites them through initTicketAndUserId
     * before any login can read them.
     */
    private String mCurrentTicket = CooperateConstants.TICKET_FORMAL;
    private String mCurrentUserId = CooperateConstants.USER_ID_FORMAL;
    private Button mBtnChangeServer;

    private TextView tvCpuInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);
        // Must run before any login so the client's hosts and the credentials follow the stored
        // server choice rather than the field defaults.
        initTicketAndUserId();
        StringBuilder supportAbis = new StringBuilder();
        // SUPPORTED_ABIS exists only from API 21; older devices expose the single CPU_ABI value.
        // For example, a 64-bit device may show "arm64-v8a,armeabi-v7a".
        if (Build.VERSION.SDK_INT >= 21){
            supportAbis.append(TextUtils.join(",", Build.SUPPORTED_ABIS));
        }else{
            supportAbis.append(Build.CPU_ABI);
        }

        tvCpuInfo = (TextView) findViewById(R.id.tvCpuInfo);
        tvCpuInfo.setText(supportAbis.toString());
        mBtnChangeServer = (Button) findViewById(R.id.btn_change_server);
        mBtnChangeServer.setOnClickListener(this);
        // Registration lets onClick open this button's context menu; it is undone in onDestroy.
        registerForContextMenu(mBtnChangeServer);
        // The adapter keeps this same list instance, so initFunctionList fills it in place and
        // then notifies instead of replacing it.
        mFunctionList = new ArrayList<>();
        mRvFunction = (RecyclerView) findViewById(R.id.rv_function);
        // Items flow in rows that wrap onto new lines, are centered on the cross axis and are
        // packed from the start of each row.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setAlignItems(AlignItems.CENTER);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        mRvFunction.setLayoutManager(flexboxLayoutManager);
        mAdapter = new FunctionAdapter(mFunctionList);
        mAdapter.setFunctionListener(this);
        mRvFunction.setAdapter(mAdapter);
        mRxPermissions = new RxPermissions(this);
        // Asks for the permission at start; onFunctionClick asks again if it is still missing.
        checkPermission();
        initFunctionList();
    }

    /**
     * Posting to a Handler made on the main thread defers the load until after onCreate returns,
     * still on the main thread. The whole asset is read into a buffer sized by available(),
     * decoded as UTF-8 and parsed into CooperateFunction objects. On any exception the trace is
     * printed and the list stays empty.
     */
    private void initFunctionList() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AssetManager assetManager = getAssets();

                try {
                    InputStream is = assetManager.open("function.json");
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    String sampleJson = new String(buffer, "utf-8");
                    is.close();
                    ArrayList<CooperateFunction> functions = GsonUtil.getObjects(sampleJson, CooperateFunction.class);
                    if (mFunctionList != null) {
                        mFunctionList.clear();
                        mFunctionList.addAll(functions);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    @Override
    public void onFunctionClick(CooperateFunction function) {
        if (function == null || TextUtils.isEmpty(function.getType())) {
            return;
        }
        // Without READ_PHONE_STATE nothing runs; the tap only starts a new request, so the user
        // must tap again after granting.
        if (!mRxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            checkPermission();
            return;
        }

        switch (function.getType()) {
            // ENTER_WITH_LOGIN and LOGIN share loginSchedule; the flag decides whether a
            // successful IM login also opens MainActivity.
            case "ENTER_WITH_LOGIN":
                loginSchedule(true);
                break;
            case "ENTER_WITHOUT_LOGIN":
                enterMain();
                break;
            case "LOGIN":
                loginSchedule(false);
                break;
            case "CHAT_CONVERT_SCHEDULE_FOR_TEXT":
                jumpChatConvertScheduleForText();
                break;
            case "SOURCE_AND_LOCATE_FOR_TEXT_OF_CHAT":
                jumpSourceAndLocateForTextOfChat();
                break;
            case "SOURCE_AND_LOCATE_FOR_TEXT_OF_FILE":
                jumpSourceAndLocateForFileOfChat();
                break;
        }
    }

    /**
     * Pairs an ABI name with a download URL. getSupportAbi returns arm64_v8a only for "arm64-v8a"
     * and armeabi_v7a for every other name, including "armeabi-v7a" itself. Both constants hold
     * the same URL.
     */
    enum SupportAbis {
        arm64_v8a("https://downloads.example/noauth/6068996202238717192"),
        armeabi_v7a( "https://downloads.example/noauth/6068996202238717192");
        private String url;

        SupportAbis(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public static SupportAbis getSupportAbi(String abi){
            SupportAbis supportAbis;
            switch (abi){
                case "arm64-v8a":
                    supportAbis = arm64_v8a;
                    break;
                case "armeabi-v7a":
                default:
                    supportAbis = armeabi_v7a;
                    break;
            }
            return supportAbis;
        }
    }

    /**
     * Looks for the native library in the app's private jniLibs directory and returns whether it
     * was already there. When it is missing, a background download to that path starts behind a
     * progress dialog, and the method returns false before the download finishes.
     */
    private boolean isSOFileExist() {
        File directory = getDir("jniLibs", Context.MODE_PRIVATE);
        File so = new File(directory.getAbsolutePath() + File.separator + "libetofficesdk.so");
        boolean exist = so.exists();
        if (!exist) {

            final MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .progress(false, 100)
                    .content("正在初始化")
                    .show();
            FileDownloader.getImpl().create("https://downloads.example/noauth/6068996202238717192")
                    .setPath(so.getAbsolutePath())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            // Widening to long before multiplying keeps soFarBytes*100 from
                            // overflowing int on files over about 21 MB; e.g. 5,000,000 of
                            // 20,000,000 bytes gives 25.
                            dialog.setProgress((int) ((long) soFarBytes * 100L / (long) totalBytes));

                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            WLog.e(TAG, "download update apk paused... ");

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {

                            // The dialog is closed only on completion or error; pause and warn
                            // only log.
                            dialog.dismiss();
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {

                            WLog.e(TAG, "download update apk error: " + e.getMessage());

                            dialog.dismiss();

                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                            WLog.e(TAG, "download update apk warn... ");
                        }


                    }).setForceReDownload(false)
                    .start();
        }
        return exist;
    }

    /**
     * The callback reports IM login and data sync separately, each with its own toast. Only IM
     * login success can open MainActivity, and only when enter is true.
     */
    private void loginSchedule(final boolean enter) {
        ScheduleClient.getInstance().loginImAndSyncData("1.2.0", mCurrentTicket, mCurrentUserId, new LoginAndSyncDataCallback(this) {
            @Override
            public void loginImSuccess() {
                Toast.makeText(EnterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                if (enter) {
                    enterMain();
                }
            }

            @Override
            public void loginImFailed(ErrorMsg errorMsg) {
                Toast.makeText(EnterActivity.this, "im 登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void syncDataSuccess() {
                Toast.makeText(EnterActivity.this, "数据同步成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void syncDataFailed(ErrorMsg errorMsg) {
                Toast.makeText(EnterActivity.this, "数据同步失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * finish removes this screen, so going back from MainActivity does not return here.
     */
    private void enterMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void checkPermission() {
        // The request is issued on the UI thread. A false result means the permission was denied,
        // and only a toast follows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {

                                if (!aBoolean) {
                                    Toast.makeText(EnterActivity.this, "请授权电话访问权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1, 2 and 3 stand for formal, test and beta in onContextItemSelected; both
        // places must change together.
        menu.add(0, 1, 1, R.string.schedule_formal);
        menu.add(0, 2, 2, R.string.schedule_test);
        menu.add(0, 3, 3, R.string.schedule_beta);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // Saving must come first, because initTicketAndUserId reads the server back from
                // preferences.
                SharedPreferencesUtil.saveServerEnum(ScheduleServer.formal);
                initTicketAndUserId();
                break;
            case 2:
                SharedPreferencesUtil.saveServerEnum(ScheduleServer.test);
                initTicketAndUserId();
                break;
            case 3:
                SharedPreferencesUtil.saveServerEnum(ScheduleServer.beta);
                initTicketAndUserId();
                break;
        }
        // The result of the superclass is returned even for items handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_change_server) {
            mBtnChangeServer.showContextMenu();
        }

    }

    /**
     * Every server other than test and beta falls to the formal credentials. The chosen enum's
     * host, IM host and file host are then pushed into the client singleton.
     */
    private void initTicketAndUserId() {
        ScheduleServer serverEnum = SharedPreferencesUtil.getServerEnum();
        switch (serverEnum) {
            case test:
                mCurrentTicket = CooperateConstants.TICKET_TEST;
                mCurrentUserId = CooperateConstants.USER_ID_TEST;
                break;
            case beta:
                mCurrentTicket = CooperateConstants.TICKET_BETA;
                mCurrentUserId = CooperateConstants.USER_ID_BETA;
                break;
            default:
                mCurrentTicket = CooperateConstants.TICKET_FORMAL;
                mCurrentUserId = CooperateConstants.USER_ID_FORMAL;
                break;
        }
        ScheduleClient.getInstance().setHttpHost(serverEnum.host, serverEnum.imHost, serverEnum.fileHost);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerForContextMenu call in onCreate.
        unregisterForContextMenu(mBtnChangeServer);
    }

    /**
     * Builds a param with a single operate type and a message with a random UUID id and fixed
     * text, then opens the time-set screen.
     */
    private void jumpChatConvertScheduleForText() {
        EteamsParam param = new EteamsParam();
        param.addOperateType("OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_TEXT");
        CooperateUIMessage uiMessage = new CooperateUIMessage();
        uiMessage.setId(UUID.randomUUID().toString());
        uiMessage.setContent("测试日程");
        param.setCooperateUIMessage(uiMessage);
        CooperateOpenUtil.launchScheduleTimeSetActivity(this, param);
    }

    /**
     * Puts two operate types on one param, chat-to-schedule text and source-and-locate. The
     * message id equals the single id in the conversation's message id list, so both parts refer
     * to the same message.
     */
    private void jumpSourceAndLocateForTextOfChat() {
        EteamsParam param = new EteamsParam();
        param.addOperateType("OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_TEXT");
        CooperateUIMessage uiMessage = new CooperateUIMessage();
        uiMessage.setId("1597819019254501");
        uiMessage.setContent("张三的单聊内容");
        param.setCooperateUIMessage(uiMessage);

        param.addOperateType("OPERATE_TYPE_SOURCE_AND_LOCATE");
        OfficeSourceDomain sourceDomain = new OfficeSourceDomain();
        sourceDomain.setModule("singleChat");
        ConversationDomain conversationDomain = new ConversationDomain();
        conversationDomain.setSingleChatTeamId("874152850186305536");
        conversationDomain.setSingleChatUserId("4529432216527646869");
        conversationDomain.setSingleChatTitle("张三");
        conversationDomain.setMessageIds(Collections.singletonList("1597819019254501"));
        conversationDomain.setOriginalContent("张三的单聊内容");
        conversationDomain.setMessageType(CooperateConstants.CHAT_MESSAGE_TYPE_TXT);
        // The conversation goes into the source domain as a JSON string, not as an object.
        sourceDomain.setConversation(GsonUtil.toJson(conversationDomain));
        sourceDomain.setEmployeeId("4529432216527646869");
        sourceDomain.setTenantName("Cs团队");
        param.setOfficeSourceDomain(sourceDomain);
        param.setExtend("扩展内容");
        CooperateOpenUtil.launchScheduleTimeSetActivity(this, param);
    }

    /**
     * Same shape as the text variant, but with the file operate type, the image message type and
     * one local file path in the conversation.
     */
    private void jumpSourceAndLocateForFileOfChat() {
        EteamsParam param = new EteamsParam();
        param.addOperateType("OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_FILE");
        CooperateUIMessage uiMessage = new CooperateUIMessage();
        uiMessage.setId("1597819019254501");
        uiMessage.setContent("[图片]测试图片.png[张三]");
        param.setCooperateUIMessage(uiMessage);

        param.addOperateType("OPERATE_TYPE_SOURCE_AND_LOCATE");
        OfficeSourceDomain sourceDomain = new OfficeSourceDomain();
        sourceDomain.setModule("singleChat");
        ConversationDomain conversationDomain = new ConversationDomain();
        conversationDomain.setSingleChatTeamId("874152850186305536");
        conversationDomain.setSingleChatUserId("4529432216527646869");
        conversationDomain.setSingleChatTitle("张三");
        conversationDomain.setMessageIds(Collections.singletonList("1597819019254501"));
        conversationDomain.setOriginalContent("[图片]");
        conversationDomain.setFileLocalPathList(Collections.singletonList("/storage/emulated/0/Huawei/MagazineUnlock/magazine-unlock-06-2.3.5602-ADBC266D35676717C3B9278214C76F66.jpg"));
        conversationDomain.setMessageType(CooperateConstants.CHAT_MESSAGE_TYPE_IMG);
        sourceDomain.setConversation(GsonUtil.toJson(conversationDomain));
        sourceDomain.setEmployeeId("4529432216527646869");
        sourceDomain.setTenantName("Cs团队");
        param.setOfficeSourceDomain(sourceDomain);
        param.setExtend("扩展内容");
        CooperateOpenUtil.launchScheduleTimeSetActivity(this, param);
    }
}
