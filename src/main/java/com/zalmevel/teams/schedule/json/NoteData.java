/*
 * Declares the note fields used in JSON, along with single-bit masks that flag which of those
 * fields are present. Each mask is a distinct power of two, so callers can combine them with OR
 * and test them with AND.
 */
package com.zalmevel.teams.schedule.json;

import com.zalmevel.teams.schedule.eteams.json.OfficeSource;

import java.util.List;

/**
 * 便签JSON相关的数据类，便签内容字段定义
 */
public class NoteData {

    public static final long MASK_NAME = 2L;
    public static final long MASK_CONTENT = 8L;
    public static final long MASK_STATUS = 4L;
    public static final long MASK_SID = 16L;
    public static final long MASK_UPDATE_TM = 32L;
    public static final long MASK_CREATE_TM = 64L;
    public static final long MASK_FILES = 128L; // 附件
    public static final long MASK_GID = 256L;
    public static final long MASK_CLI_NID = 512L;

    /**
     * Equals 1022, with every mask bit from 2 to 512 set and the value 1 unused; extend and source
     * have no mask.
     */
    public static final long MASK_NOTE_FIELD = (MASK_NAME | MASK_CONTENT | MASK_STATUS | MASK_SID
            | MASK_UPDATE_TM | MASK_CREATE_TM | MASK_FILES | MASK_GID | MASK_CLI_NID);
    /**
     * 该便签的服务器ID
     */

    public long nid;

    /**
     * 该便签名称
     */
    public String name;

    /**
     * 该便签内容
     */
    public String content;

    /**
     * 该便签状态
     */
    public int status;

    /**
     * 该便签对应日程ID
     */
    public long sid;

    /**
     * 该便签更新时间
     */
    public long update_tm;

    /**
     * 该便签创建时间
     */
    public long create_tm;

    /**
     * @see FileData 该便签相关的附件信息
     */
    public List<FileData> files;

    /**
     * 标签信息
     */
    public long gid;

    /**
     * 预留
     */
    public String extend;

    /**
     * 数据源信息
     */
    public OfficeSource source;

    /**
     * Has its own bit, MASK_CLI_NID.
     */
    public long cli_nid;
}
