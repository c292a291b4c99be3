/*
 * Static helpers that switch an Activity window between translucent and opaque. They call
 * non-public Activity methods through reflection. Every Throwable is caught and ignored, so if a
 * method is missing or fails, the activity stays as it was.
 */
package com.zalmevel.teams.app.cooperation.swipeback;

import android.app.Activity;

import java.lang.reflect.Method;

public class Utils {

    private Utils() {
    }

    /*** 调用此函数将当前Activity从透明转为不透明*/
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            // setAccessible lets invoke reach the declared method whatever its visibility.
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable ignored) {}
    }

    /*** 调用此函数将当前Activity转为透明*/
    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            int count = classes.length;
            for (int i = 0; i < count; ++ i) {
                Class<?> clazz = classes[i];
                // The loop has no break, so if several nested classes match, the last match wins.
                // If none match, translucentConversionListenerClazz stays null and is passed to
                // the lookup as is.
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClazz);
            method.setAccessible(true);
            // The listener argument is null, so no conversion callback is registered.
            method.invoke(activity, new Object[] {
                    null
            });
        } catch (Throwable ignored) {}
    }
}
