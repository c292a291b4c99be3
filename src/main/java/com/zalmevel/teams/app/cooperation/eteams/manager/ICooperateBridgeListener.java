/*
 * Callback contract that CooperateBridgeManage forwards to; each method gets a non-null argument
 * because the manager drops null events first.
 */
package com.zalmevel.teams.app.cooperation.eteams.manager;

import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.eteams.domain.OfficeSourceDomain;

public interface ICooperateBridgeListener {

    void onSourceAndLocate(OfficeSourceDomain officeSourceDomain);
    void onCheckSource(OfficeSourceDomain officeSourceDomain);
    void onConvertScheduleSuccess(Schedule schedule);
}
