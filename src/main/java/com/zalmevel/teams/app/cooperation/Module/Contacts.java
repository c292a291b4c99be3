/*
 * Holds a picked contact's name and phone number as given; both stay null until set, and nothing
 * here checks their format.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 从通讯录选出的联系人
 */
public class Contacts {
    private String name;
    private String tel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
