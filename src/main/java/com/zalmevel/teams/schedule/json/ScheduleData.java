/*
 * Lists the schedule fields carried as JSON, with each optional field paired to a power-of-two
 * mask bit. A combined mask value tells which fields are filled; sid, cli_sid and extend have no
 * bit of their own.
 */
package com.zalmevel.teams.schedule.json;

import com.zalmevel.teams.schedule.eteams.json.OfficeSource;

import java.util.List;

/**
 * 日程内容字段定义
 */
public class ScheduleData {

    // Mask bits, indicate field valid
    public static final long MASK_NAME = 2L;

    public static final long MASK_TIME = 4L;

    public static final long MASK_CONTENT = 16L;

    /**
     * Bit values do not follow declaration order: STATUS is 8 while CONTENT is 16.
     */
    public static final long MASK_STATUS = 8L;

    public static final long MASK_REMIND_OBJ = 32L;

    public static final long MASK_NID = 64L;

    public static final long MASK_FLAG = 128L;

    public static final long MASK_UPDATE_TM = 256L;

    public static final long MASK_CREATE_TM = 512L;

    public static final long MASK_REPEAT_OBJ = 1024L;

    public static final long MASK_USERS = 2048L;

    public static final long MASK_FILES = 4096L;

    public static final long MASK_ADDR_OBJ = 8192L;

    public static final long MASK_COMMIT = 16384L;

    public static final long MASK_SOURCE = 32768L;

    /**
     * Equals 65534 (0xFFFE), covering all fifteen bits from 2 to 32768 and leaving the value 1
     * unused.
     */
    public static final long MASK_SCHEDULE_FIELD = (MASK_NAME | MASK_TIME | MASK_CONTENT
            | MASK_STATUS | MASK_REMIND_OBJ | MASK_NID | MASK_FLAG | MASK_UPDATE_TM
            | MASK_CREATE_TM | MASK_REPEAT_OBJ | MASK_USERS | MASK_FILES | MASK_ADDR_OBJ
            | MASK_COMMIT | MASK_SOURCE);

    /**
     * 1024 | 32 = 1056, so mask & MASK_SCHEDULE_REMIND_REPEAT is nonzero when either the repeat or
     * the remind field is flagged.
     */
    public static final long MASK_SCHEDULE_REMIND_REPEAT = (MASK_REPEAT_OBJ | MASK_REMIND_OBJ);

    // Fields
    public long sid; // 日程ID

    public TimeSlot time; // 日程时间段

    public String name; // 日程名称

    public String content; // 日程内容

    public int status; // 日程状态

    public String remind_obj; // 提醒Json

    public int flag;

    public long nid;

    public long update_tm; // 该日程最后更新时间

    public long create_tm; // 该日程创建时间

    public String repeat_obj; // 重复JSON

    public List<UserData> users; // 日程参与者列表

    public List<FileData> files; // 日程附件列表

    public AddressData addr_obj; // 日程地址

    public int commit;

    public int source; // 日程类型

    public long cli_sid;

    public String extend; // 预留

    public OfficeSource officeSource;
}
