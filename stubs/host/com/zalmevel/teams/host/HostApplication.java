/*
 * Host stand-in (Robolectric): the part the Android system plays on a device. Every test starts
 * as a new process would: the statics that the SDK keeps per process are cleared (Robolectric
 * keeps one class loader for many tests), and CoreService's binder is handed to bindService, as
 * the system would. It also starts the HTTPS stand-in (once per JVM) and empties its state.
 * Named in robolectric.properties; not part of the app.
 */
package com.zalmevel.teams.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.zalmevel.teams.enter.cooperation.GlobalApplication;
import com.zalmevel.teams.schedule.ipc.CoreService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

public class HostApplication extends GlobalApplication {

    /** Class and static field of the SDK's per-process state, emptied before each test. */
    private static final String[][] PROCESS_STATE = {
            {"com.zalmevel.teams.schedule.ScheduleClient$SingletonHolder", "sScheduleClient"},
            {"com.zalmevel.teams.schedule.db.ScheduleDatabase", "INSTANCE"},
            {"com.zalmevel.teams.schedule.core.NativeClient", "client"},
            {"com.zalmevel.teams.schedule.core.NativeClient", "mIConnectionStatusListener"},
            {"com.zalmevel.teams.schedule.core.NativeClient", "mIReceiveMessageListener"},
            {"com.zalmevel.teams.schedule.callback.CallbackHandler", "parserArrayMap"},
            {"com.zalmevel.teams.schedule.callback.CallbackHandler", "errorMap"},
            {"com.zalmevel.teams.schedule.callback.CallbackHandler", "mIpcCallbackProxyMap"},
            {"com.zalmevel.teams.schedule.callback.StatusListener", "sConnectionListener"},
            {"com.zalmevel.teams.schedule.http.HttpRequestUtil", "requestUtil"},
            {"com.zalmevel.teams.schedule.util.AppUtils", "appDirectory"},
            {"com.zalmevel.teams.schedule.util.AppUtils", "attachmentDir"},
            {"com.zalmevel.teams.schedule.util.AppUtils", "downloadDir"},
            {"com.zalmevel.teams.app.cooperation.manager.FileDownloadManager", "fileDownloadManager"},
            {"com.zalmevel.teams.app.cooperation.manager.ScheduleManager", "mScheduleManager"},
            {"com.zalmevel.teams.app.cooperation.manager.SettingManager", "mSettingManager"},
            {"skin.support.SkinCompatManager", "sInstance"},
            {"com.zalmevel.teams.app.cooperation.manager.LoginManager", "mLoginManager"},
            // the support library's FileProvider keeps each authority's folders (a test's own)
            {"android.support.v4.content.FileProvider", "sCache"},
    };

    @Override
    public void onCreate() {
        startAsNewProcess();
        // A device installs the app's native libraries here; Fresco's SoLoader reads the folder.
        getApplicationInfo().nativeLibraryDir = getFilesDir().getAbsolutePath();
        Intent intent = new Intent(this, CoreService.class);
        IBinder binder = Robolectric.setupService(CoreService.class).onBind(intent);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, CoreService.class), binder);
        // the device's calendar, which the calendar subscription reads
        Robolectric.setupContentProvider(HostCalendarProvider.class, "com.android.calendar");
        // the device's media store, which a shared picture is put in
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        super.onCreate();
    }

    private static void startAsNewProcess() {
        ShadowScheduleEngine.reset();
        ShadowAMapLocationClient.reset();
        // GlobalApplication installs its crash handler again in every test's "process".
        Thread.setDefaultUncaughtExceptionHandler(null);
        HostHttpServer.start();
        HostHttpServer.reset();
        try {
            for (String[] state : PROCESS_STATE) {
                Field field = Class.forName(state[0]).getDeclaredField(state[1]);
                field.setAccessible(true);
                Object value = field.get(null);
                if (value == null) {
                    continue;
                }
                if (state[1].equals("sScheduleClient")) {
                    field.set(null, field.getType().getDeclaredConstructor().newInstance());
                } else if (java.lang.reflect.Modifier.isFinal(field.getModifiers()) || value instanceof java.util.Map) {
                    Method clear = value.getClass().getMethod("clear");
                    clear.invoke(value);
                } else {
                    field.set(null, null);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot reset the SDK's process state", e);
        }
    }
}
