/*
 * Holds one palette colour as a packed colour int; it is 0 until set.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 调色板中的一种颜色
 */
public class ColorItemVo {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
