package com.zalmevel.teams.app.cooperation.custom;

/**
 * A pull-to-refresh container placed as MemoGroupLayout's content: it tells whether its own
 * content can still scroll, so the outer layout only takes the drag once the content is at its top.
 */
public interface RefreshLayout {

    /**
     * @param direction negative for up, positive for down
     */
    boolean canContentScrollVertically(int direction);
}
