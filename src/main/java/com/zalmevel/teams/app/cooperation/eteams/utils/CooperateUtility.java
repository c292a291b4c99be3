/*
 * Helpers that classify schedules created from chat conversations and supply small time and icon
 * values. Chat checks read either the operate-type list of an EteamsParam or the office source
 * attached to a Schedule, whose conversation field holds JSON parsed into a ConversationDomain.
 * The private getters built on that parse return an empty string when anything is missing, and
 * judgeScheduleDetailIsEmpty relies on this when it compares a schedule's name with the source
 * message. Icon choice depends on two SharedPreferences flags.
 */
package com.zalmevel.teams.app.cooperation.eteams.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.schedule.domain.Schedule;
import com.zalmevel.teams.schedule.eteams.domain.ConversationDomain;
import com.zalmevel.teams.schedule.eteams.domain.CooperateModule;
import com.zalmevel.teams.schedule.eteams.domain.EteamsParam;
import com.zalmevel.teams.schedule.util.GsonUtil;
import com.zalmevel.teams.schedule.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CooperateUtility {

    /**
     * True when the operate-type list marks either a text or a file chat conversion; a null
     * parameter or list gives false.
     */
    public static boolean isFromEteamsChatConvertSchedule(EteamsParam eteamsParam) {
        return isFromEteamsChatForText(eteamsParam) || isFromEteamsChatForFile(eteamsParam);
    }

    public static boolean isFromEteamsChatForText(EteamsParam eteamsParam) {
        if (eteamsParam != null && eteamsParam.getOperateTypeList() != null &&  eteamsParam.getOperateTypeList().contains("OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_TEXT")) {
            return true;
        }
        return false;
    }

    public static boolean isFromEteamsChatForFile(EteamsParam eteamsParam) {
        if (eteamsParam != null && eteamsParam.getOperateTypeList() != null &&  eteamsParam.getOperateTypeList().contains("OPERATE_TYPE_CHAT_CONVERT_SCHEDULE_FILE")) {
            return true;
        }
        return false;
    }

    /**
     * Decides by the module string of the attached office source, so a schedule without one is
     * never treated as chat.
     */
    public static boolean isSourceFromChat(Schedule schedule) {
        if (schedule != null && schedule.getOfficeSourceDomain() != null && CooperateModule.isChat(schedule.getOfficeSourceDomain().getModule())) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the source or its conversation text is absent, or when parsing throws; the
     * exception is only printed, so callers must handle null.
     */
    private static ConversationDomain getOfficeSourceConversationDomain(Schedule schedule) {
        ConversationDomain domain = null;
        try {
            if (schedule != null && schedule.getOfficeSourceDomain() != null && !TextUtils.isEmpty(schedule.getOfficeSourceDomain().getConversation())) {
                domain = GsonUtil.getObject(schedule.getOfficeSourceDomain().getConversation(), ConversationDomain.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return domain;
    }

    private static String getOfficeSourceModule(Schedule schedule) {
        return schedule != null && schedule.getOfficeSourceDomain() != null ? schedule.getOfficeSourceDomain().getModule() : "";
    }


    /**
     * Takes the title from the single-chat or group-chat field depending on the module; any other
     * module, or an unparsable conversation, gives an empty string.
     */
    private static String getOfficeSourceChatTitle(Schedule schedule) {
        if (schedule != null) {
            ConversationDomain currentConversationDomain = getOfficeSourceConversationDomain(schedule);
            if (currentConversationDomain != null) {
                if (CooperateModule.isSingleChat(getOfficeSourceModule(schedule))) {
                    return currentConversationDomain.getSingleChatTitle();
                } else if (CooperateModule.isGroupChat(getOfficeSourceModule(schedule))) {
                    return currentConversationDomain.getGroupChatTitle();
                }
            }
        }
        return "";
    }

    /**
     * Parses the conversation JSON twice per call, once for the null check and once for the value.
     */
    public static String getOfficeSourceOriginalContent(Schedule schedule) {
        return schedule != null &&getOfficeSourceConversationDomain(schedule) != null  ? getOfficeSourceConversationDomain(schedule).getOriginalContent(): "";
    }

    private static String getOfficeSourceMessageType(Schedule schedule) {
        return schedule != null &&getOfficeSourceConversationDomain(schedule) != null  ? getOfficeSourceConversationDomain(schedule).getMessageType(): "";
    }

    /**
     * True when the name still matches what was auto-filled from the chat message. For text, a
     * name equal to the original content gives true: name "Meet at 3" with content "Meet at 3"
     * passes. For images, the name must contain both the picture string and the chat title; a
     * String always contains the empty string, so an empty title lets that second test pass for
     * any name. Other message types give false.
     */
    public static boolean judgeScheduleDetailIsEmpty(Context context, Schedule schedule) {
        if (context == null || schedule == null) {
            return true;
        }

        if (CooperateConstants.CHAT_MESSAGE_TYPE_TXT.equals(getOfficeSourceMessageType(schedule))) {//文本日程
            if (!TextUtils.isEmpty(schedule.getName()) && schedule.getName().equals(getOfficeSourceOriginalContent(schedule))) {
                return true;
            } else {
                return false;
            }
        } else if (CooperateConstants.CHAT_MESSAGE_TYPE_IMG.equals(getOfficeSourceMessageType(schedule))) {//图片日程
            if (!TextUtils.isEmpty(schedule.getName())
                    && schedule.getName().contains(context.getString(R.string.sch_msg_pic))
                    && schedule.getName().contains(getOfficeSourceChatTitle(schedule))) {
                return true;
            }
        }
        return false;
    }


    public static boolean isLoginFromEteams() {
        return SharedPreferencesUtil.isLoginFromEteams();
    }

    /**
     * Formats the instant with seconds fixed to 00 in the default time zone, then parses it back,
     * dropping seconds and milliseconds: 10:15:42.500 becomes 10:15:00.000. If parsing fails, the
     * input is returned unchanged.
     */
    public static long getTimeWithoutSecond(long time) {
        try {
            Date date = new Date(time);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
            Date date1 = formatter.parse(formatter.format(date));
            if (date1 != null) {
                time = date1.getTime();
            }
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Decodes one of three launcher bitmaps: the inside or playstore icon, chosen by the second
     * flag, when logged in from eteams, otherwise the default icon; a null context or resources
     * gives null.
     */
    public static Bitmap getLargeIcon(Context mContext) {
        if (mContext == null || mContext.getResources() == null ) {
            return null;
        }
        if (SharedPreferencesUtil.isLoginFromEteams()) {
            if (SharedPreferencesUtil.isEteamsInsideVersion()) {
                return BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.sch_ic_schedule_launcher_inside);
            } else {
                return  BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.sch_ic_schedule_launcher_playstore);
            }
        } else {
            return  BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.sch_ic_schedule_launcher);
        }
    }

    /**
     * Same flag logic as getLargeIcon but returns the resource id, so no Context is needed.
     */
    public static int getSmallIcon() {
        if (SharedPreferencesUtil.isLoginFromEteams()) {
            if (SharedPreferencesUtil.isEteamsInsideVersion()) {
                return R.mipmap.sch_ic_schedule_launcher_inside;
            } else {
                return R.mipmap.sch_ic_schedule_launcher_playstore;
            }
        } else {
            return R.mipmap.sch_ic_schedule_launcher;
        }
    }
}
