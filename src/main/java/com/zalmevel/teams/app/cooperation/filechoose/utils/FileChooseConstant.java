/*
 * Integer codes for three icon colour styles (yellow, blue, green) and three back-button styles,
 * each set numbered 0 to 2, plus the string key "paths" held in RESULT_INFO.
 */
package com.zalmevel.teams.app.cooperation.filechoose.utils;

public class FileChooseConstant {
    /**
     * 黄色风格
     */
    public final static int ICON_STYLE_YELLOW = 0;
    /**
     * 蓝色风格
     */
    public final static int ICON_STYLE_BLUE = 1;
    /**
     * 绿色风格
     */
    public final static int ICON_STYLE_GREEN = 2;

    /**
     * 返回按钮风格1
     */
    public final static int BACKICON_STYLEONE = 0;
    /**
     * 返回按钮风格2
     */
    public final static int BACKICON_STYLETWO = 1;
    /**
     * 返回按钮风格3
     */
    public final static int BACKICON_STYLETHREE = 2;

    public static String RESULT_INFO = "paths";
}
