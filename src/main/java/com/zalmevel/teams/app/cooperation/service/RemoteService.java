/*
 * Started and bound service that gives clients a ServiceChat binder. onCreate builds the binder
 * through init, onBind returns it, and the binder's getName answers every call with a fixed
 * string.
 */
package com.zalmevel.teams.app.cooperation.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class RemoteService extends Service {
    private ServiceConnection conn;
    private MyBinder binder;
    @Override public void onCreate() {
        super.onCreate();
        System.out.println("RemoteService - onCreate");
        init();
    }
    private void init() {
        if (conn == null) {
            conn = new MyConnection();
        }
        // The binder is built once per onCreate and returned by every onBind, so all clients share
        // one instance.
        binder = new MyBinder();
    }
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("RemoteService - onStartCommand");
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
    @Override public IBinder onBind(Intent intent) {
        System.out.println("RemoteService - onBind");
        return binder;
    }
    /**
     * The class is static, so the binder holds no reference to the service; calls from another
     * process reach getName through Stub.onTransact.
     */
    private static class MyBinder extends ServiceChat.Stub{
        @Override public String getName() throws RemoteException {
            System.out.println("RemoteService - getName");
            String name = "远程连接";
            return name;
        }
    }
    private class MyConnection implements ServiceConnection{
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("RemoteService - onServiceConnected");
        }
        @Override public void onServiceDisconnected(ComponentName name) {
            System.out.println("RemoteService - onServiceDisconnected");
        }
    }
}
