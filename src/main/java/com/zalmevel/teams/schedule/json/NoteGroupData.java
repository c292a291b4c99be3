/*
 * Plain field holder in which display alone starts at 1 and the other fields default to zero or
 * null.
 */
package com.zalmevel.teams.schedule.json;

public class NoteGroupData {

    public long gid;
    public String name;
    public String color;
    public int sort;
    public int display = 1;
    
}
