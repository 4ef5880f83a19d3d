/*
 * Lets the user pick a place on a Baidu map. Each time the map stops moving, its center is
 * reverse-geocoded and the nearby points of interest fill the list, while each edit to the search
 * box runs a keyword search in the city shown in the city label. On start, LocationHelper supplies
 * a live or cached fix, the map is centered there and that spot is reverse-geocoded. Map pans,
 * keyword searches and city changes all feed one PoiAddressAdapter. Tapping a row stores the place
 * in LocationHelper, posts it on EventBus and returns it as the activity result before finishing.
 */
package com.fenbetor.egodrug.purchaser.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.PoiOverlay;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Serves as the search box's TextWatcher and the list's item listener. Clicks on the city row go
 * to the onClick override, which first calls the base class.
 */
public class AddressPickActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private GeoCoder geoCoder;
    private PoiSearch poiSearch;
    private EditText searchEdit;
    private TextView cityView;
    private ListView listView;

    private PoiAddressAdapter addressAdapter;

    /**
     * Map center most recently sent for reverse geocoding.
     */
    private LatLng centerLatLng;
    /**
     * One-shot flag that stops the camera move from a search's zoomToFit from reverse-geocoding
     * and replacing the search results. The status-finish callback clears it.
     */
    private boolean skipNextStatusFinish;

    private BitmapDescriptor pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_ask);
    /**
     * Last fix from LocationHelper, used to build the my-location data.
     */
    double longitude;
    double latitude;
    /**
     * Address detail from the latest successful reverse geocode, returned as the "di" extra when a
     * row is tapped. It stays null until a reverse geocode succeeds.
     */
    private ReverseGeoCodeResult.AddressComponent addressComponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        showModuleTitle("选择地址");

        // Order matters: initViews assigns baiduMap, cityView and mapView, which initMap uses at
        // once.
        initViews();
        initMap();
        initPoiSearch();

    }

    private void initViews() {

        searchEdit = (EditText) findViewById(R.id.editText_search);
        searchEdit.clearFocus();
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The search action or a hardware Enter only hides the keyboard and consumes the
                // event. The search itself already runs from afterTextChanged on every edit.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    return true;
                }

                return false;
            }
        });
        searchEdit.addTextChangedListener(this);

        // The city row is handled in onClick, which opens CitySelectActivity.
        findViewById(R.id.relativeLayout_city).setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.textView_city);

        listView = (ListView) findViewById(R.id.listView_choose);
        addressAdapter = new PoiAddressAdapter(this);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(this);

        mapView = (MapView) findViewById(R.id.mapView_choose);
        baiduMap = mapView.getMap();
    }

    private void initMap() {

        baiduMap.setMyLocationEnabled(true);
        // Starts at zoom level 17, the same level used when the fix arrives.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17).build()));

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Consumes the flag set just before a search's zoomToFit, so that move keeps the
                // search markers and list. Any other pan or zoom reverse-geocodes the new center.
                if (skipNextStatusFinish) {
                    skipNextStatusFinish = false;
                    return;
                }
                reverseGeocode(mapStatus);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });

        LocationHelper.getInstance().locateOrUseCached(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(LatLng latLng, String city, String address) {
                cityView.setText(city);
                longitude = latLng.longitude;//record the coordinates to be used for my location marker
                latitude = latLng.latitude;
                LatLng myLatLng = new LatLng(latitude,longitude);
                // The marker uses a fixed direction of 100 with the raw fix coordinates.
                MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(latitude).longitude(longitude).build();

                baiduMap.setMyLocationData(locData);

                // Converts the fix from COMMON coordinates and animates to it at zoom 17.
                CoordinateConverter converter = new CoordinateConverter();
                converter.coord(myLatLng);
                converter.from(CoordinateConverter.CoordType.COMMON);
                LatLng desLatLng = converter.convert();
                MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 17);
                if (statusUpdate!=null)
                baiduMap.animateMapStatus(statusUpdate);
                // A second update moves the center to myLatLng and keeps the zoom from the update
                // before it.
                statusUpdate = MapStatusUpdateFactory.newLatLng(myLatLng);
                if (statusUpdate!=null)
                baiduMap.animateMapStatus(statusUpdate);

                mapView.showZoomControls(false);

                // Fills the list for the start position without waiting for the user to pan.
                reverseGeocode(baiduMap.getMapStatus());
            }

            @Override
            public void onError(String s) {
                // On failure only a toast is shown. The map keeps its default position until the
                // user pans or searches.
                makeToast("定位失败");
            }
        });
    }

    private void initPoiSearch() {

        OnGetPoiSearchResultListener poiSearchResultListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // A failed search leaves the map and the list unchanged.
                if (result.error == SearchResult.ERRORNO.NO_ERROR){
                    baiduMap.clear();
                    // The overlay also becomes the marker-click listener, so tapping a marker
                    // calls handleMarkerIndex.
                    PoiOverlay overlay = new PoiDetailOverlay(baiduMap);
                    baiduMap.setOnMarkerClickListener(overlay);
                    overlay.setPoiResult(result);
                    overlay.showOverlays();
                    // Must be set before zoomToFit so the status-finish callback that follows is
                    // skipped instead of overwriting these results.
                    skipNextStatusFinish = true;
                    overlay.zoomToFit();

                    List<PoiInfo> pois = result.getAllPoi();
                    addressAdapter.setPois(pois);
                    // Scrolls the list back to its first row only when there are results.
                    if (pois != null && pois.size()>0)
                        listView.setSelection(0);
                }
            }
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }
            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        };

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchResultListener);
    }

    private void reverseGeocode(MapStatus mapStatus) {
        centerLatLng = mapStatus.target;

        // Clears any search markers, because reverse-geocode results refill only the list and not
        // the map.
        baiduMap.clear();
        // A single GeoCoder is made on first use and reused for each pan; it is freed in
        // onDestroy.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
        }
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(centerLatLng));
    }

    private OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // A null or failed result leaves the list and the city label as they were.
            if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR)
                return;
            addressComponent = reverseGeoCodeResult.getAddressDetail();

            String city = addressComponent.city;
            // The label changes only when the result carries a city. Later keyword searches read
            // their city from this label.
            if (city!=null)
            cityView.setText(city);


            List<PoiInfo> pois = reverseGeoCodeResult.getPoiList();
            addressAdapter.setPois(pois);

            if (pois != null && pois.size()>0)
                listView.setSelection(0);
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()){
            case R.id.relativeLayout_city:
                Intent intent = new Intent();
                // Passes "Moon" = 1 to CitySelectActivity with request code 1. The chosen city
                // comes back in onActivityResult.
                intent.putExtra("Moon", 1);
                intent.setClass(mContext, CitySelectActivity.class);
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases both search clients, the map view and the LocationHelper callbacks before the
        // base class is destroyed. geoCoder is null if no reverse geocode ever ran.
        if (poiSearch!=null)
            poiSearch.destroy();
        if (geoCoder != null)
            geoCoder.destroy();
        mapView.onDestroy();
        LocationHelper.getInstance().clearCallbacks();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit starts a search scoped to the current city label text. Results arrive in
        // onGetPoiResult.
        String keyword = searchEdit.getText().toString();
        String city = cityView.getText().toString();
        poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        PoiInfo info = addressAdapter.getPoi(position);

        Bundle data = new Bundle();
        String city = info.city;
        // Falls back to the label city when the POI has no city of its own.
        if (StringUtil2.isEmpty(city))
            city = cityView.getText().toString();

        // The place name goes under "Moon", and the coordinates go under "lat" and "log".
        data.putString("Moon",info.name);
        data.putString("city",city);

        data.putDouble("lat",info.location.latitude);
        data.putDouble("log",info.location.longitude);

        // Stores the choice as the user location in the shared LocationHelper singleton.
        LocationHelper.getInstance().setUserLocation(new LatLng(info.location.latitude,info.location.longitude),city,info.name);

        EventMessage<Bundle> baseEventMessage = new EventMessage<>();
        baseEventMessage.setEventType("EVENT_LOCATION_CHOOSE");
        baseEventMessage.setMessage(data);
        // Posts an event of type EVENT_LOCATION_CHOOSE whose message is the Bundle built above.
        EventBus.getDefault().post(baseEventMessage);

        Intent intent = new Intent();
        // The caller gets the last reverse-geocode detail and the tapped PoiInfo as separate
        // extras. After a keyword search, the detail is still the one from the last pan.
        intent.putExtra("di", addressComponent);
        intent.putExtra("poi", info);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent intent) {
        // Result code 1 carries the chosen city under "Moon". The label is updated and the current
        // keyword is searched in that city. Any other result code goes to the base class.
        if (resultCode == 1) {
            String cityName = intent.getExtras().getString("Moon");
            cityView.setText(cityName);
            String keyword = searchEdit.getText().toString();
            poiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(keyword));
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Draws search-result markers and, when one is tapped, requests the detail for that POI.
     */
    private class PoiDetailOverlay extends PoiOverlay{

        public PoiDetailOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean handleMarkerIndex(int index) {
            super.handleMarkerIndex(index);

            // index is the marker's position in the search result's POI list, which supplies the
            // uid for the detail request.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            poiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(poi.uid));

            return true;
        }
    }
}
