package com.zalmevel.teams.app.cooperation.manager;

import android.content.Context;
import android.widget.Toast;

import com.zalmevel.teams.schedule.ScheduleClient;
import com.zalmevel.teams.schedule.callback.Callback;
import com.zalmevel.teams.schedule.domain.ErrorMsg;
import com.zalmevel.teams.schedule.domain.OrdinaryUser;
import com.zalmevel.teams.schedule.domain.Schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 eteams 跳转来时的操作: 建日程, 并保存 eteams 端登录的用户
 */
public class OperateManage {
    private static OperateManage mOperateManage;
    private List<IOperateManageCallback> mCallBackList = new ArrayList<IOperateManageCallback>();
    private OrdinaryUser mOrdinaryUser;

    public static OperateManage getInstance() {
        if (mOperateManage == null) {
            synchronized (OperateManage.class) {
                if (mOperateManage == null) {
                    mOperateManage = new OperateManage();
                }
            }
        }
        return mOperateManage;
    }

    public void regOperateManageListener(IOperateManageCallback callBack) {
        mCallBackList.add(callBack);
    }

    public void unRegOperateManageListener(IOperateManageCallback callBack) {
        mCallBackList.remove(callBack);
    }

    /**
     * Creates through the SDK; success goes to every listener with requestId, a failure is shown
     * as a toast.
     */
    public void createSchedule(final long requestId, final Context context, Schedule schedule) {
        final Context appContext = context.getApplicationContext();
        ScheduleClient.getInstance().createSchedule(schedule, new Callback() {
            @Override
            public void onSuccess() {
                for (IOperateManageCallback callBack : new ArrayList<IOperateManageCallback>(mCallBackList)) {
                    callBack.onCreateScheduleSuccess(requestId);
                }
            }

            @Override
            public void onError(ErrorMsg error) {
                Toast.makeText(appContext, error.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The user of the eteams account; null until the host hands it over.
     */
    public OrdinaryUser getOrdinaryUser() {
        return mOrdinaryUser;
    }

    /**
     * Host hook: the eteams side sets its logged-in user here (nothing in this app calls it).
     */
    public void setOrdinaryUser(OrdinaryUser ordinaryUser) {
        this.mOrdinaryUser = ordinaryUser;
    }
}
