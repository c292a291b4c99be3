/*
 * Android service that returns a new LibHandlerStub for each onBind call, passing itself as the
 * stub's Context.
 */
package com.zalmevel.teams.schedule.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class CoreService extends Service {

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return new LibHandlerStub(this);
    }
}
