/*
 * Holds one theme choice for a settings list: a colour int, a display name, a skin name, a
 * background picture held as an int, and a selection flag that starts false. Nothing here keeps
 * only one item selected.
 */
package com.zalmevel.teams.app.cooperation.Module;

/**
 * 主题设置中的一项: 颜色、名称、皮肤文件名 (空为默认主题)、菜单背景图
 */
public class ThemeColorModule {
    private int color;
    private String name;
    private String themeName;
    private int pic;
    private boolean select;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
