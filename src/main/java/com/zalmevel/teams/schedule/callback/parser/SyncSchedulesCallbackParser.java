/*
 * Processes one page of a full schedule sync. Entries with status 1 are pulled out of the parsed
 * ScheduleData list, and their sids go to the listener's onScheduleDeleted. The remaining entries
 * become Schedule objects. The stored ResultCallback gets either a final SyncAllScheduleResult
 * carrying "ser_uc" or a continuation carrying seqId and the last schedule's id.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.entity.mapper.DomainDataMapper;
import com.zalmevel.teams.schedule.ipc.result.SyncAllScheduleResult;
import com.zalmevel.teams.schedule.json.ScheduleData;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSchedulesCallbackParser extends CallbackParser {

	@SuppressWarnings("unchecked")
	@Override
	public void parse(JSONObject callbackContent) throws JSONException, RemoteException {
		super.parse(callbackContent);
		if(callback != null && callback instanceof ResultCallback) {
			ResultCallback<SyncAllScheduleResult> cb = (ResultCallback<SyncAllScheduleResult>) callback;
			if(errorMsg.getErrorCode() == 0) {
				List<Schedule> schedules = new ArrayList<Schedule>();
				if (callbackContent.has("datas")) {
					JSONArray jsonArray = callbackContent.getJSONArray("datas");
					ArrayList<ScheduleData> objs = GsonUtil.getObjects(jsonArray.toString(), ScheduleData.class);
					
					Iterator<ScheduleData> iter = objs.iterator();
				    List<Long> deletedList = new ArrayList<Long>();
				    // entries with status 1 are deletions, reported separately
	                while (iter.hasNext()) {
	                    ScheduleData scheduleData = iter.next();
	                    if (scheduleData.status == 1) {
	                        // iter.remove keeps the iteration valid while the list shrinks, so
	                        // objs holds only non-deleted entries when it is mapped below.
	                        iter.remove();
	                        deletedList.add(scheduleData.sid);
	                    }
	                }
	                
	                long[] deletedIds = new long[deletedList.size()];
	                for (int i = 0; i < deletedList.size(); i++) {
	                    deletedIds[i] = deletedList.get(i);
	                }
	                
	                // The listener is called even when nothing was deleted, receiving a
	                // zero-length array.
	                getReceiveMessageListener().onScheduleDeleted(deletedIds);
	                
					schedules.addAll(DomainDataMapper.getInstance().transformScheduleData(objs));
				}
				boolean isLast = true;
				if(callbackContent.has("end_flag")) {
					// An end_flag of 0 means no further page follows. Without the flag, the page
					// also counts as the last.
					isLast = callbackContent.getInt("end_flag") == 0 ? true : false;
				}
				// With no schedules left there is no last id to continue from, so this branch must
				// take the empty case too.
				if(isLast || schedules.isEmpty()) {
					// getLong throws JSONException here if "ser_uc" is missing.
					long ucId = callbackContent.getLong("ser_uc");
					SyncAllScheduleResult result = new SyncAllScheduleResult(schedules, ucId);
					cb.onSuccess(result);
				} else {
					// Example: end_flag 1 and remaining schedules with ids 3, 5 and 8 give
					// SyncAllScheduleResult(seqId, 8, schedules).
					SyncAllScheduleResult result = new SyncAllScheduleResult(seqId, schedules.get(schedules.size() - 1).getId(), schedules);
					cb.onSuccess(result);
				}
			} else {
				cb.onError(errorMsg);
			}
		} else {
			WLog.e("------- callback 提取错误！ -------");
		}
	}


}
