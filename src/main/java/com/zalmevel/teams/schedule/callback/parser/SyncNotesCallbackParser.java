/*
 * Handles one page of a full note sync. Entries marked deleted are split out and sent to the
 * listener's onNoteDeleted, and the rest are mapped to Note objects. The stored ResultCallback
 * then receives a SyncAllNoteResult. It either closes the sync with the server's "ser_uc" value or
 * carries seqId and the last note's id for the next page.
 */
package com.zalmevel.teams.schedule.callback.parser;

import android.os.RemoteException;

import com.zalmevel.teams.schedule.callback.ResultCallback;
import com.zalmevel.teams.schedule.domain.Note;
import com.zalmevel.teams.schedule.entity.mapper.DomainDataMapper;
import com.zalmevel.teams.schedule.ipc.result.SyncAllNoteResult;
import com.zalmevel.teams.schedule.json.NoteData;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.WLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncNotesCallbackParser extends CallbackParser {

	@SuppressWarnings("unchecked")
	@Override
	public void parse(JSONObject callbackContent) throws JSONException, RemoteException {
		super.parse(callbackContent);
		if(callback != null && callback instanceof ResultCallback) {
			ResultCallback<SyncAllNoteResult> cb = (ResultCallback<SyncAllNoteResult>) callback;
			if(errorMsg.getErrorCode() == 0) {
				List<Note> notes = new ArrayList<Note>();
				if (callbackContent.has("datas")) {
					JSONArray jsonArray = callbackContent.getJSONArray("datas");
					ArrayList<NoteData> objs = GsonUtil.getObjects(
                            jsonArray.toString(), NoteData.class);
                    Iterator<NoteData> iter = objs.iterator();
                    List<Long> deletedList = new ArrayList<Long>();
                    // entries with status 1 are deletions, reported separately
                    while (iter.hasNext()) {
                        NoteData noteData = iter.next();
                        if (noteData.status == 1) {
                            // Removing through the iterator keeps the scan valid. Removing from
                            // the list inside a for-each loop would throw
                            // ConcurrentModificationException.
                            iter.remove();
                            deletedList.add(noteData.nid);
                        }
                    }
                    
                    long[] deletedIds = new long[deletedList.size()];
                    for (int i = 0; i < deletedList.size(); i++) {
                        deletedIds[i] = deletedList.get(i);
                    }
                    
                    // This runs whenever "datas" is present, so it can receive an empty array.
                    getReceiveMessageListener().onNoteDeleted(deletedIds);
                    
					notes.addAll(DomainDataMapper.getInstance().transformNoteData(objs));
				}
				boolean isLast = true;
				if(callbackContent.has("end_flag")) {
					// An end_flag of 0 marks the last page, and a missing flag is treated the same
					// way.
					isLast = callbackContent.getInt("end_flag") == 0 ? true : false;
				}
				// The continuation form needs a last note id, so an empty list ends the sync here.
				// That includes a page whose entries were all deletions.
				if(isLast || notes.isEmpty()) {
					// "ser_uc" is required on this path; getLong throws JSONException if it is
					// absent.
					SyncAllNoteResult result = new SyncAllNoteResult(notes, callbackContent.getLong("ser_uc"));
					cb.onSuccess(result);
				} else {
					// Example: end_flag 1 with remaining notes whose ids are 7, 9 and 12 gives
					// SyncAllNoteResult(seqId, 12, notes).
					SyncAllNoteResult result = new SyncAllNoteResult(seqId, notes.get(notes.size() - 1).getId(), notes);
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
