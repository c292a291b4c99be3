/*
 * Stand-in for io.valuesfeng.picker (not served by any registry): opens the system image picker
 * for a result; PicturePickerUtils reads the chosen files from it. The system picker offers its
 * own camera and limits, so count and enableCamera only shape the request.
 */
package io.valuesfeng.picker;

import android.app.Activity;
import android.content.Intent;

import io.valuesfeng.picker.engine.PicassoEngine;

public class Picker {

    private final Activity mActivity;
    private int mCount = 1;

    private Picker(Activity activity) {
        mActivity = activity;
    }

    public static Picker from(Activity activity) {
        return new Picker(activity);
    }

    public Picker count(int count) {
        mCount = count;
        return this;
    }

    public Picker enableCamera(boolean enable) {
        return this;
    }

    public Picker setEngine(PicassoEngine engine) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mCount > 1);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
