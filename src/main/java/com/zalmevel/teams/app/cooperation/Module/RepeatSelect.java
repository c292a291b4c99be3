/*
 * Holds one choice row's text and whether it is ticked; the flag starts false, and nothing here
 * keeps other rows' flags in step.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 可选的一行文字 (重复、提醒等选项)
 */
public class RepeatSelect {
    private String title;
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
