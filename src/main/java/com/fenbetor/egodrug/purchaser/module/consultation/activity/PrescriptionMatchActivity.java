/*
 * Shows one prescription, passed in the launching Intent, together with the shops matched to it.
 * onCreate reads the prescription, binds views and listeners, then asks LocationHelper for the
 * device position. Once an address with a city is resolved, loadMatchedShops sends the
 * prescription id, coordinates and city to the server, and updateViews fills the shop list and the
 * prescription header. ProgressLayout switches between progress, content and error, and its retry
 * restarts from the location step. An EventBus refresh event only sets needRefresh; the next
 * onResume then reruns the whole location-then-load chain.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.PrescriptionRequests;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.PrescriptionMatchAdapter;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 处方匹配
 */
public class PrescriptionMatchActivity extends BaseActivity {
    /**
     * Page state wrapper: showProgress is called before every location lookup, and each outcome
     * ends it with showContent or showError.
     */
    private ProgressLayout progressLayout;
    /**
     * Shown instead of contentView when the matched shop list is empty; updateViews always sets
     * the two to opposite visibilities.
     */
    private View emptyView;
    private View contentView;

    private EndlessListView matchListView;
    /**
     * Backing list handed to the adapter in initViews; it is refilled in place (clear then addAll)
     * and never reassigned, so the instance the adapter was given is the one that changes.
     */
    private List<ShopInfoBean> shopList = new ArrayList<>();
    private PrescriptionMatchAdapter adapter;

    /**
     * Read from the "data" extra; when it is null, onCreate skips all setup and no request is ever
     * made.
     */
    private ConsultPrescriptionModel prescription;
    private TextView illnessView;
    private TextView dateView;
    private TextView hospitalView;
    private TextView expandCollapseView;
    /**
     * Its visibility is the expand/collapse state that expandClickListener reads and flips.
     */
    private View expandLayout;
    private LinearLayout medicineContainer;

    // 位置信息
    private LatLng location;// 经纬度
    /**
     * Both location and cityName are set only in onAddressResolved, and loadMatchedShops reads
     * them, so shop loading must not start before an address has resolved.
     */
    private String cityName;//城市名

    // 其他
    private boolean needRefresh;// 需要刷新


    /**
     * Stores the prescription under "data", the key loadPrescriptionFromIntent reads back with
     * getSerializableExtra.
     */
    public static void enterActivity(Context context, ConsultPrescriptionModel data) {
        Intent intent = new Intent(context, PrescriptionMatchActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_match);
        // Registration happens before the prescription check, so it is paired with the unregister
        // in onDestroy even when setup is skipped.
        EventBus.getDefault().register(this);

        // A missing prescription leaves every view field unset; onResume checks prescription for
        // the same reason before touching progressLayout.
        if (loadPrescriptionFromIntent()) {
            initViews();
            bindListeners();
            refresh();
        }
    }

    private boolean loadPrescriptionFromIntent() {
        prescription = (ConsultPrescriptionModel) getIntent().getSerializableExtra("data");
        return prescription != null;
    }

    private void initViews() {
        showModuleTitle("处方匹配");

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
        emptyView = findViewById(R.id.lay_empty);
        contentView = findViewById(R.id.lay_content);
        matchListView = (EndlessListView) findViewById(R.id.lv_match);
        // loadMatchedShops sends no page parameter, so load-more is turned off and the list holds
        // a single response.
        matchListView.setCanLoadMore(false);
        adapter = new PrescriptionMatchAdapter(this, shopList);
        adapter.setPrescription(prescription);
        matchListView.setAdapter(adapter);

        illnessView = (TextView) findViewById(R.id.tv_illness);
        dateView = (TextView) findViewById(R.id.tv_date);
        hospitalView = (TextView) findViewById(R.id.tv_hospital);
        expandCollapseView = (TextView) findViewById(R.id.tv_expand_collapse);
        expandLayout = findViewById(R.id.lay_expand);
        medicineContainer = (LinearLayout) findViewById(R.id.lay_medicine_container);
    }

    private void bindListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry goes back to the location lookup rather than only the shop request, so a
                // failed position or city fix is retried as well.
                requestLocation();
            }
        });

        expandCollapseView.setOnClickListener(expandClickListener);

        matchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopInfoBean shop = shopList.get(position);
                // Rows map one-to-one onto shopList; a null entry is ignored instead of opening
                // the shop detail screen.
                if (shop != null) ShopDetailActivity.actionStart(PrescriptionMatchActivity.this, shop.getDrugstoreInfoId());
            }
        });
    }

    private void refresh() {
        requestLocation();
    }

    private void requestLocation() {
        progressLayout.showProgress();
        LocationHelper.getInstance().requestLocationDetail(new LocationHelper.FullLocationListener() {
            @Override
            public void onLocated(LatLng latLng) {

            }

            @Override
            public void onAddressResolved(LatLng latLng, String city, String mCurrentAddress) {
                location = latLng;
                cityName = city;
                loadMatchedShops();
            }

            @Override
            public void onLocateError(String errorInfo) {
                makeToast("获取地理位置失败，请重试");
                // Either failure leaves the error state showing, from which the retry listener can
                // start the lookup again.
                progressLayout.showError();
            }

            @Override
            public void onCityError(String errorInfo) {
                makeToast("获取地理位置失败，请重试");
                progressLayout.showError();
            }
        });
    }

    /**
     * Request carries prescriptionInfoId, lat, lng and cityName; location must already be set or
     * the latitude read fails.
     */
    private void loadMatchedShops() {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("prescriptionInfoId", prescription.getPrescriptionInfoId());
        inMap.put("lat", location.latitude);
        inMap.put("lng", location.longitude);
        inMap.put("cityName", cityName);
        PrescriptionRequests.getMatchedShops(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    List<ShopInfoBean> tempList = (List<ShopInfoBean>) response.getEntity();
                    // A successful response with no entity is treated as an empty list, so
                    // updateViews shows the empty view instead of failing.
                    if (tempList == null) tempList = new ArrayList<>();
                    shopList.clear();
                    shopList.addAll(tempList);
                    updateViews();
                    progressLayout.showContent();
                } else {
                    String msg = "获取处方匹配信息失败，请重试";
                    // A non-empty server message replaces the default failure text.
                    if (!StringUtil2.isEmpty(response.getMessage())) msg = response.getMessage();
                    makeToast(msg);
                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // After the base callback's own error handling, the error state is shown so the
                // user can retry.
                progressLayout.showError();
            }
        }, true);
    }

    private void updateViews() {
        // Zero shops shows the empty view; otherwise the content is shown and the adapter is told
        // the data changed.
        if (shopList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        // The header is refilled from the prescription on every successful load.
        if (prescription != null) {
            if (prescription.getOutpatientDTO() != null) {
                illnessView.setText(prescription.getOutpatientDTO().getIcdDesc());
                hospitalView.setText(prescription.getOutpatientDTO().getHospName());
            }

            String date = prescription.getPrescriptionDate();
            try {
                // The stored stamp is parsed as yyyyMMddHHmmss and shown as yyyy-MM-dd, dropping
                // the time; a null or unparsable value leaves the date view as it was.
                Date datePres = date == null ? null : new SimpleDateFormat("yyyyMMddHHmmss").parse(date);
                if (datePres != null) {
                    dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(datePres));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the medicine details: a visible block is hidden and relabelled "展开详情", a hidden one
     * is shown, relabelled "点击收起" and rebuilt.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_expand_collapse:
                    if (expandLayout.getVisibility() == View.VISIBLE) {
                        expandCollapseView.setText("展开详情");
                        expandLayout.setVisibility(View.GONE);
                    } else {
                        expandCollapseView.setText("点击收起");
                        expandLayout.setVisibility(View.VISIBLE);
                        // The medicine rows are rebuilt on every expand, so they reflect the
                        // current prescription.
                        fillMedicineList();
                    }
                    break;
            }
        }
    };

    private void fillMedicineList() {
        if (prescription != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Clearing first keeps repeated expands from stacking duplicate rows.
            medicineContainer.removeAllViews();
            if (prescription.getOutpatientMedicineList() != null) {
                for (int i = 0, size = prescription.getOutpatientMedicineList().size(); i < size; i++) {
                    View view = inflater.inflate(R.layout.item_prescription_medicine, medicineContainer, false);
                    TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
                    TextView tvMedicineName = (TextView) view.findViewById(R.id.tv_medicine_name);
                    TextView tvMedicineForm = (TextView) view.findViewById(R.id.tv_medicine_form);
                    TextView tvMedicineSpec = (TextView) view.findViewById(R.id.tv_medicine_spec);
                    TextView tvMedicineUsage = (TextView) view.findViewById(R.id.tv_medicine_usage);
                    TextView tvMedicineCount = (TextView) view.findViewById(R.id.tv_medicine_count);

                    MedicineInfoBean medicine = prescription.getOutpatientMedicineList().get(i);
                    // The index is 1-based: i = 0 shows "1.".
                    tvIndex.setText(i + 1 + ".");
                    tvMedicineName.setText(medicine.getCommonName());
                    tvMedicineForm.setText(medicine.getDosageForm());
                    tvMedicineSpec.setText(medicine.getSpecification());
                    // Joins method, single dose, frequency and days, e.g. method 口服, dose 2 片,
                    // frequency 每日三次, 7 days gives "口服,一次2片,每日三次,使用7天".
                    tvMedicineUsage.setText(medicine.getMethodDetail() + ("," + "一次" + medicine.getDoseQuantity() + medicine.getDoseUnit())
                            + ("," + medicine.getFreqName()) + (",使用" + medicine.getTotalDay() + "天"));
                    tvMedicineCount.setText("共计" + medicine.getTotalQuantity() + medicine.getTotalUnit());
                    medicineContainer.addView(view);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, matching the registration made at the start of
        // onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // Only EVENT_REFRESH_SHOP_STATUS is handled, and it only sets a flag; the reload is
        // deferred to onResume so it runs when the screen is shown again.
        switch (event.getEventType()) {
            case "EVENT_REFRESH_SHOP_STATUS":
                needRefresh = true;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The prescription check guarantees the views were set up; clearing the flag first makes
        // one event cause one reload.
        if (needRefresh && prescription != null) {
            needRefresh = false;
            requestLocation();
        }
    }
}
