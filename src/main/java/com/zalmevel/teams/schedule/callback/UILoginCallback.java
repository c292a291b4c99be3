/*
 * Extends LoginCallback with a mergeVisitorData hook whose default does nothing.
 */
package com.zalmevel.teams.schedule.callback;

public abstract class UILoginCallback extends LoginCallback {
    public void mergeVisitorData(Provider<Boolean> provider){

    }
}
