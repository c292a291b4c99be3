/*
 * Lets the user pick a place on a map for a schedule address and hands it back to the caller as an
 * activity result. The address passed in is edited in place. A position update, a geocoded typed
 * address, a tapped input tip or a tapped nearby place each overwrite its title, snippet and
 * coordinates and move the one animated marker. Typing fills the tips list. Tapping a tip starts a
 * reverse geocode, whose callback rebuilds the nearby-place list with the tip itself as the first,
 * preselected entry. The flags isShowPosition and isShowPoiList are written by doRegeoCodeSearch
 * and read by onRegeocodeSearched, and isOnlyGetLocation switches the first position update into a
 * view-only path for an address that already has coordinates.
 */
package com.zalmevel.teams.app.cooperation.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.teams.app.cooperation.EmptyView;
import com.zalmevel.teams.app.cooperation.Module.PoiSelect;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.adapter.AddressPoiAdatper;
import com.zalmevel.teams.app.cooperation.adapter.AddressSearchTipsAdapter;
import com.zalmevel.teams.app.cooperation.custom.ColorFilterImageView;
import com.zalmevel.teams.app.cooperation.custom.CustomDecoration;
import com.zalmevel.teams.app.cooperation.custom.SkinRoundTextView;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.ScheduleAddress;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import skin.support.content.res.SkinCompatResources;

/**
 * 位置选择界面
 */
public class MapPositionActivity extends SwipeBaseActivity
        implements GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener,
        PoiSearch.OnPoiSearchListener {

    /**
     * These views are looked up by id in assignViews, which onCreate runs before initialize and
     * bindEvents touch any of them.
     */
    MapView mapView;

    SkinRoundTextView tv_top;
    RelativeLayout rl_search_input;
    TextView btn_search_cancel;
    EditText mEditText;
    RecyclerView mRvHintAddress;
    RecyclerView mRvPoi;
    TextView mTvTitle;
    TextView mTvAddress;
    RelativeLayout rl_address_message;
    ColorFilterImageView iv_route;
    TextView tv_distance;
    Button btn_clear;
    Button btn_confirm;

    /**
     * The address being edited. It comes from the launch extra, or is created empty in initialize.
     * Every selection path overwrites it, and the confirm button returns it as it stands.
     */
    private ScheduleAddress scheduleAddress;

    private AMap aMap;
    /**
     * Zoom level used for every camera move to a selected point.
     */
    private int mapZoom = 16;

    private GeocodeSearch mGeocodeSearch;
    /**
     * Point that onRegeocodeSearched uses, together with tipSelectName, to build list entry 0.
     * Both must be set before doRegeoCodeSearch is called, or entry 0 describes an older
     * selection.
     */
    private LatLonPoint mLatLonPoint;

    /**
     * Backing list of tipsAdapter. It is cleared and refilled in place so that the adapter keeps
     * pointing at the same list, and click positions index into it directly.
     */
    private ArrayList<Tip> inputTips;
    private AddressSearchTipsAdapter tipsAdapter;
    //当前定位的坐标
    private LatLng myLatLng;
    /**
     * Title given to the synthesised entry 0 of the nearby list; set from the tapped tip or from
     * the place name of a position update.
     */
    private String tipSelectName;
    //是否显示当前位置的POI
    private boolean isShowPosition;
    //是否显示POI列表（选择框列表的二级列表）
    private boolean isShowPoiList;

    private AddressPoiAdatper poiAdapter;
    /**
     * Backing list of poiAdapter. After each successful reverse geocode, entry 0 is the searched
     * point itself and the remaining entries are the nearby places returned with it.
     */
    private List<PoiSelect> mPoiSelects;

    //目前只有编辑才能查看地址，也就是默认选中poi Item 列表的第一个
    private boolean isOnlyGetLocation = false;

    private PoiSearch mPoiSearch;

    private AMapLocationClient mLocationClient;

    /**
     * Runs for every position update and first records it in myLatLng, the origin for all distance
     * texts. In normal mode a successful update becomes the selection: marker, labels, camera and
     * scheduleAddress take its place name, address and point, and a 200 m reverse geocode then
     * loads the nearby list. In isOnlyGetLocation mode the update is not applied, and only the
     * saved point is looked up.
     */
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation aMapLocation) {
            setCustomTitle(R.string.sch_title_position_select);
            LatLng currentLatLng =
                    new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            myLatLng = currentLatLng;
            // Same text getDistance gives below 1 m, because the selection here is the user's own
            // position. The view-only path replaces it with the real distance once the reverse
            // geocode returns.
            tv_distance.setText(R.string.sch_str_less_than);

            if (!isOnlyGetLocation) {
                // A failed fix has no position (0,0) and no names, so it selects nothing.
                if (aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    return;
                }
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(currentLatLng);
                markerOptions.title(aMapLocation.getPoiName());
                markerOptions.snippet(aMapLocation.getAddress());
                setMapMarker(markerOptions);

                mTvTitle.setText(aMapLocation.getPoiName());
                mTvAddress.setText(aMapLocation.getAddress());

                aMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(currentLatLng, mapZoom));

                scheduleAddress.setAddressTitle(aMapLocation.getPoiName());
                scheduleAddress.setAddressSnippet(aMapLocation.getAddress());
                scheduleAddress.setLat(currentLatLng.latitude);
                scheduleAddress.setLon(currentLatLng.longitude);

                tipSelectName = aMapLocation.getPoiName();
                // Set together with tipSelectName so that entry 0 of the coming nearby list
                // carries this update's place name and position.
                mLatLonPoint = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);

                // isShowPosition is false because entry 0 has already been applied above and
                // should not be applied twice. isShowPoiList is true so the nearby list opens.
                doRegeoCodeSearch(
                        new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 200, false, true);
            } else {
                // The saved point is reverse-geocoded. When the result has nearby places, the
                // callback sees isOnlyGetLocation and draws the saved point, with its distance
                // from the position just recorded.
                LatLonPoint latLonPoint = new LatLonPoint(scheduleAddress.getLat(), scheduleAddress.getLon());
                doRegeoCodeSearch(latLonPoint, 200, true, false);
            }
        }
    };
    private AMapLocationClientOption mLocationOption;
    private Marker mMarker;

    /**
     * Starts the picker for a result with the given request code. The address goes under the same
     * extra key that the confirm and clear handlers use for the reply, and a null address makes
     * initialize start from an empty one.
     */
    public static void launch(Activity activity, int request, ScheduleAddress scheduleAddress){
        Intent intent=new Intent(activity, MapPositionActivity.class);
        intent.putExtra("EXTRA_SCHEDULE_ADDRESS_OBJECT", scheduleAddress);
        activity.startActivityForResult(intent, request);
        activity.overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sch_activity_map_position);

        assignViews();

        setCustomTitle(R.string.sch_title_position_select);

        getIntentData();

        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        // Returning true consumes marker taps, so the map's default marker-tap handling does not
        // run.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                return true;
            }
        });
        initialize();
        bindEvents();
    }

    private void assignViews() {
        mapView = findViewById(R.id.sch_mp_view);
        tv_top = findViewById(R.id.sch_tv_top);
        rl_search_input = findViewById(R.id.sch_rl_search_input);

        btn_search_cancel = findViewById(R.id.sch_btn_search_cancel);
        mEditText = findViewById(R.id.sch_et_keywords);
        mRvHintAddress = findViewById(R.id.sch_rv_hint_address);

        mRvPoi = findViewById(R.id.sch_rv_poi);

        mTvTitle = findViewById(R.id.sch_tv_address_title);
        mTvAddress = findViewById(R.id.sch_tv_address);
        rl_address_message = findViewById(R.id.sch_rl_address_message);
        iv_route = findViewById(R.id.sch_iv_route);
        tv_distance = findViewById(R.id.sch_tv_distance);

        btn_clear = findViewById(R.id.sch_btn_clear);
        btn_confirm = findViewById(R.id.sch_btn_confirm);
    }

    /**
     * Null when launched without an address. initialize replaces null with a new instance before
     * anything reads it.
     */
    private void getIntentData() {
        scheduleAddress = getIntent().getParcelableExtra("EXTRA_SCHEDULE_ADDRESS_OBJECT");
    }

    /**
     * Sets up location and geocoding and prepares both lists. It decides between picking a new
     * address and showing an existing one by looking at the saved coordinates.
     */
    private void initialize() {
        //如果是第一次编过来的， 实例化一个对象
        if (scheduleAddress == null) {
            scheduleAddress = new ScheduleAddress();
        }

        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        //启动定位
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //场所选择
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);

        if (mLocationClient != null) {
            mLocationClient.setLocationOption(mLocationOption);
            startLocation();

            //坐标乘积不大于0时视为没有已选地址
            if (scheduleAddress.getLat() * scheduleAddress.getLon() <= 0) {
                setCustomTitle(R.string.sch_title_position_location);
                btn_clear.setVisibility(View.GONE);
                rl_address_message.setVisibility(View.GONE);
            } else {
                // View-only path: the labels show the saved title and snippet. mLatLonPoint holds
                // the saved point, so entry 0 of the later reverse geocode is built at it.
                isOnlyGetLocation = true;
                rl_address_message.setVisibility(View.VISIBLE);
                mTvTitle.setText(scheduleAddress.getAddressTitle());
                mTvAddress.setText(scheduleAddress.getAddressSnippet());
                mLatLonPoint =
                        new LatLonPoint(scheduleAddress.getLat(), scheduleAddress.getLon());
            }
        }

        inputTips = new ArrayList<>();
        tipsAdapter = new AddressSearchTipsAdapter(inputTips);
        EmptyView emptyView = new EmptyView(this);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setDescriptionText(getString(R.string.sch_str_no_result));
        emptyView.setSubDescriptionText("");
        emptyView.setDescriptionImageVisibility(View.GONE);
        tipsAdapter.bindToRecyclerView(mRvHintAddress);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setAutoMeasureEnabled(true);

        mRvHintAddress.setLayoutManager(linearLayoutManager);
        mRvHintAddress.setAdapter(tipsAdapter);
        mRvHintAddress.addItemDecoration(new CustomDecoration(this,
                LinearLayoutManager.VERTICAL,
                R.drawable.sch_divider_line,
                Utilty.dp2px(this, 20)));
        // Both lists start hidden. Tapping tv_top shows the tips list, and endSearch(false) shows
        // the nearby list.
        mRvHintAddress.setVisibility(View.GONE);

        mPoiSelects = new ArrayList<>();
        poiAdapter = new AddressPoiAdatper(mPoiSelects);
        mRvPoi.setLayoutManager(new LinearLayoutManager(this));
        mRvPoi.addItemDecoration(new CustomDecoration(this,
                LinearLayoutManager.VERTICAL, R.drawable.sch_divider_line, Utilty.dp2px(this, 20)));
        mRvPoi.setAdapter(poiAdapter);
        mRvPoi.setVisibility(View.GONE);
    }

    private void bindEvents() {
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // The text is read before endSearch runs because endSearch empties the field.
                // endSearch(true) only leaves search mode, and the forward geocode then applies
                // the result. Returning false keeps the default editor-action handling.
                String address = v.getText().toString();
                endSearch(true);
                doGeoCodeSearch(address);
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Each non-empty change sends a new tips request. An empty field clears the list
                // at once without sending a request.
                if (!TextUtils.isEmpty(s)) {
                    doMapInputTips(s.toString(), "");
                } else {
                    inputTips.clear();
                    tipsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        tipsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter baseQuickAdapter, final View view, final int i) {
                // The position indexes inputTips directly because the adapter is bound to that
                // same list. Name and point are stored before the request so the callback labels
                // entry 0 with this tip.
                Tip tip = inputTips.get(i);
                tipSelectName = tip.getName();
                mLatLonPoint = tip.getPoint();

                LatLonPoint ll = tip.getPoint();

                // A tip whose coordinate product is not above 0 is treated as having no location,
                // the same rule initialize uses. For example (0, 0) shows a toast instead of
                // sending a request.
                if (ll.getLatitude() * ll.getLongitude() > 0) {
                    // Both flags are true, so the callback makes the tip the selection and then
                    // switches the bottom area to the nearby list.
                    doRegeoCodeSearch(tip.getPoint(), 200, true, true);
                } else {
                    Toast.makeText(MapPositionActivity.this,
                            R.string.sch_message_no_search_address, Toast.LENGTH_SHORT).show();
                }
            }
        });

        iv_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Utilty.openGaoDeMap(mContext, mMarker);
            }
        });

        // Enters search mode: it hides the action bar and shows the input row, the tips list and
        // the keyboard. endSearch undoes each of these steps.
        tv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideActionBar();
                rl_search_input.setVisibility(View.VISIBLE);
                mRvHintAddress.setVisibility(View.VISIBLE);
                mEditText.requestFocus();
                showKeyboard(mEditText);
            }
        });

        btn_search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // isBack true leaves the current selection and the bottom area as they were.
                endSearch(true);
            }
        });

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                // The cast picks the Parcelable[] overload of putExtra so the null argument is not
                // ambiguous. The reply carries the key with a null value.
                intent.putExtra("EXTRA_SCHEDULE_ADDRESS_OBJECT", (Parcelable[]) null);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Returns scheduleAddress with whatever the last position update, geocode, tip or
                // list tap wrote into it.
                Intent intent = new Intent();
                intent.putExtra("EXTRA_SCHEDULE_ADDRESS_OBJECT", scheduleAddress);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        poiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter baseQuickAdapter, final View view, final int i) {
                // Entries without a PoiItem are ignored. For a real place, the tapped entry
                // becomes the selection, then all flags are cleared and only the tapped one is
                // set, so exactly one entry is marked.
                PoiItem poiItem = mPoiSelects.get(i).getPoiItem();
                if (poiItem != null) {
                    finishPoiSelect(poiItem);
                    for (PoiSelect poiSelect : mPoiSelects) {
                        poiSelect.setSelect(false);
                    }
                    mPoiSelects.get(i).setSelect(true);
                    poiAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void startLocation() {
        // Any running request is stopped before asking for both location permissions. A grant
        // starts locating. A denial closes the picker without calling setResult, so the caller
        // gets Android's default cancelled result.
        mLocationClient.stopLocation();
        mRxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean granted) {
                        if (granted) {
                            mLocationClient.startLocation();
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * 根据地址获取详细信息
     */
    private void doGeoCodeSearch(final String address) {
        GeocodeQuery geocodeQuery = new GeocodeQuery(address, "");
        mGeocodeSearch.getFromLocationNameAsyn(geocodeQuery);
    }

    /**
     * 响应逆地理编码
     */
    private void doRegeoCodeSearch(final LatLonPoint latLonPoint, final float radius,
                                   final boolean isShowPosition, final boolean isShowPoiList) {
        // The flags are stored in fields because the result arrives asynchronously in
        // onRegeocodeSearched. A second request sent before the first returns overwrites them for
        // both results. All three callers here pass a 200 m radius.
        RegeocodeQuery query =
                new RegeocodeQuery(latLonPoint, radius, "autonavi");
        this.isShowPosition = isShowPosition;
        this.isShowPoiList = isShowPoiList;
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    public void doPoiSearch(final String keyWord, final String cityCode, final String searchExtra) {
        // Asks for the first page of up to 15 keyword results. They arrive in onPoiSearched
        // through the listener set below.
        PoiSearch.Query mQuery = new PoiSearch.Query(keyWord, cityCode, searchExtra);
        mQuery.setPageSize(15);
        mQuery.setPageNum(1);
        mPoiSearch = new PoiSearch(this, mQuery);
        mPoiSearch.setOnPoiSearchListener(this);
        mPoiSearch.searchPOIAsyn();
    }

    @Override
    public void onRegeocodeSearched(final RegeocodeResult result, final int rCode) {
        //解析result获取地址描述信息
        if (rCode == 1000) {
            if (result != null) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                if (regeocodeAddress != null) {
                    List<PoiItem> poiItems = regeocodeAddress.getPois();
                    // The list is rebuilt from scratch. Entry 0 is synthesised from mLatLonPoint,
                    // tipSelectName and the formatted address, given a time-based id and
                    // preselected. The nearby places follow unselected.
                    mPoiSelects.clear();

                    PoiSelect currentPoi = new PoiSelect();
                    currentPoi.setPoiItem(new PoiItem("" + System.currentTimeMillis(),
                            mLatLonPoint, tipSelectName, regeocodeAddress.getFormatAddress()));
                    currentPoi.setSelect(true);
                    mPoiSelects.add(currentPoi);

                    // The map and list are updated only when nearby places came back. With none, a
                    // message is shown, and list entry 0 is stored but not displayed.
                    if (null != poiItems && poiItems.size() > 0) {
                        for (PoiItem poiItem : poiItems) {
                            PoiSelect poiSelect = new PoiSelect();
                            poiSelect.setPoiItem(poiItem);
                            mPoiSelects.add(poiSelect);
                        }

                        // View-only path, taken only on the first result that has nearby places.
                        // The flag is cleared here so later reverse geocodes from tips take the
                        // normal path. The saved point, not entry 0, is drawn.
                        if (isOnlyGetLocation) {
                            isOnlyGetLocation = false;
                            MarkerOptions markerOption = new MarkerOptions();
                            LatLng currentLatLng = new LatLng(scheduleAddress.getLat(),
                                    scheduleAddress.getLon());

                            // myLatLng is already set, because the location listener assigns it
                            // before it sends this request.
                            tv_distance.setText(getDistance(myLatLng, currentLatLng));

                            markerOption.position(currentLatLng);
                            markerOption.title(scheduleAddress.getAddressTitle());
                            markerOption.snippet(scheduleAddress.getAddressSnippet());
                            setMapMarker(markerOption);
                            aMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(currentLatLng, mapZoom));

                        } else {
                            // This applies the preselected entry 0 (the tapped tip) to
                            // scheduleAddress and the map.
                            if (isShowPosition) {
                                finishPoiSelect(currentPoi.getPoiItem());
                            }
                        }

                        // endSearch(false) shows the nearby list and the confirm button, hides the
                        // single-address panel and the clear button, and closes search mode if it
                        // was open.
                        if (isShowPoiList) {
                            endSearch(false);
                        }

                    } else {
                        showMessage(getString(R.string.sch_message_no_search_address));
                    }
                } else {
                    showMessage(getString(R.string.sch_message_no_search_address));
                }
            } else {
                showMessage(getString(R.string.sch_str_no_result));
            }
        } else {
            showMessage(R.string.sch_message_search_connect_fail);
        }
    }

    @Override
    public void onGeocodeSearched(final GeocodeResult result, final int rCode) {
        if (rCode == 1000) {
            if (result != null) {
                List<GeocodeAddress> geocodeAddressList = result.getGeocodeAddressList();
                if (geocodeAddressList.size() > 0) {
                    GeocodeAddress geocodeAddress = geocodeAddressList.get(0);

                    MarkerOptions markerOptions = new MarkerOptions();

                    if (geocodeAddress != null) {
                        mTvTitle.setText(geocodeAddress.getDistrict());
                        mTvAddress.setText(geocodeAddress.getFormatAddress());

                        LatLonPoint latLonPoint = geocodeAddress.getLatLonPoint();
                        // Without a point, the saved coordinates, the distance and the camera keep
                        // their old values, but the title, snippet and marker below are still
                        // replaced.
                        if (latLonPoint != null) {

                            scheduleAddress.setLat(latLonPoint.getLatitude());
                            scheduleAddress.setLon(latLonPoint.getLongitude());

                            LatLng currentLatLng =
                                    new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());

                            tv_distance.setText(getDistance(myLatLng, currentLatLng));

                            markerOptions.position(currentLatLng);
                            aMap.animateCamera(
                                    CameraUpdateFactory.newLatLngZoom(currentLatLng, mapZoom));
                        }

                        // The title comes from the query's own text, not from the match, so the
                        // marker and the saved title show what the user typed.
                        markerOptions.title(result.getGeocodeQuery().getLocationName());
                        markerOptions.snippet(geocodeAddress.getFormatAddress());

                        scheduleAddress.setAddressTitle(result.getGeocodeQuery().getLocationName());
                        scheduleAddress.setAddressSnippet(geocodeAddress.getFormatAddress());
                        setMapMarker(markerOptions);
                    }
                } else {
                    showMessage(getString(R.string.sch_message_no_search_address));
                }
            } else {
                showMessage(getString(R.string.sch_str_no_result));
            }
        } else {
            showMessage(getString(R.string.sch_message_search_connect_fail));
        }
    }

    @Override
    public void onPoiSearched(final PoiResult poiResult, final int rCode) {
        if (rCode == 1000) {
            ArrayList<PoiItem> poiItems = poiResult.getPois();
            if (poiItems != null && poiItems.size() > 0) {
                for (PoiItem poiItem : poiItems) {

                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(final PoiItem item, final int rcode) {
        if (rcode == 1000) {
            Log.i("hehe", "---" + item.getAdName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home acts like back, and the default handling still runs after it.
        if (item.getItemId() == android.R.id.home) {
            // 左上角的图标
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The map view is destroyed first, then the location client is released.
        destoryLocation();
    }

    /**
     * 销毁定位
     */
    private void destoryLocation() {
        // Nulling both references makes any later call do nothing.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationOption = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.sch_slide_in_right, R.anim.sch_slide_out_right);
    }

    /**
     * 输入提示搜索
     */
    private void doMapInputTips(final String keyWord, final String cityCode) {
        // A new Inputtips object is built for each keystroke. Its local name hides the inputTips
        // field, which is only refilled in onGetInputtips.
        InputtipsQuery inputQuery = new InputtipsQuery(keyWord, cityCode);
        Inputtips inputTips = new Inputtips(this, inputQuery);
        inputTips.setInputtipsListener(this);
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(final List<Tip> list, final int rCode) {
        inputTips.clear();
        if (rCode == 1000) {
            for (Tip tip : list) {
                if (tip != null && !TextUtils.isEmpty(tip.getPoiID())) {
                    if (tip.getPoint() != null) {
                        inputTips.add(tip);
                    }
                }
            }
        }
        tipsAdapter.notifyDataSetChanged();
    }

    /**
     * Formats the straight-line distance. For example 1534.6 m gives 1.5346 and shows "1.5km",
     * exactly 1000 m shows "1.0km", 87.9 m is truncated to "87m", and 0.4 m shows the
     * below-one-metre string.
     */
    private String getDistance(LatLng p1, LatLng p2) {
        String result;
        float distance = AMapUtils.calculateLineDistance(p1, p2);
        if (distance >= 1000) {
            DecimalFormat df = new DecimalFormat("#.0");
            result = df.format(distance / 1000) + "km";
        } else if (distance < 1) {
            result = getString(R.string.sch_str_less_than);
        } else {
            result = (int) distance + "m";
        }
        return result;
    }

    /**
     * isBack true only leaves search mode. false also switches the bottom area from the
     * single-address panel to the nearby list with confirm. Emptying the field goes through the
     * text watcher, which also empties the tips list.
     */
    private void endSearch(boolean isBack) {
        showActionBar();
        mEditText.setText("");
        rl_search_input.setVisibility(View.GONE);
        mRvHintAddress.setVisibility(View.GONE);
        if (!isBack) {
            btn_confirm.setVisibility(View.VISIBLE);
            mRvPoi.setVisibility(View.VISIBLE);
            poiAdapter.notifyDataSetChanged();
            rl_address_message.setVisibility(View.GONE);
            btn_clear.setVisibility(View.GONE);
        }
        hideKeyboard(mEditText);
    }

    /**
     * Makes a place the selection in one step: labels, scheduleAddress, distance, marker and
     * camera all take its title, snippet and point. The item must have a non-null point, which is
     * read without a check.
     */
    private void finishPoiSelect(PoiItem poiItem) {
        mTvTitle.setText(poiItem.getTitle());
        mTvAddress.setText(poiItem.getSnippet());
        scheduleAddress.setAddressTitle(poiItem.getTitle());
        scheduleAddress.setAddressSnippet(poiItem.getSnippet());

        double poiLatitude = poiItem.getLatLonPoint().getLatitude();
        double poiLongitude = poiItem.getLatLonPoint().getLongitude();

        scheduleAddress.setLat(poiLatitude);
        scheduleAddress.setLon(poiLongitude);

        MarkerOptions markerOption = new MarkerOptions();
        LatLng poiLatlng = new LatLng(poiLatitude, poiLongitude);

        tv_distance.setText(getDistance(myLatLng, poiLatlng));

        markerOption.position(poiLatlng);
        markerOption.title(poiItem.getTitle());
        markerOption.snippet(poiItem.getSnippet());
        setMapMarker(markerOption);
        aMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(poiLatlng, mapZoom));
    }

    /**
     * 生成定位标记动画的一帧图标视图
     */
    private View getMarkerIconView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.sch_view_marker_icon, null);
        ImageView center = view.findViewById(R.id.sch_iv_top);
        center.setColorFilter(SkinCompatResources.getColor(this, R.color.sch_colorPrimary));
        center = view.findViewById(R.id.sch_iv_center);
        center.setColorFilter(SkinCompatResources.getColor(this, R.color.sch_colorPrimary));
        center = view.findViewById(R.id.sch_iv_bottom);

        switch (position) {
            case 1: {
                center.setImageResource(R.mipmap.sch_ic_position_bottom_1);
            }
            break;
            case 2: {
                center.setImageResource(R.mipmap.sch_ic_position_bottom_2);
            }
            break;
            case 3: {
                center.setImageResource(R.mipmap.sch_ic_position_bottom_3);
            }
            break;
            case 4: {
                center.setImageResource(R.mipmap.sch_ic_position_bottom_4);
            }
            break;
            case 5: {
                center.setImageResource(R.mipmap.sch_ic_position_bottom_5);
            }
            break;
            case 6: {
                center.setImageResource(R.mipmap.sch_ic_position_bottom_6);
            }
            break;
            case 7: {
                center.setImageResource(R.mipmap.sch_ic_position_bottom_7);
            }
            break;
        }
        center.setColorFilter(SkinCompatResources.getColor(this, R.color.sch_colorPrimary));
        return view;
    }

    /**
     * Builds the seven frames, 1 to 7 in order, as the marker's icon list, and passes 1 as the
     * frame period. aMap.clear runs before the add, and this is the only place that adds a marker,
     * so the map holds one marker at a time and mMarker refers to it.
     */
    private void setMapMarker(MarkerOptions markerOptions) {
        ArrayList<BitmapDescriptor> giflist = new ArrayList<>();
        giflist.add(BitmapDescriptorFactory.fromView(getMarkerIconView(1)));
        giflist.add(BitmapDescriptorFactory.fromView(getMarkerIconView(2)));
        giflist.add(BitmapDescriptorFactory.fromView(getMarkerIconView(3)));
        giflist.add(BitmapDescriptorFactory.fromView(getMarkerIconView(4)));
        giflist.add(BitmapDescriptorFactory.fromView(getMarkerIconView(5)));
        giflist.add(BitmapDescriptorFactory.fromView(getMarkerIconView(6)));
        giflist.add(BitmapDescriptorFactory.fromView(getMarkerIconView(7)));
        markerOptions.icons(giflist);
        markerOptions.period(1);
        aMap.clear();
        mMarker = aMap.addMarker(markerOptions);
    }
}
