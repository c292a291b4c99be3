package com.zalmevel.teams.schedule.json;

/**
 * addr_obj字段值类型
 */
public class AddressData {

    public String address; // 地址描述
    public String name; // 地点名称
    /**
     * Latitude and longitude are kept as strings, not numbers.
     */
    public String lat; // 地址纬度
    public String lng; // 地址经度
}
