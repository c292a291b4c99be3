package com.zalmevel.teams.app.cooperation.Listener;

/**
 * 左右对分组界面和选择项的点击监听
 */
public interface OnGroupSelectListener {

    /**
     * 选择项的选中点击事件
     * @param group
     * @param isCheck
     * @param isGroup
     * @param isSelectAll
     */
    void onSelectListener(int group, boolean isCheck, boolean isGroup,
                          boolean isSelectAll);

}
