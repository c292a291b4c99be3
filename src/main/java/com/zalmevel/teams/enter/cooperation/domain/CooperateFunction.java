/*
 * Plain holder of a function's display name and type string, both null until set; FunctionAdapter
 * shows only the name.
 */
package com.zalmevel.teams.enter.cooperation.domain;

/**
 * 入口页列出的一个功能 (assets/function.json 中的一项): 显示的名称与功能类型
 */
public class CooperateFunction {
    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
