/*
 * Plain holder that pairs a long fid with a string data value.
 */
package com.zalmevel.teams.schedule.json;

public class FileData {

    /* Json:{"Fid":long,"Data":string} */
    public long fid;
    public String data;
}
