/*
 * Lets the user pick a point on an AMap map and returns it to the caller. A point can be chosen by
 * tapping the map, from the first device location fix, or by choosing a suggestion for typed
 * keywords. Every route ends in onMapClick, which moves one shared marker, stores lat/lng in
 * resultData and starts a reverse geocode. onRegeocodeSearched then adds the address extras, and
 * the confirm button returns resultData only once an address is present. citycode starts at a
 * fixed default, is replaced by each geocoded city, and limits later suggestion queries to that
 * city.
 */
package com.obsalin.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.StreetNumber;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import java.util.List;

public class MapSelectPoint extends Activity implements
        AMap.OnMapClickListener,
        AMap.OnMarkerClickListener,
        GeocodeSearch.OnGeocodeSearchListener,
        Inputtips.InputtipsListener,
        AMap.OnMapScreenShotListener,
        AMap.OnMyLocationChangeListener {
    public MapView mapView = null;
    public AMap amap;
    /**
     * Configured once in onCreate with the pressed-marker icon, then used to create the single
     * selection marker the first time a point is chosen.
     */
    public MarkerOptions selectedoptions = new MarkerOptions();
    /**
     * Null until the first selection; after that the same marker is moved, so the map never shows
     * more than one selection marker.
     */
    public Marker selectedMarker = null;
    /**
     * Collects the extras handed back to the caller: lat and lng are set by query, and the address
     * fields by onRegeocodeSearched.
     */
    public Intent resultData = new Intent();
    LinearLayout MapSelectList;
    GeocodeSearch search;
    EditText inputkeyword;
    /**
     * Default city code, used until a reverse geocode supplies the real one; suggestion queries
     * are limited to this city.
     */
    String citycode = "010";
    InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select_point);
        //获取系统输入控制
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.mapSelectPointView);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        //获取list对象
        MapSelectList = (LinearLayout) findViewById(R.id.map_select_list);
        //初始化地图对象
        amap = mapView.getMap();

        //设置合适的缩放比例
        amap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        //设置地图点击监听
        amap.setOnMapClickListener(this);
        amap.setOnMarkerClickListener(this);
        // 设置地图控件
        UiSettings uiSettings = amap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setLogoBottomMargin(-50);
        // With LOCATION_TYPE_FOLLOW, fixes reach onMyLocationChange, which calls onMapClick;
        // onMapClick switches this layer off, so following ends after the first fix selects a
        // point.
        amap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位变化监听
        amap.setOnMyLocationChangeListener(this);
        MyLocationStyle ms = new MyLocationStyle();
        ms.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW);
        amap.setMyLocationStyle(ms);
        // 初始化标记时的设定参数
        selectedoptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.poi_marker_pressed));
        // One Inputtips instance is reused for every keystroke; only its query is replaced, and
        // results arrive in onGetInputtips.
        final Inputtips inputtips = new Inputtips(this, new InputtipsQuery("", citycode));
        inputtips.setInputtipsListener(this);
        //查找输入框的view
        inputkeyword = ((EditText) findViewById(R.id.map_select_keyword));
        //设置输入框的触摸监听，使输入框可输入
        inputkeyword.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A chosen suggestion makes the field non-focusable so that its setText does not
                // start a new search; touching the field makes it editable again.
                if (!inputkeyword.isFocusableInTouchMode()) {
                    inputkeyword.setFocusable(true);      //设置输入框可聚集
                    inputkeyword.setFocusableInTouchMode(true);   //设置触摸聚焦
                }

                return false;
            }
        });
        //输入框内容变化监听事件
        inputkeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                //如果输入框可编辑状态且文字大于1个才会搜索并显示
                if (inputkeyword.isFocusableInTouchMode() && s.length() > 1) {
                    // Searches only while the field is editable and holds at least two characters:
                    // "a" hides the list, "ab" sends a query. The focus check skips the text
                    // written by a suggestion click.
                    new Thread() {
                        @Override
                        public void run() {
                            InputtipsQuery inputquery = new InputtipsQuery(
                                    s.toString(), citycode);
                            // Restricts suggestions to the city in citycode, which follows the
                            // last geocoded point.
                            inputquery.setCityLimit(true);
                            inputtips.setQuery(inputquery);
                            inputtips.requestInputtipsAsyn();
                        }
                    }.start();
                } else {
                    MapSelectList.setVisibility(View.GONE);
                }

            }
        });

        //设置返回按钮事件
        ImageView back_btn = (ImageView) findViewById(R.id.map_select_back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //设置选点成功按钮事件
        ImageView success_btn = (ImageView) findViewById(R.id.map_select_comfirm_btn);
        success_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // query removes "address" for every new point, and only a successful geocode puts
                // it back. A null value therefore means no point has been chosen yet, or its
                // lookup has not succeeded.
                if (resultData.getStringExtra("address") == null) {
                    Toast.makeText(getApplication().getApplicationContext(), "请选择位置", Toast.LENGTH_LONG).show();
                } else {
                    // Result code 40; ModuleAdapter starts this screen with request code 40.
                    setResult(40, resultData);
                    finish();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A manual choice stops the location layer, so later fixes can no longer move the
        // selection.
        amap.setMyLocationEnabled(false);
        if (null == selectedMarker) {
            selectedMarker = amap.addMarker(selectedoptions);
        }
        selectedMarker.setPosition(latLng);
        // Centres the camera on the chosen point while keeping the current zoom.
        amap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        /* 执行地址解析 */
        query(new LatLonPoint(latLng.latitude, latLng.longitude));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves marker clicks to the map's default handling.
        return false;
    }

    public void query(LatLonPoint point) {
        Log.v("point", point.getLatitude() + "," + point.getLongitude());
        // Coordinates are stored at once, before the lookup finishes; the previous point's address
        // is dropped, so confirm waits for this point's geocode.
        resultData.putExtra("lat", point.getLatitude()).putExtra("lng", point.getLongitude()).removeExtra("address");
        // The GeocodeSearch is created on the first lookup and reused, with this activity as its
        // listener.
        if (null == search) {
            search = new GeocodeSearch(this);
            search.setOnGeocodeSearchListener(this);
        }

        // 200 is the search radius in metres passed to the SDK; GeocodeSearch.AMAP marks the point
        // as being in AMap coordinates.
        final RegeocodeQuery query = new RegeocodeQuery(point,
                200, GeocodeSearch.AMAP);
        // The request is issued from a new thread and its answer comes back through
        // onRegeocodeSearched.
        new Thread() {
            @Override
            public void run() {
                search.getFromLocationAsyn(query);
            }
        }.start();

    }

    /**
     * 逆地理编码查询回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 1000 is the SDK success code. On any other code result is null and resultData gets no
        // address for this point.
        if (rCode == 1000) {
            RegeocodeAddress address = result.getRegeocodeAddress();
            // Updating citycode makes later keyword suggestions search in the city of the point
            // just chosen.
            citycode = address.getCityCode();
            StreetNumber streetNumber = address.getStreetNumber();
            // Keys read by the caller. "address" is the full formatted address, and its presence
            // is what unlocks the confirm button.
            resultData.putExtra("address", address.getFormatAddress())
                    .putExtra("citycode", address.getCityCode())
                    .putExtra("province", address.getProvince())
                    .putExtra("district", address.getDistrict())
                    .putExtra("adcode", address.getAdCode())
                    .putExtra("city", address.getCity())
                    .putExtra("township", address.getTownship())
                    .putExtra("towncode", address.getTowncode())
                    .putExtra("streetnumber", streetNumber.getNumber())
                    .putExtra("street", streetNumber.getStreet())
                    .putExtra("distance", streetNumber.getDistance())
                    .putExtra("community", address.getNeighborhood())
                    .putExtra("building", address.getBuilding());
        }
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only reverse lookups are issued in this class, so forward geocode results are ignored.
        return;
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        //将数据添加进到list
        MapSelectList.removeAllViews();
        if (rCode != 1000) return; // a failed request answers a null list: no tips to show
        // The old rows are cleared above, before the code check, so a failed request leaves an
        // empty list.
        MapSelectList.setVisibility(View.VISIBLE);
        for (int i = 0; i < tipList.size(); i++) {
            Tip t = tipList.get(i);
            // Each tip becomes a white row whose tag holds the Tip, so the click handler can read
            // its point.
            TextView v = new TextView(this);
            v.setPadding(10, 10, 10, 10);
            v.setText(t.getName());
            v.setTextColor(Color.WHITE);
            v.setTag(t);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is made non-focusable before setText, so afterTextChanged skips a
                    // search for the chosen name.
                    inputkeyword.setFocusable(false);
                    inputkeyword.setFocusableInTouchMode(false);
                    //将选择的提示内容显示到输入框
                    inputkeyword.setText(((TextView) view).getText());
                    //隐藏键盘
                    inputManager.hideSoftInputFromWindow(inputkeyword.getWindowToken(), 0);
                    //隐藏提示列表
                    MapSelectList.setVisibility(View.GONE);
                    Tip t = (Tip) view.getTag();
                    LatLonPoint point = t.getPoint();
                    // A category or transit-line tip has no point: only its name is kept.
                    if (point == null) return;
                    LatLng p = new LatLng(point.getLatitude(), point.getLongitude());
                    // Goes through the same path as a map tap: marker, camera, stored coordinates
                    // and reverse geocode.
                    onMapClick(p);
                }
            });
            //将选择提示内容的view添加到list
            MapSelectList.addView(v);
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        // The screenshot bitmap is recycled at once and not kept.
        bitmap.recycle();
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
    }

    @Override
    public void onMyLocationChange(Location location) {
        // 定位回调监听
        if (location != null) {
            Log.v("onMyLocationChange", location.getLongitude() + "");
            // A fix is handled exactly like a tap on that spot.
            onMapClick(new LatLng(location.getLatitude(), location.getLongitude()));

        }
    }
}
