/*
 * Static helpers that report a view's edges with its translation applied, plus its layout
 * direction; below API 17, which lacks getLayoutDirection, left-to-right is assumed.
 */
package com.zalmevel.teams.app.cooperation.custom.drawer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

final class ViewHelper {

  private ViewHelper() {
  }

  @SuppressLint("NewApi") static int getLeft(View view) {
    // The cast truncates, so left 100 with translationX -30.6 gives 69.
    return (int) (view.getLeft() + view.getTranslationX());
  }

  @SuppressLint("NewApi") static int getTop(View view) {
    return (int) (view.getTop() + view.getTranslationY());
  }

  @SuppressLint("NewApi") static int getRight(View view) {
    return (int) (view.getRight() + view.getTranslationX());
  }

  @SuppressLint("NewApi") static int getLayoutDirection(View view) {
    return Build.VERSION.SDK_INT >= 17 ? view.getLayoutDirection() : View.LAYOUT_DIRECTION_LTR;
  }
}
