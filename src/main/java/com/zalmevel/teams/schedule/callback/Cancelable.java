/*
 * Contract for anything that can be cancelled and asked whether it has been.
 */
package com.zalmevel.teams.schedule.callback;

public interface Cancelable {
    boolean isCanceled();

    void cancel();
}
