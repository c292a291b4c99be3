/*
 * Shows two pickers of app skins: a four-column grid of twelve solid-colour entries and a
 * two-column grid of four seasonal picture entries, both applied through SkinCompatManager.
 * initialize builds both entry lists, flags the entry whose theme name matches the skin currently
 * loaded, and attaches one adapter per grid. bindEvents must run afterwards, because it registers
 * tap handlers on those adapters. A tap clears the flags in both lists, flags the tapped entry,
 * loads or restores the skin, and sends a package-scoped "APP_RECREATE_RECEIVER" broadcast. The
 * two lists are shared by the adapters and the tap handlers, so their select flags alone decide
 * where check marks appear.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.teams.app.cooperation.Listener.OnRecyclerItemClickListener;
import com.zalmevel.teams.app.cooperation.Module.ThemeColorModule;
import com.zalmevel.teams.app.cooperation.R;

import java.util.ArrayList;
import java.util.List;

import skin.support.SkinCompatManager;

public class ThemeSettingActivity extends SwipeBaseActivity {

    public static final String EXTRA_CURRENT_THEME_NAME = "EXTRA_CURRENT_THEME_NAME";

    /**
     * Adapter for the colour grid; it reads mColorModules directly, so flag changes in that list
     * show after a notify call.
     */
    private ThemeSettingAdapter mAdapter;
    private ThemeSeasonSettingAdapter mSeasonAdapter;
    /**
     * Colour entries in fixed order; index 0 has an empty theme name and stands for the default
     * theme, and the indices must stay in step with the switch in getColorModule.
     */
    private ArrayList<ThemeColorModule> mColorModules;
    /**
     * Four seasonal entries (spring, summer, autumn, winter) whose order must match the index
     * mapping in getSeasonColorModule.
     */
    private ArrayList<ThemeColorModule> mColorModules_season;


    RecyclerView recyclerView;

    RecyclerView mRecyclerViewSeason;

    /**
     * Opens this screen with startActivity and applies the same slide animation pair that finish
     * uses on the way out.
     */
    public static void launchForResult(Activity activity) {
        Intent intent = new Intent(activity, ThemeSettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sch_activity_theme_setting);
        setCustomTitle(R.string.sch_title_theme_setting);
        // initialize has to run before bindEvents, since bindEvents dereferences mAdapter and
        // mSeasonAdapter, which are only created in initialize.
        initialize();
        bindEvents();
    }
    private void initialize() {
        mRecyclerViewSeason = (RecyclerView) findViewById(R.id.sch_recyclerView_season);
        recyclerView = (RecyclerView) findViewById(R.id.sch_recyclerView);
        // mContext must be assigned before the lists are built, because every
        // ContextCompat.getColor call in both builders reads it.
        mContext = this;
        mColorModules = getColorModule();
        mAdapter = new ThemeSettingAdapter(mColorModules);
        // Four columns over twelve entries give three full rows; auto-measure lets the grid size
        // itself to its content.
        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);


        // The seasonal list is built after the colour list; both builders read the current skin
        // name on their own, so each flags its own match independently.
        mColorModules_season = getSeasonColorModule();
        mSeasonAdapter = new ThemeSeasonSettingAdapter(mColorModules_season);
        // Two columns over four seasonal entries give two rows of two.
        final GridLayoutManager SeasonLayoutManager = new GridLayoutManager(mContext, 2);
        SeasonLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerViewSeason.setLayoutManager(SeasonLayoutManager);
        mRecyclerViewSeason.setAdapter(mSeasonAdapter);
    }

    /**
     * Every entry starts unflagged, and the switch at the end flags at most one of them. If the
     * current skin is a seasonal one, no case matches and the whole colour grid stays unflagged.
     */
    private ArrayList<ThemeColorModule> getColorModule() {
        ArrayList<ThemeColorModule> modules = new ArrayList<>();
        ThemeColorModule module0 = new ThemeColorModule();
        module0.setSelect(false);
        module0.setColor(ContextCompat.getColor(mContext, R.color.sch_colorPrimary));
        module0.setThemeName("");
        module0.setName(getString(R.string.sch_str_eteams_blue));
        modules.add(module0);

        ThemeColorModule module1 = new ThemeColorModule();
        module1.setSelect(false);
        module1.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_black));
        module1.setThemeName("BlackFantacy.skin");
        module1.setName(getString(R.string.sch_str_black));
        modules.add(module1);

        ThemeColorModule module2 = new ThemeColorModule();
        module2.setSelect(false);
        module2.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_blue));
        module2.setThemeName("BlueFantacy.skin");
        module2.setName(getString(R.string.sch_str_blue));
        modules.add(module2);

        ThemeColorModule module3 = new ThemeColorModule();
        module3.setSelect(false);
        module3.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_darkgreen));
        module3.setThemeName("DarkGreenFantacy.skin");
        module3.setName(getString(R.string.sch_str_darkgreen));
        modules.add(module3);

        ThemeColorModule module4 = new ThemeColorModule();
        module4.setSelect(false);
        module4.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_gray));
        module4.setThemeName("GrayFantacy.skin");
        module4.setName(getString(R.string.sch_str_gray));
        modules.add(module4);

        ThemeColorModule module5 = new ThemeColorModule();
        module5.setSelect(false);
        module5.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_green));
        module5.setThemeName("GreenFantacy.skin");
        module5.setName(getString(R.string.sch_str_green));
        modules.add(module5);

        ThemeColorModule module6 = new ThemeColorModule();
        module6.setSelect(false);
        module6.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_lightgreen));
        module6.setThemeName("LightGreenFantacy.skin");
        module6.setName(getString(R.string.sch_str_lightgreen));
        modules.add(module6);

        ThemeColorModule module7 = new ThemeColorModule();
        module7.setSelect(false);
        module7.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_orange));
        module7.setThemeName("OrangeFantacy.skin");
        module7.setName(getString(R.string.sch_str_orange));
        modules.add(module7);

        ThemeColorModule module8 = new ThemeColorModule();
        module8.setSelect(false);
        module8.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_pink));
        module8.setThemeName("PinkFantacy.skin");
        module8.setName(getString(R.string.sch_str_pink));
        modules.add(module8);

        ThemeColorModule module9 = new ThemeColorModule();
        module9.setSelect(false);
        module9.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_purple));
        module9.setThemeName("PurpleFantacy.skin");
        module9.setName(getString(R.string.sch_str_purple));
        modules.add(module9);

        ThemeColorModule module10 = new ThemeColorModule();
        module10.setSelect(false);
        module10.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_red));
        module10.setThemeName("RedFantacy.skin");
        module10.setName(getString(R.string.sch_str_red));
        modules.add(module10);

        ThemeColorModule module11 = new ThemeColorModule();
        module11.setSelect(false);
        module11.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_yellow));
        module11.setThemeName("YellowFantacy.skin");
        module11.setName(getString(R.string.sch_str_yellow));
        modules.add(module11);

        // Maps the skin name to a list index by position: "BlackFantacy.skin" flags index 1, and
        // so on up to "YellowFantacy.skin" at index 11.
        String curThemeName = SkinCompatManager.getInstance().getCurSkinName();
        switch (curThemeName){
            // An empty skin name is the default theme. The default theme is reapplied here, and
            // entry 0 in the colour grid is marked selected.
            case "":
                SkinCompatManager.getInstance().restoreDefaultTheme();
                modules.get(0).setSelect(true);
                break;
            case "BlackFantacy.skin":
                modules.get(1).setSelect(true);
                break;
            case "BlueFantacy.skin":
                modules.get(2).setSelect(true);
                break;
            case "DarkGreenFantacy.skin":
                modules.get(3).setSelect(true);
                break;
            case "GrayFantacy.skin":
                modules.get(4).setSelect(true);
                break;
            case "GreenFantacy.skin":
                modules.get(5).setSelect(true);
                break;
            case "LightGreenFantacy.skin":
                modules.get(6).setSelect(true);
                break;
            case "OrangeFantacy.skin":
                modules.get(7).setSelect(true);
                break;
            case "PinkFantacy.skin":
                modules.get(8).setSelect(true);
                break;
            case "PurpleFantacy.skin":
                modules.get(9).setSelect(true);
                break;
            case "RedFantacy.skin":
                modules.get(10).setSelect(true);
                break;
            case "YellowFantacy.skin":
                modules.get(11).setSelect(true);
                break;
        }
        return modules;
    }


    /**
     * Builds the seasonal entries. Each one carries a colour, a theme name and a drawable picture,
     * and the picture is looked up by name at runtime rather than through a generated R constant.
     */
    private ArrayList<ThemeColorModule> getSeasonColorModule() {
        ArrayList<ThemeColorModule> modules = new ArrayList<>();

        ThemeColorModule module0 = new ThemeColorModule();
        module0.setSelect(false);
        module0.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_spring));
        module0.setThemeName("SpringPicFantacy.skin");
        // getIdentifier returns 0 when no drawable with that name exists in this package.
        module0.setPic(getResources().getIdentifier("skin_menu_bg_spring", "drawable", getPackageName()));
        module0.setName(getString(R.string.sch_str_spring));
        modules.add(module0);

        ThemeColorModule module01 = new ThemeColorModule();
        module01.setSelect(false);
        module01.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_summer));
        module01.setThemeName("SummerPicFantacy.skin");
        module01.setPic(getResources().getIdentifier("skin_menu_bg_summer", "drawable", getPackageName()));
        module01.setName(getString(R.string.sch_str_summer));
        modules.add(module01);

        ThemeColorModule module02 = new ThemeColorModule();
        module02.setSelect(false);
        module02.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_autumn));
        module02.setThemeName("AutumnPicFantacy.skin");
        module02.setPic(getResources().getIdentifier("skin_menu_bg_autumn", "drawable", getPackageName()));
        module02.setName(getString(R.string.sch_str_autumn));
        modules.add(module02);


        ThemeColorModule module03 = new ThemeColorModule();
        module03.setSelect(false);
        module03.setColor(ContextCompat.getColor(mContext, R.color.sch_theme_winter));
        module03.setThemeName("WinterPicFantacy.skin");
        module03.setPic(getResources().getIdentifier("skin_menu_bg_winter", "drawable", getPackageName()));
        module03.setName(getString(R.string.sch_str_winter));
        modules.add(module03);

        String curThemeName = SkinCompatManager.getInstance().getCurSkinName();
        // -1 means the current skin is not seasonal. The second switch has no case for it, so
        // every seasonal entry stays unflagged; for example, "BlackFantacy.skin" gives -1 here
        // while the colour grid flags its index 1.
        int indexOfCur = -1;
        switch (curThemeName) {
            case "SpringPicFantacy.skin":
                indexOfCur = 0;
                break;
            case "SummerPicFantacy.skin":
                indexOfCur = 1;
                break;
            case "AutumnPicFantacy.skin":
                indexOfCur = 2;
                break;
            case "WinterPicFantacy.skin":
                indexOfCur = 3;
                break;
        }
        switch (indexOfCur){
            case 0:
                modules.get(0).setSelect(true);
                break;
            case 1:
                modules.get(1).setSelect(true);
                break;
            case 2:
                modules.get(2).setSelect(true);
                break;
            case 3:
                modules.get(3).setSelect(true);
                break;
        }
        return modules;
    }

    /**
     * Clears the flags in both lists so that, after a tap, at most one entry across the two grids
     * shows a check mark. Both adapters are notified so the grid that was not tapped also hides
     * its old mark; the null checks cover calls made before the adapters exist.
     */
    private void resetSelected(){
        for (ThemeColorModule themeColorModule : mColorModules_season) {
            themeColorModule.setSelect(false);
        }
        for (ThemeColorModule themeColorModule : mColorModules) {
            themeColorModule.setSelect(false);
        }
        if (mSeasonAdapter != null) {
            mSeasonAdapter.notifyDataSetChanged();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the colour grid: each cell paints its swatch with the entry colour, shows the
     * entry name, and forwards taps on the swatch by position.
     */
    private class ThemeSettingAdapter extends BaseQuickAdapter<ThemeColorModule, BaseViewHolder>  {
        private OnRecyclerItemClickListener itemClickListener;
        ThemeSettingAdapter(@Nullable List<ThemeColorModule> data) {
            super(R.layout.sch_view_theme_select, data);
        }
        @Override
        protected void convert(final BaseViewHolder helper, ThemeColorModule item) {
            helper.setBackgroundColor(R.id.sch_rtv_theme_select, item.getColor());
            helper.setText(R.id.sch_tv_theme_name, item.getName());
            helper.setOnClickListener(R.id.sch_rtv_theme_select, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is read when the tap happens rather than when the cell is
                        // bound, so a recycled holder reports the item it shows now.
                        itemClickListener.onItemClickListener(helper.getAdapterPosition());
                    }
                }
            });
            // The check mark follows only isSelect, which is why every flag change has to be
            // followed by a notify call.
            helper.setVisible(R.id.sch_iv_theme_select, item.isSelect());
        }
        public void setThemeClickListener(OnRecyclerItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Same pattern as the colour adapter, except that the cell shows the entry picture instead of
     * a solid colour.
     */
    private class ThemeSeasonSettingAdapter extends BaseQuickAdapter<ThemeColorModule, BaseViewHolder>  {
        private OnRecyclerItemClickListener itemClickListener;
        ThemeSeasonSettingAdapter(@Nullable List<ThemeColorModule> data) {
            super(R.layout.sch_view_theme_season_select, data);
        }
        @Override
        protected void convert(final BaseViewHolder helper, ThemeColorModule item) {
            // getPic holds the resource id resolved by getIdentifier in getSeasonColorModule.
            helper.setImageResource(R.id.sch_rtv_theme_select, item.getPic());
            helper.setText(R.id.sch_tv_theme_name, item.getName());
            helper.setOnClickListener(R.id.sch_rtv_theme_select, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(helper.getAdapterPosition());
                    }
                }
            });
            helper.setVisible(R.id.sch_iv_theme_select, item.isSelect());
        }
        public void setThemeClickListener(OnRecyclerItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Wires both grids to the same flow: clear all flags, flag the tapped entry, redraw, change
     * the skin, then broadcast.
     */
    private void bindEvents() {
        mAdapter.setThemeClickListener(new OnRecyclerItemClickListener(){

            @Override
            public void onItemClickListener(int position) {
                // resetSelected has to come before the new flag is set; in the reverse order it
                // would wipe the entry just chosen.
                resetSelected();
                ThemeColorModule currentColorModule = mColorModules.get(position);
                currentColorModule.setSelect(true);
                // This second notify is needed because resetSelected notified before the new flag
                // was set, so without it the new check mark would not appear.
                mAdapter.notifyDataSetChanged();
                // An empty theme name marks entry 0, the default theme, which is restored instead
                // of loaded by name.
                if (TextUtils.isEmpty(mColorModules.get(position).getThemeName())) {
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                } else {
                    setThemeByName(mColorModules.get(position).getThemeName());
                }

                // setPackage limits delivery of this broadcast to components in this app's own
                // package.
                Intent intent = new Intent();
                intent.setAction("APP_RECREATE_RECEIVER");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
        mSeasonAdapter.setThemeClickListener(new OnRecyclerItemClickListener(){
            @Override
            public void onItemClickListener(int position) {
                resetSelected();
                ThemeColorModule currentColorModule = mColorModules_season.get(position);
                currentColorModule.setSelect(true);
                mSeasonAdapter.notifyDataSetChanged();
                // Every seasonal entry has a non-empty theme name, so there is no default-theme
                // branch here, unlike the colour handler.
                setThemeByName(mColorModules_season.get(position).getThemeName());
                Intent intent = new Intent();
                intent.setAction("APP_RECREATE_RECEIVER");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });

    }

    /**
     * Loads a skin only when it differs from the current one. For example, tapping
     * "RedFantacy.skin" while it is already active does nothing, while any other name triggers
     * loadSkin. A null current name is treated as empty so that equals cannot throw.
     */
    private void setThemeByName(String name){
        String curThemeName = SkinCompatManager.getInstance().getCurSkinName();
        if (curThemeName == null) {
            curThemeName = "";
        }
        if (!curThemeName.equals(name)) {
            SkinCompatManager.getInstance().loadSkin(name, 0);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts like the back key; the method still passes the result on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The transition override comes after super.finish so that it applies to this activity's
        // exit animation.
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

}
