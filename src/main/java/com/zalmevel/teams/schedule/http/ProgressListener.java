/*
 * Callback interface whose one method receives a long count.
 */
package com.zalmevel.teams.schedule.http;

public interface ProgressListener {
    void transferred(long num);
}
