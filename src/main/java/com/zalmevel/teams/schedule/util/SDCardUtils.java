package com.zalmevel.teams.schedule.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage roots the app can write to; the first one is the one to use.
 */
public class SDCardUtils {

    /**
     * The app's external files folders when storage is mounted, then its internal files folder,
     * so the list is never empty.
     */
    public static List<String> getSDCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        }
        paths.add(context.getFilesDir().getAbsolutePath());
        return paths;
    }
}
