/*
 * Asks the server for the newest published app version and tells every registered callback whether
 * it is newer than the installed one. checkNewVersion posts the platform and the installed
 * versionCode with this instance as delegate. HttpRequestUtil then calls reciveHttpRespondInfo,
 * which reads the JSON envelope, maps "result" to VersionInfo and compares the version codes. No
 * request id is set, so replies are matched by request type alone.
 */
package com.zalmevel.teams.app.cooperation.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zalmevel.teams.app.cooperation.Module.VersionInfo;
import com.zalmevel.teams.schedule.http.BaseRequest;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.http.HTTPRequestKey;
import com.zalmevel.teams.schedule.http.HttpRequestDelegate;
import com.zalmevel.teams.schedule.http.HttpRequestUtil;
import com.zalmevel.teams.schedule.http.Request_Type;
import com.zalmevel.teams.schedule.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 版本检查: 向服务端要最新版本, 与本应用的 versionCode 比较后通知所有注册的回调
 */
public class SettingManager implements HttpRequestDelegate {
    private static SettingManager mSettingManager;
    private Context mContext;
    private List<ISettingManagerCallBack> mCallBackList;

    public SettingManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.mContext = context.getApplicationContext();
        mCallBackList = new ArrayList<ISettingManagerCallBack>();
    }

    public static SettingManager getInstance(Context context) {
        if (mSettingManager == null) {
            synchronized (SettingManager.class) {
                if (mSettingManager == null) {
                    mSettingManager = new SettingManager(context);
                }
            }
        }
        return mSettingManager;
    }

    public void regSettingManageCallback(ISettingManagerCallBack callBack) {
        mCallBackList.add(callBack);
    }

    public void unRegSettingManagerCallback(ISettingManagerCallBack callBack) {
        mCallBackList.remove(callBack);
    }

    /**
     * 检查新版本; 请求失败时不回调
     */
    public void checkNewVersion() {
        BaseRequest requestBase = new BaseRequest();
        requestBase.delegate = this;
        requestBase.requestLEVEL = 1;
        requestBase.requestMODE = "POST";
        requestBase.type = Request_Type.REQUEST_TYPE_UPDATEAPK;
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("platform", "android");
        // The server receives the same code that the reply is compared against below.
        postData.put("versionCode", String.valueOf(getVersionCode()));
        requestBase.POSTData = postData;
        requestBase.requestURL = HTTPRequestKey.getRequestHost() + "appVersion/getNewVersion.json";
        HttpRequestUtil.shareInstance().request(requestBase, mContext);
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to 0 makes any published version with a positive code count as new.
            return 0;
        }
    }

    /**
     * Reply {returnCode: 1, result: VersionInfo}; hasNew when its versionCode is above the app's.
     * Any other returnCode (no version published) is reported as no newer version.
     */
    @Override
    public void reciveHttpRespondInfo(BaseResponse response) {
        // A null or foreign response, a failed request or an empty body ends here without any
        // callback.
        if (null == response || response.type != Request_Type.REQUEST_TYPE_UPDATEAPK
                || response.resultCode != HttpRequestUtil.E_SUCCESS || TextUtils.isEmpty(response.resultMessage)) {
            return;
        }
        VersionInfo versionInfo = null;
        try {
            JSONObject object = new JSONObject(response.resultMessage);
            JSONObject result = object.optJSONObject("result");
            // optInt gives 0 for a missing returnCode, so a reply without one is treated like no
            // version published.
            if (object.optInt("returnCode") == 1 && result != null) {
                versionInfo = GsonUtil.getObject(result.toString(), VersionInfo.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON also returns without notifying anyone.
            return;
        }
        // E.g. with 12 installed, a result with versionCode 13 gives hasNew true; 12 gives false,
        // while versionInfo is still passed on.
        boolean hasNew = versionInfo != null && versionInfo.getVersionCode() > getVersionCode();
        // Iterates a copy so a callback may unregister itself during the loop.
        for (ISettingManagerCallBack callBack : new ArrayList<ISettingManagerCallBack>(mCallBackList)) {
            callBack.onGetNewVersionSuccess(hasNew, versionInfo);
        }
    }
}
