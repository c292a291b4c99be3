/*
 * Sends one sentence to the voice host for time-and-repeat parsing and passes each reply to every
 * registered callback. getScheduleTimeAndRepeat builds a POST request with this instance as
 * delegate, and HttpRequestUtil calls back reciveHttpRespondInfo. That method first hands every
 * callback the raw response, then exactly one outcome each: failure, memo, or parsed
 * ScheduleParams. The request id travels out and back unchanged, and it is the only thing a
 * callback can use to tell whose reply it is.
 */
package com.zalmevel.teams.app.cooperation.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.teams.app.cooperation.Module.ScheduleParams;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.http.BaseRequest;
import com.zalmevel.teams.schedule.http.BaseResponse;
import com.zalmevel.teams.schedule.http.HTTPRequestKey;
import com.zalmevel.teams.schedule.http.HttpRequestDelegate;
import com.zalmevel.teams.schedule.http.HttpRequestUtil;
import com.zalmevel.teams.schedule.http.Request_Type;
import com.zalmevel.teams.schedule.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日程语义解析: 把一句话交给解析服务, 按回答通知所有注册的回调 (回调按自己的 id 过滤)
 */
public class ScheduleManager implements HttpRequestDelegate {
    private static ScheduleManager mScheduleManager;
    private Context mContext;
    private List<IScheduleManageCallback> mCallBackList;

    public ScheduleManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        this.mContext = context.getApplicationContext();
        mCallBackList = new ArrayList<IScheduleManageCallback>();
    }

    /**
     * Only the first caller's context is used, as with LoginManager.
     */
    public static ScheduleManager getInstance(Context context) {
        if (mScheduleManager == null) {
            synchronized (ScheduleManager.class) {
                if (mScheduleManager == null) {
                    mScheduleManager = new ScheduleManager(context);
                }
            }
        }
        return mScheduleManager;
    }

    public void regScheduleManageCallback(IScheduleManageCallback callBack) {
        mCallBackList.add(callBack);
    }

    public void unRegScheduleManageCallback(IScheduleManageCallback callBack) {
        mCallBackList.remove(callBack);
    }

    /**
     * 解析一句话中的时间与重复; responseId 原样回到回调 (调用方传自己的回调 id)
     */
    public void getScheduleTimeAndRepeat(long responseId, String text) {
        BaseRequest requestBase = new BaseRequest();
        requestBase.delegate = this;
        requestBase.requestId = responseId;
        requestBase.requestLEVEL = 0;
        requestBase.requestMODE = "POST";
        requestBase.type = Request_Type.REQUEST_TYPE_SCHEDULETIMEANDREPEAT;
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("text", text);
        requestBase.POSTData = postData;
        // The voice host constant followed by the relative path of the parsing endpoint.
        requestBase.requestURL = HTTPRequestKey.REQUEST_VOICEHOST_KEY + "nlp/scheduleTimeAndRepeat.json";
        HttpRequestUtil.shareInstance().request(requestBase, mContext);
    }

    @Override
    public void reciveHttpRespondInfo(BaseResponse response) {
        // A null response is ignored, and so are replies of any other request type.
        if (null == response || response.type != Request_Type.REQUEST_TYPE_SCHEDULETIMEANDREPEAT) {
            return;
        }
        // A copy, so a callback may unregister itself while being told.
        List<IScheduleManageCallback> callBacks = new ArrayList<IScheduleManageCallback>(mCallBackList);
        for (IScheduleManageCallback callBack : callBacks) {
            // Every callback gets two calls per reply: this raw one first, then the outcome below.
            callBack.reciveHttpRespondInfo(response.requestId, response);
        }
        ScheduleParams params = null;
        // Parsing only runs for a success code with a non-empty body; a failed request or an empty
        // body leaves params null and ends in onGetDataFail with the parse-failed message.
        if (response.resultCode == HttpRequestUtil.E_SUCCESS && !TextUtils.isEmpty(response.resultMessage)) {
            params = GsonUtil.getObject(response.resultMessage, ScheduleParams.class);
        }
        // The same copy is reused, so callbacks see one consistent set across both passes.
        for (IScheduleManageCallback callBack : callBacks) {
            if (params == null) {
                callBack.onGetDataFail(response.requestId, mContext.getString(R.string.sch_message_parse_fail));
            } else if (params.getParams() == null) {
                // No time in the text: it becomes a memo.
                callBack.onGetMemoSuccess(response.requestId);
            } else {
                callBack.onGetScheduleParamsSuccess(response.requestId, params);
            }
        }
    }
}
