/*
 * Relays source-related and schedule-conversion events from callers to a single registered
 * ICooperateBridgeListener through one process-wide instance. Callers get the instance with
 * getInstance and install a listener with setCooperateBridgeListener. Each on* method forwards its
 * argument only when both the argument and the listener are non-null; otherwise the event is
 * dropped silently.
 */
package com.zalmevel.teams.app.cooperation.eteams.manager;

import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;

public class CooperateBridgeManage {

    /**
     * Created lazily on the first getInstance call and kept for the life of the class.
     */
    private static CooperateBridgeManage mCooperateBridgeManage;
    private ICooperateBridgeListener iCooperateBridgeListener;

    public static CooperateBridgeManage getInstance() {
        if (null == mCooperateBridgeManage) {
            synchronized (CooperateBridgeManage.class) {
                if (null == mCooperateBridgeManage) {
                    mCooperateBridgeManage = new CooperateBridgeManage();
                }
            }
        }
        return mCooperateBridgeManage;
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setCooperateBridgeListener(ICooperateBridgeListener cooperateReceiverListener) {
        this.iCooperateBridgeListener = cooperateReceiverListener;
    }

    public void onSourceAndLocate(OfficeSourceDomain officeSourceDomain){
        if(null == officeSourceDomain) {
            return;
        }
        if (null != iCooperateBridgeListener) {
            iCooperateBridgeListener.onSourceAndLocate(officeSourceDomain);
        }
    }
    public void onCheckSource(OfficeSourceDomain officeSourceDomain) {
        if (null == officeSourceDomain) {
            return;
        }
        if (null != iCooperateBridgeListener) {
            iCooperateBridgeListener.onCheckSource(officeSourceDomain);
        }
    }

    public void onConvertScheduleSuccess(Schedule schedule) {
        if (schedule == null) {
            return;
        }
        if (null != iCooperateBridgeListener) {
            iCooperateBridgeListener.onConvertScheduleSuccess(schedule);
        }
    }
}
