/*
 * Single callback reporting the position of a clicked list item.
 */
package com.zalmevel.teams.app.cooperation.Listener;

public interface OnRecyclerItemClickListener {

    void onItemClickListener(int position);
}
