/*
 * Holds the action and extra-key strings for broadcasts about attachment uploads and note or
 * schedule list refreshes. Each value equals its constant's name.
 */
package com.zalmevel.teams.schedule.constants;

public class BroadcastActions {

	public final static String ACTION_ATTACHMENT_UPLOAD_SUCCESS = "ACTION_ATTACHMENT_UPLOAD_SUCCESS";

	public final static String ACTION_REFRESH_NOTE_LIST = "ACTION_REFRESH_NOTE_LIST";
	public final static String ACTION_REFRESH_SCHEDULE_LIST = "ACTION_REFRESH_SCHEDULE_LIST";
	
	public final static String EXTRA_ATTACHMENT_NEW_ID = "EXTRA_ATTACHMENT_NEW_ID";
	public final static String EXTRA_ATTACHMENT_OLD_ID = "EXTRA_ATTACHMENT_OLD_ID";
	public final static String EXTRA_ATTACHMENT_REF_OBJ = "EXTRA_ATTACHMENT_REF_OBJ";
}
