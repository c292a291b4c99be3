/*
 * Stand-in for skin-support 3.x (not served by any registry). A skin is a plain file in
 * assets/skins/<name> with one "colour_resource_name=#AARRGGBB" (or #RRGGBB) per line; it
 * overrides the app colours of those names. The current skin name is kept in preferences ("" is
 * the built-in theme), and the skinnable views of live activities re-apply on a change. As the
 * library's LayoutInflater factory does, each activity's inflater makes views whose background is
 * a colour resource follow the skin (toolbars with ?attr/colorPrimary, screens with
 * @color/sch_colorPrimary), when they are inflated and on a change.
 */
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {

    /** The only loader strategy: the skin file comes from assets/skins/. */
    public static final int SKIN_LOADER_STRATEGY_ASSETS = 0;

    private static final String PREFS = "skin_support";
    private static final String KEY_SKIN_NAME = "skin_name";
    private static final String SKIN_DIR = "skins/";
    private static SkinCompatManager sInstance;

    private final Context mAppContext;
    private final Map<Activity, Boolean> mActivities =
            Collections.synchronizedMap(new WeakHashMap<Activity, Boolean>());
    /** Views the factory made with a colour resource background → that resource. */
    private final Map<View, Integer> mBackgrounds = Collections.synchronizedMap(new WeakHashMap<View, Integer>());
    private String mSkinName = "";
    private Map<String, Integer> mColors = Collections.emptyMap();

    private SkinCompatManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Sets the manager up for the application (the app does this once at start): the saved skin
     * is loaded and activities are followed so that a change reaches their views.
     */
    public static synchronized SkinCompatManager withoutActivity(Application application) {
        if (sInstance == null) {
            sInstance = new SkinCompatManager(application);
            String saved = sInstance.prefs().getString(KEY_SKIN_NAME, "");
            if (!saved.isEmpty() && !sInstance.load(saved)) {
                sInstance.prefs().edit().putString(KEY_SKIN_NAME, "").apply();
            }
            application.registerActivityLifecycleCallbacks(sInstance.mLifecycle);
        }
        return sInstance;
    }

    /** Null until withoutActivity has run, as in the library. */
    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    public String getCurSkinName() {
        return mSkinName;
    }

    /** Loads the named skin from assets/skins/; an unreadable skin leaves the current one. */
    public void loadSkin(String skinName, int strategy) {
        if (strategy == SKIN_LOADER_STRATEGY_ASSETS && load(skinName)) {
            prefs().edit().putString(KEY_SKIN_NAME, skinName).apply();
            applyToActivities();
        }
    }

    public void restoreDefaultTheme() {
        mSkinName = "";
        mColors = Collections.emptyMap();
        prefs().edit().putString(KEY_SKIN_NAME, "").apply();
        applyToActivities();
    }

    /** The skin's colour for this resource entry name, or null when the skin leaves it alone. */
    public Integer getSkinColor(String entryName) {
        return mColors.get(entryName);
    }

    private boolean load(String skinName) {
        Map<String, Integer> colors = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mAppContext.getAssets().open(SKIN_DIR + skinName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    colors.put(line.substring(0, eq).trim(), Color.parseColor(line.substring(eq + 1).trim()));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        mSkinName = skinName;
        mColors = colors;
        return true;
    }

    private SharedPreferences prefs() {
        return mAppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void applyToActivities() {
        Activity[] activities;
        synchronized (mActivities) {
            activities = mActivities.keySet().toArray(new Activity[0]);
        }
        for (Activity activity : activities) {
            if (activity.getWindow() != null) {
                applySkin(activity.getWindow().getDecorView());
            }
        }
    }

    private void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        Integer colorResId = mBackgrounds.get(view);
        if (colorResId != null) {
            applyBackground(view, colorResId);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }

    /** The skin's colour for the resource, else the resource itself. */
    private void applyBackground(View view, int colorResId) {
        Integer color = getSkinColor(view.getResources().getResourceEntryName(colorResId));
        if (color != null) {
            view.setBackgroundColor(color);
        } else {
            view.setBackgroundResource(colorResId);
        }
    }

    /**
     * The inflater factory of one activity: it makes the views AppCompat makes (it goes in before
     * AppCompat's, which then stands aside) and, for a view with a colour resource background,
     * the view itself, which then follows the skin.
     */
    private final class SkinFactory implements LayoutInflater.Factory2 {
        private final Activity mActivity;

        SkinFactory(Activity activity) {
            mActivity = activity;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = mActivity instanceof AppCompatActivity
                    ? ((AppCompatActivity) mActivity).getDelegate().createView(parent, name, context, attrs) : null;
            int colorResId = SkinCompatHelper.colorResourceId(context, attrs, 0, android.R.attr.background);
            if (colorResId == SkinCompatHelper.INVALID_ID) {
                return view;
            }
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                try {
                    view = name.indexOf('.') < 0 ? inflater.onCreateView(context, parent, name, attrs)
                            : inflater.createView(context, name, null, attrs);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            mBackgrounds.put(view, colorResId);
            applyBackground(view, colorResId);
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }

    private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
            LayoutInflaterCompat.setFactory2(LayoutInflater.from(activity), new SkinFactory(activity));
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivities.put(activity, Boolean.TRUE);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };
}
