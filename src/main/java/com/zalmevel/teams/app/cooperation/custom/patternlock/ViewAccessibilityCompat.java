package com.zalmevel.teams.app.cooperation.custom.patternlock;

import android.view.View;

/**
 * Reads a message out to accessibility services (TalkBack) through the view showing it.
 */
public class ViewAccessibilityCompat {

    private ViewAccessibilityCompat() {
    }

    public static void announceForAccessibility(View view, CharSequence text) {
        view.announceForAccessibility(text);
    }
}
