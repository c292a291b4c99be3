/*
 * Stand-in for AndroidSweetSheet's menu entry (not served by any registry), in the form this app
 * uses: it also carries a menu id.
 */
package com.mingle.entity;

public class MenuEntity {

    public int iconId;
    public int titleColor;
    public CharSequence title;
    private int menuId;

    public MenuEntity() {
    }

    public MenuEntity(int iconId, int titleColor, String title, int menuId) {
        this.iconId = iconId;
        this.titleColor = titleColor;
        this.title = title;
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }
}
