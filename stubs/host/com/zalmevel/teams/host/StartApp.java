/*
 * Host runner (Robolectric): the device's part in starting the app by hand. It opens the launcher
 * activity as the home screen would, prints the texts on screen and draws it to
 * target/start/<screen>.png. With -Dstart.function=<type of assets/function.json> it taps that
 * row and follows the screens it leads to, the permissions granted as a user would; with
 * -Dstart.then=<view id name> it taps that view on the screen reached (android:id/button1: the
 * OK of the dialog on it). Run with
 *   mvn -B -q test -Dtest=StartApp [-Dstart.function=ENTER_WITHOUT_LOGIN [-Dstart.then=sch_tv_skip]]
 * Not part of the app, and not among the tests `mvn test` runs (its name matches no test pattern).
 */
package com.zalmevel.teams.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.teams.app.cooperation.eteams.utils.CooperateConstants;
import com.zalmevel.teams.enter.cooperation.R;
import com.zalmevel.teams.enter.cooperation.domain.CooperateFunction;
import com.zalmevel.teams.schedule.Results;
import com.zalmevel.teams.schedule.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the screens ask for; the formal server knows the launcher's account
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        HostHttpServer.addAccount(CooperateConstants.USER_ID_FORMAL, CooperateConstants.TICKET_FORMAL);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        show(screen);

        String function = System.getProperty("start.function", "");
        if (function.isEmpty()) {
            return;
        }
        RecyclerView rows = screen.findViewById(R.id.rv_function);
        View row = rows.getChildAt(position(app, function));
        System.out.println("> " + texts(row).get(0));
        row.performClick();
        screen = follow(screen);
        // a further tap on the screen reached, by view id name
        String then = System.getProperty("start.then", "");
        if (!then.isEmpty()) {
            int id = then.contains(":") ? app.getResources().getIdentifier(then, null, null)
                    : app.getResources().getIdentifier(then, "id", app.getPackageName());
            View view = dialog() != null ? dialog().findViewById(id) : screen.findViewById(id);
            System.out.println("> " + then);
            view.performClick();
            screen = follow(screen);
        }
        show(screen);
    }

    /** Runs the app on until it is quiet, opening each screen it starts; prints its toasts. */
    private static Activity follow(Activity screen) throws Exception {
        final ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        final int[] toasts = {ShadowToast.shownToastCount()};
        final long[] quiet = new long[1];
        final Intent[] next = new Intent[1];
        while (true) {
            quiet[0] = System.currentTimeMillis() + 3000;
            Results.idleUntil(() -> {
                if (ShadowToast.shownToastCount() > toasts[0]) {
                    toasts[0] = ShadowToast.shownToastCount();
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    quiet[0] = System.currentTimeMillis() + 3000;
                }
                next[0] = system.getNextStartedActivity();
                return next[0] != null || System.currentTimeMillis() > quiet[0];
            });
            if (next[0] == null) {
                return screen;
            }
            if (next[0].getComponent() == null) {
                System.out.println("-> " + next[0].getAction());
                return screen;
            }
            screen = open(next[0]);
            System.out.println("-> " + screen.getClass().getSimpleName());
        }
    }

    /** The row of a function type, in the order the launcher reads assets/function.json. */
    private static int position(Application app, String function) throws Exception {
        InputStream is = app.getAssets().open("function.json");
        String json = new Scanner(is, "utf-8").useDelimiter("\\A").next();
        is.close();
        List<String> types = new ArrayList<>();
        for (CooperateFunction each : GsonUtil.getObjects(json, CooperateFunction.class)) {
            types.add(each.getType());
        }
        if (!types.contains(function)) {
            throw new IllegalArgumentException("start.function: one of " + types);
        }
        return types.indexOf(function);
    }

    private static Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The dialog on screen, if any. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Prints the screen's texts (and its dialog's) and writes it as a PNG under target/start. */
    private static void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + ": " + texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog() != null) {
            // drawn centred over the dimmed screen, as the window manager shows it
            View window = dialog().getWindow().getDecorView();
            System.out.println("== dialog: " + texts(window));
            canvas.drawColor(0x80000000);
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file.getAbsolutePath());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
