/*
 * Drives the side-menu drawer. It binds the header and row views, shows the user's name and
 * avatar, and routes row taps to activities, a web page, a WeChat share, or the host's login and
 * logout callbacks. The name and avatar come from three sources: the current user at view
 * creation, a broadcast carrying user info, and stored WeChat values used as a fallback. All three
 * end in setNameAndAvatar. The login row's meaning is read back from the name text, so logOut and
 * setNameAndAvatar together decide whether a tap logs in or out.
 */
package com.zalmevel.teams.app.cooperation.custom.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.activity.AboutActivity;
import com.zalmevel.teams.app.cooperation.activity.ContactActivity;
import com.zalmevel.teams.app.cooperation.activity.SettingActivity;
import com.zalmevel.teams.app.cooperation.activity.WebViewActivity;
import com.zalmevel.teams.app.cooperation.custom.fresco.FrescoView;
import com.zalmevel.teams.app.cooperation.fragment.BaseFragment;
import com.zalmevel.teams.app.cooperation.manager.OperateManage;
import com.zalmevel.teams.app.cooperation.utils.SharedPreferencesUtil;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;

public class MenuListFragment extends BaseFragment {

    /**
     * Handler supplied by the host for the login row; while it is null, taps on that row do
     * nothing.
     */
    private OnClickCallBack mCallBack;
    private View rootView;

    /**
     * Channel read from the app metadata in setListener; it picks which link is shared to WeChat.
     */
    private String mChannelId;
    ImageView mPhotoImageView;
    FrescoView mPhotoFrescoView;
    TextView mNameTextView;
    LinearLayout mContactLinearlayout;
    LinearLayout mHelpLinearlayout;
    LinearLayout mSettingLinearlayout;
    LinearLayout mAboutLinearlayout;
    LinearLayout mLoginLinearlayout;
    LinearLayout mShareLinearlayout;

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhotoImageView = (ImageView) view.findViewById(R.id.sch_ic_photo);
        mPhotoFrescoView = (FrescoView) view.findViewById(R.id.sch_iv_photo);
        mNameTextView = (TextView) view.findViewById(R.id.sch_ic_name);
        mContactLinearlayout = (LinearLayout) view.findViewById(R.id.sch_left_menu_contact_linearlayout);
        mHelpLinearlayout = (LinearLayout) view.findViewById(R.id.sch_left_menu_help_linearlayout);
        mSettingLinearlayout = (LinearLayout) view.findViewById(R.id.sch_left_menu_setting_linearlayout);
        mAboutLinearlayout = (LinearLayout) view.findViewById(R.id.sch_left_menu_about_linearlayout);
        mLoginLinearlayout = (LinearLayout) view.findViewById(R.id.sch_login_linearlayout);
        mShareLinearlayout = (LinearLayout) view.findViewById(R.id.sch_left_menu_share_linearlayout);
        // The order matters: setupHeader hides the Fresco avatar first, so initNameAndAvatar and
        // refreshIconAndName can show it again only when they have a URL; setListener runs after
        // all lookups because its listeners use these views.
        setupHeader();
        initNameAndAvatar();
        setListener();

        // With the login flag set, the stored WeChat nickname and avatar are applied, possibly
        // replacing what initNameAndAvatar just set.
        if (SharedPreferencesUtil.getBoolean(getActivity(), "APP_IS_NEED_LOGIN"))  {
            refreshIconAndName();
        }

        // Registered on each view creation and paired with the unregister in onDestroyView, so
        // broadcasts update the header only while the view exists.
        getContext().registerReceiver(receiver, new IntentFilter("ACTION_LOGIN_USER_INFO"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the register in onViewCreated; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
    }

    public void refreshIconAndName() {
        // Returns early after the fragment is detached, when there is no context to read
        // preferences from.
        if (getActivity() == null) {
            return;
        }
        String nickname = SharedPreferencesUtil.getString(getActivity(), "APP_WX_NICK_NAME");
        // If either stored value is empty, setNameAndAvatar falls back to these same keys, so that
        // field is simply left unchanged.
        setNameAndAvatar(SharedPreferencesUtil.getString(getActivity(), "APP_WX_HEADURL"), nickname);
    }

    private void setListener() {
        // Created once per setListener call and captured by the share listener below.
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");

        mChannelId = Utilty.getAppMetaData(getActivity(), "BaiduMobAd_CHANNEL");

        // Users logged in through Eteams get no listener on the login row, so taps on it do
        // nothing for them.
        if (!com.zalmevel.teams.schedule.util.SharedPreferencesUtil.isLoginFromEteams()) {
            mLoginLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown name decides the action: text equal to the login-or-register
                    // prompt means logged out and requests login, while any other text asks for
                    // logout. For example, after logOut sets the prompt, the next tap calls
                    // onClickLogin.
                    if (!mNameTextView.getText().toString().equals(getActivity().getString(R.string.sch_login_or_register))) {
                        // 点击【退出登录】
                        if (mCallBack != null) {
                            mCallBack.onClickLogOut();
                        }
                    } else {
                        // 点击【登录】
                        if (mCallBack != null) {
                            mCallBack.onClickLogin();
                        }
                    }
                }
            });
        }

        mHelpLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.launch(getActivity(), "http://e-biaoge.cn/biaoge/fills/t7akvdnf84/2173127988242108295", "");
            }
        });

        mContactLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ContactActivity.class);
                startActivity(intent);
                // Applies the slide animation to the transition just started; it has to come right
                // after startActivity.
                getActivity().overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
            }
        });

        mSettingLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
            }
        });

        mAboutLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        AboutActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
            }
        });

         //第三方分享
        mShareLinearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareUrl = "https://m.wandoujia.com/apps/com.zalmevel.teams.app.cooperation";
                // Channel values 102 to 105 each select their own link; an empty or any other
                // channel keeps the default, which 104 also uses.
                if (!TextUtils.isEmpty(mChannelId)) {
                    if ("102".equals(mChannelId)) {
                        shareUrl = "http://a.vmall.com/uowap/index.html#/detailApp/C100498243";
                    } else if ("103".equals(mChannelId)) {
                        shareUrl = "https://mobile.baidu.com/item?docid=25114461&source=mobres&from=1010680m";
                    } else if ("104".equals(mChannelId)) {
                        shareUrl = "https://m.wandoujia.com/apps/com.zalmevel.teams.app.cooperation";
                    } else if ("105".equals(mChannelId)) {
                        shareUrl = "http://m.app.so.com/detail/index?pname=com.zalmevel.teams.app.cooperation&id=4021459";
                    }
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = getResources().getString(R.string.sch_login_textview_title);
                msg.description = getResources().getString(R.string.sch_share_desc);
                // The thumbnail bitmap is decoded from the drawable again on every tap.
                Bitmap thumb = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.sch_share_icon);
                msg.setThumbImage(thumb);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // The session scene sends the link into a chat rather than to the timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused across view recreations. Detaching it from its old
        // parent first avoids the IllegalStateException raised when a view that already has a
        // parent is added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.sch_fragment_menu, null);
        return rootView;
    }

    /**
     * Hides the avatar through setupHeader and puts the login prompt in the name view, which the
     * login row listener compares against.
     */
    public void logOut() {
        setupHeader();
        mNameTextView.setText(getActivity().getString(R.string.sch_login_or_register));
    }

    private void setupHeader() {
        int avatarSize = getResources().getDimensionPixelSize(
                R.dimen.sch_global_menu_avatar_size);

        // The Fresco avatar stays hidden even after loading the default image; only
        // setNameAndAvatar with a non-empty URL makes it visible again.
        mPhotoFrescoView.setVisibility(View.GONE);
        // Loading profile image
        FrescoView.displayImage(mPhotoFrescoView,
                "http://images.example/flowingdrawer_icon.png");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            OrdinaryUser ordinaryUser = intent.getParcelableExtra("EXTRA_USER_INFO");
            // A broadcast without a user passes empty strings, so setNameAndAvatar falls back to
            // the stored WeChat values.
            if (ordinaryUser != null) {
                setNameAndAvatar(ordinaryUser.getHead_pic(), ordinaryUser.getName());
            } else {
                setNameAndAvatar("", "");
            }
        }
    };

    private void initNameAndAvatar() {
        // Only users logged in through Eteams get a name and avatar here; others keep the header
        // from setupHeader until refreshIconAndName or a broadcast fills it.
        if (com.zalmevel.teams.schedule.util.SharedPreferencesUtil.isLoginFromEteams()) {
            OrdinaryUser ordinaryUser = OperateManage.getInstance().getOrdinaryUser();
            if (ordinaryUser != null) {
                setNameAndAvatar(ordinaryUser.getHead_pic(), ordinaryUser.getName());
            } else {
                setNameAndAvatar("", "");
            }
        }
    }

    /**
     * 空值时使用本地保存的微信头像和昵称
     *
     * @param headUrl 头像的URL
     * @param name    用户的名字
     */
    private void setNameAndAvatar(String headUrl,
                                  String name) {
        if (getActivity() == null) {
            return;
        }
        // Empty inputs fall back to the stored WeChat values, and anything still empty leaves its
        // view untouched. For example, an empty name with no stored nickname keeps the login
        // prompt, so the login row still requests login.
        if (TextUtils.isEmpty(headUrl)) {
            headUrl = SharedPreferencesUtil.getString(getActivity(), "APP_WX_HEADURL");
        }

        if (TextUtils.isEmpty(name)) {
            name = SharedPreferencesUtil.getString(getActivity(), "APP_WX_NICK_NAME");
        }

        if (!TextUtils.isEmpty(headUrl)) {
            FrescoView.displayImage(mPhotoFrescoView, headUrl);
            mPhotoFrescoView.setVisibility(View.VISIBLE);
        }

        // 显示名字的逻辑
        if (!TextUtils.isEmpty(name)) {
            mNameTextView.setText(name);
        }
    }

    /**
     * Implemented by the host to act on the login row; each tap calls at most one of the two
     * methods.
     */
    public interface OnClickCallBack {
        void onClickLogin();

        void onClickLogOut();
    }

    /**
     * 设置监听
     *
     * @param callBack OnClickCallBack
     */
    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.mCallBack = callBack;
    }
}
