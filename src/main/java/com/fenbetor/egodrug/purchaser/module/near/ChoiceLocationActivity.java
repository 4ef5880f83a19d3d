/*
 * Lets the user choose a location in one of three ways: the device's current position, an entry
 * from the address list loaded by OutpatientApi.findConsigneeAddresses, or a Baidu POI keyword
 * search in the displayed city. Each choice is put in a Bundle under "Moon" (display address),
 * "city", "lat" and "log". LocationHelper's user location is then set or reset, an
 * EVENT_LOCATION_CHOOSE EventMessage is posted on EventBus, and the activity finishes. The
 * location callback fills the shared location, city and address fields, and the my-location row
 * reads them.
 */
package com.fenbetor.egodrug.purchaser.module.near;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.module.address.AddressPickActivity;
import com.fenbetor.egodrug.purchaser.module.address.CitySelectActivity;
import com.fenbetor.egodrug.purchaser.module.address.PoiAddressAdapter;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.PoiOverlay;
import com.fenbetor.egodrug.purchaser.module.near.adapter.AddressAdapter;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

public class ChoiceLocationActivity extends BaseActivity {
	private ListView addressListView;
	private List<AddressBean> addressBeans;
	private AddressAdapter nearAddressAdapter;
	private ListView poiListView;
	private EditText searchEdit;
	private LinearLayout choiceLayout;
	private PoiAddressAdapter poiAdapter;
	private BaiduMap baiduMap;
	private TextView cityText;
	private TextView locationText;
	/**
	 * Null until the first location callback arrives; onError checks it to decide whether an
	 * earlier address can be shown again.
	 */
	private LatLng location;
	private Button modifyButton;
	private ImageView rotateImage;
	private Animation rotateAnimation;
	private ProgressLayout progressLayout;
	private View myLocationView;
	/**
	 * This field and address come from the last location result and are sent when the my-location
	 * row is tapped.
	 */
	private String city;
	private String address;
	/**
	 * Created with the activity on the main thread, so delayed runnables posted here can touch
	 * views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_map);

		// initViews has to run first because the calls after it use the views it finds, such as
		// myLocationView, progressLayout and searchEdit.
		initViews();
		loadAddressList();
		initSearchInput();
		startLocation();
		initPoiSearch();

	}

	private void initViews() {
		// 搜索定位
		rotateImage = (ImageView) findViewById(R.id.iv_rotate);
		// Spins from 180 to 0 degrees around the icon's centre, taking 500 ms per turn and
		// repeating until clearAnimation is called.
		rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(500);
		rotateImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rotateImage.startAnimation(rotateAnimation);
				// The my-location click handler ignores taps while the text starts with this
				// placeholder.
				locationText.setText("定位中...");
				startLocation();
			}
		});
		// 设置地址
		modifyButton = (Button) findViewById(R.id.button_top_right_btn_modify);
		modifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, AddressPickActivity.class);
				startActivity(intent);
				// Finishes this screen, so going back from the pick screen skips it.
				finish();
			}
		});

		addressListView = (ListView) findViewById(R.id.list_choicea);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AddressBean ad = (AddressBean) nearAddressAdapter.getItem(position);
				Bundle data = new Bundle();
				// The display address joins the component and street parts, and longitude is
				// stored under the key "log".
				data.putString("Moon", ad.getComponentAddr() + ad.getStreetAddr());
				data.putString("city", ad.getCityName());
				data.putDouble("lat", ad.getLat());
				data.putDouble("log", ad.getLng());

				// Stores the chosen entry in LocationHelper before the event is posted, so
				// listeners see the same location there.
				LocationHelper.getInstance().setUserLocation(new LatLng(ad.getLat(), ad.getLng()),
						ad.getCityName(), ad.getComponentAddr()+ad.getStreetAddr());
				EventMessage event = new EventMessage<>();
				event.setEventType("EVENT_LOCATION_CHOOSE");
				event.setMessage(data);
				EventBus.getDefault().post(event);
				ChoiceLocationActivity.this.finish();
			}
		});

		cityText = (TextView) findViewById(R.id.textView_city_map);
		findViewById(R.id.relativeLayout_city).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Request code 1. onActivityResult actually checks for resultCode 1 and
						// reads the city name from "Moon".
						intent.putExtra("Moon", 1);
						intent.setClass(mContext, CitySelectActivity.class);
						startActivityForResult(intent, 1);
					}
				});

		poiListView = (ListView) findViewById(R.id.list_choicea_poi);
		choiceLayout = (LinearLayout) findViewById(R.id.lin_choice);

		locationText = (TextView) findViewById(R.id.text_poi_mpi);
		locationText.setText("定位中...");
		findViewById(R.id.rlyt_map).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text keeps the placeholder until a fix arrives, so a tap cannot read a null
				// location. If locating fails before any fix, taps stay ignored.
				if(locationText.getText().toString().startsWith("定位中"))
					return;
				Bundle data = new Bundle();
				data.putString("Moon", address);
				data.putString("city", city);
				data.putDouble("lat", location.latitude);
				data.putDouble("log", location.longitude);

				// Unlike the list handlers, this resets LocationHelper's user location instead of
				// setting it to the chosen place.
				LocationHelper.getInstance().resetUserLocation();
				EventMessage event = new EventMessage<>();
				event.setEventType("EVENT_LOCATION_CHOOSE");
				event.setMessage(data);
				EventBus.getDefault().post(event);
				finish();
			}
		});
		searchEdit = (EditText) findViewById(R.id.editText_search_choice);
		poiAdapter = new PoiAddressAdapter(this);
		poiListView.setAdapter(poiAdapter);

		poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position indexes the adapter's current POI list, which is replaced on every
				// successful search.
				PoiInfo poi = poiAdapter.getPoi(position);
				Bundle data = new Bundle();
				data.putString("Moon", poi.name);
				data.putString("city", poi.city);
				data.putDouble("lat", poi.location.latitude);
				data.putDouble("log", poi.location.longitude);
				LocationHelper.getInstance().setUserLocation(poi.location,
						poi.city, poi.name);
				EventMessage event = new EventMessage<>();
				event.setEventType("EVENT_LOCATION_CHOOSE");
				event.setMessage(data);
				EventBus.getDefault().post(event);
				ChoiceLocationActivity.this.finish();
			}
		});

		progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
		// Retry runs the whole address load again, including the login check.
		progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				loadAddressList();
			}
		});

		myLocationView = findViewById(R.id.lay_my_location);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the city text is updated. The next POI search reads its city from this text, but no
		// search runs until the keyword changes.
		if (resultCode == 1) {
			Bundle extras = intent.getExtras();
			String cityName = extras.getString("Moon");
			cityText.setText(cityName);
		} else {

			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	private void startLocation() {
		// May answer from a cached result. Each answer overwrites location, city and address.
		LocationHelper.getInstance().locateOrUseCached(
				new LocationHelper.LocationCallback() {

					@Override
					public void onLocated(LatLng latLng, String city, String address) {
						location = latLng;
						ChoiceLocationActivity.this.city = city;
						ChoiceLocationActivity.this.address = address;
						// The icon keeps spinning for one more second after a fix, and then it
						// stops.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								rotateImage.clearAnimation();
							}
						}, 1000);
						cityText.setText(ChoiceLocationActivity.this.city);
						locationText.setText(ChoiceLocationActivity.this.address);
					}

					@Override
					public void onError(String msg) {
						makeToast("定位失败");
						rotateImage.clearAnimation();
						// The last good address is shown again only if an earlier fix exists.
						// Otherwise the placeholder remains.
						if (location != null)
							locationText.setText(ChoiceLocationActivity.this.address);

					}
				});
	}

	private void initSearchInput() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit hides the choice panel, shows the POI list and starts a new search.
				// This includes edits that leave the field empty.
				choiceLayout.setVisibility(View.GONE);
				poiListView.setVisibility(View.VISIBLE);
				String keyword = searchEdit.getText().toString();
				// Uses the city currently shown, which is either the located city or the one
				// returned by CitySelectActivity.
				poiSearch.searchInCity((new PoiCitySearchOption()).city(
						cityText.getText().toString()).keyword(keyword));
			}
		});
	}

	private void loadAddressList() {
		// Logged-out users get no address request, and the my-location panel is hidden.
		if (!EgoDrugApplication.getInstance().isLogined()) {
			myLocationView.setVisibility(View.GONE);
			return;
		} else {
			myLocationView.setVisibility(View.VISIBLE);
		}
		progressLayout.showProgress();

		// The request is sent with an empty parameter map.
		HashMap<String, String> params = new HashMap<>();

		OutpatientApi.findConsigneeAddresses(params, new JsonResponseCallback(
				null) {
			@Override
			public void onSuccess(ResponseEntity response) {
				// A return code of 1 means success. A new adapter is built on each load, and the
				// list click handler reads it through nearAddressAdapter.
				if (response.getReturnCode() == 1) {
					addressBeans = (List<AddressBean>) response.getData();
					addressListView.setAdapter(nearAddressAdapter = new AddressAdapter(mContext, addressBeans));
					progressLayout.showContent();
				} else {
					// A generic message is used when the server gives none, then the error view
					// with retry is shown.
					if (StringUtil2.isEmpty(response.getReturnMsg())) {
						makeToast("获取地址失败");
					} else
						makeToast(response.getReturnMsg());
					progressLayout.showError();
				}
			}

			@Override
			public void onError(VolleyError error) {
				// The base callback does its default error handling first, then the retryable
				// error view is shown.
				super.onError(error);
				progressLayout.showError();
			}
		}, true);
	}

	private void initPoiSearch() {
		OnGetPoiSearchResultListener poiSearchResultListener = new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(final PoiResult result) {
				// On success the results are drawn as markers, the map zooms to fit them, and the
				// list shows the same POIs.
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					PoiOverlay overlay = new PoiClickOverlay(baiduMap);
					overlay.setPoiResult(result);
					overlay.showOverlays();
					overlay.zoomToFit();

					final List<PoiInfo> pois = result.getAllPoi();
					poiAdapter.setPois(pois);

				} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					// Lists the suggested cities, each followed by a comma. For example, cities A
					// and B give "在A,B,找到结果".
					String strInfo = "在";
					for (CityInfo cityInfo : result.getSuggestCityList()) {
						strInfo += cityInfo.city;
						strInfo += ",";
					}
					strInfo += "找到结果";
					Toast.makeText(mContext, strInfo, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

			}
		};
		// The text watcher was attached earlier but uses poiSearch only on later edits, and by
		// then this line has run.
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchResultListener);
	}

	// Requests the POI detail when a marker of the overlay is clicked
	private class PoiClickOverlay extends PoiOverlay {
		public PoiClickOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean handleMarkerIndex(int index) {
			// The base overlay handles the marker click first, then a detail search is started for
			// that POI's uid.
			super.handleMarkerIndex(index);

			// The marker index matches the position in the overlay's POI result list.
			PoiInfo poi = this.getPoiResult().getAllPoi().get(index);

			poiSearch
					.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));

			// Returning true marks the marker click as handled.
			return true;
		}
	}

	/**
	 * Shared by the text watcher, the overlay and onDestroy. It stays null until initPoiSearch
	 * runs.
	 */
	private PoiSearch poiSearch;

	@Override
	public void onDestroy() {
		// The null check covers destruction before initPoiSearch has run. Afterwards
		// LocationHelper's callbacks are cleared so the location callback no longer writes to this
		// screen's views.
		if (poiSearch != null)
			poiSearch.destroy();
		LocationHelper.getInstance().clearCallbacks();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
