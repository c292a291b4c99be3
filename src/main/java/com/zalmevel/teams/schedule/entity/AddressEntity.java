/*
 * Maps an address row to Room columns, with snake_case names for schedule id, title and snippet;
 * it carries no @Entity annotation itself.
 */
package com.zalmevel.teams.schedule.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

public class AddressEntity {

    @ColumnInfo(name = "schedule_id")
    public long scheduleId;
    @PrimaryKey
    public long id;
    @ColumnInfo(name = "address_title")
    public String addressTitle;
    @ColumnInfo(name = "address_snippet")
    public String addressSnippet;
    public double lat;
    public double lon;
}
