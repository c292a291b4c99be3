package com.zalmevel.teams.app.cooperation.Listener;

/**
 * <p>
 * 图片与文件预览的监听器
 * </p>
 *
 */
public interface OnPreviewListener {

    /**
     * 图片预览点击删除事件
     * @param delete_position
     */
    void onDeletePhoto(int delete_position);

}
