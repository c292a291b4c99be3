/*
 * Hands back a value with onReturn, or reports with onCancel that no value was produced.
 */
package com.zalmevel.teams.schedule.callback;

public interface Provider<T> {
    void onReturn(T t);

    void onCancel();
}
