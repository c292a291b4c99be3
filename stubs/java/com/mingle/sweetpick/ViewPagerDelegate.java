/*
 * Stand-in for AndroidSweetSheet (not served by any registry): lays the menu entries out in rows
 * of a fixed number of cells, icon above title.
 */
package com.mingle.sweetpick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mingle.entity.MenuEntity;

import java.util.List;

public class ViewPagerDelegate {

    private final int mColumns;

    public ViewPagerDelegate(int columns) {
        mColumns = Math.max(1, columns);
    }

    /**
     * Every entry goes into one panel of rows with no paging, whereas the library pages the
     * entries in a ViewPager.
     */
    View createMenuView(Context context, List<MenuEntity> menus, final SweetSheet sheet) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(12 * density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(0, pad, 0, pad);
        panel.setClickable(true);
        LinearLayout row = null;
        for (int i = 0; i < menus.size(); i++) {
            if (i % mColumns == 0) {
                row = new LinearLayout(context);
                row.setWeightSum(mColumns);
                panel.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            final int position = i;
            final MenuEntity menu = menus.get(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, pad, 0, pad);
            ImageView icon = new ImageView(context);
            if (menu.iconId != 0) {
                icon.setImageResource(menu.iconId);
            }
            int size = Math.round(32 * density);
            cell.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView title = new TextView(context);
            title.setText(menu.title);
            title.setTextColor(menu.titleColor);
            title.setGravity(Gravity.CENTER);
            cell.addView(title);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.onMenuClick(position, menu);
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return panel;
    }
}
