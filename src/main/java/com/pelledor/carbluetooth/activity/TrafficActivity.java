/*
 * Shows an AMap map with the traffic layer on, centred on a place passed in the "data"
 * string-array extra. The title bar shows the place name, and its navigation icon closes the
 * screen. Each activity lifecycle step is forwarded to the MapView.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

public class TrafficActivity extends BaseActivity {

    private MapView mapView;
    private MyTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);

        titleBar = findViewById(R.id.title_bar);
        mapView = findViewById(R.id.map_view);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);

        // initView uses both titleBar and mapView, so both lookups and mapView.onCreate happen
        // before it.
        initData();
        initView();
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
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        AMap amap = mapView.getMap();
        Intent intent = getIntent();
        if (intent != null) {
            // Expected layout: index 0 is the title, index 1 the latitude, index 2 the longitude,
            // all as strings.
            String[] locationData = intent.getStringArrayExtra("data");
            titleBar.setTitle(locationData[0]);
            titleBar.setOnNavIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            UiSettings settings = amap.getUiSettings();
            settings.setZoomControlsEnabled(true);
            // Zoom buttons are shown and the my-location button is hidden.
            settings.setMyLocationButtonEnabled(false);
            amap.setTrafficEnabled(true);
            // The camera is set at zoom 15 with no tilt and no bearing. For example, {"Name",
            // "39.9", "116.4"} centres on LatLng(39.9, 116.4). A non-numeric coordinate makes
            // Double.valueOf throw NumberFormatException.
            amap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.valueOf(locationData[1]), Double.valueOf(locationData[2])), 15f, 0, 0)));
        }
    }

    @Override
    protected void initData() {

    }

}
