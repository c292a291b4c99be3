/*
 * Room table note_group for note groups with name, color, visibility and sort position; the order
 * field lives in column display_order, the name queries must use.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * 笔记分组
 */
@Entity(tableName = "note_group")
public class NoteGroupEntity {


    //分组名
    public String name;

    //分组id
    @PrimaryKey
    public long id;

    //分组颜色
    public int color;

    //分组是否可见
    public boolean visible;

    //排序
    @ColumnInfo(name = "display_order")
    public int order;

    public long operation;
}
