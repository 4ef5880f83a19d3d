/*
 * Shows one vending-machine entry passed in the intent: its street address, the machine's product
 * categories and the medicines in the selected category. onCreate reads the machine, then wires
 * views and listeners, then requests the categories. A successful non-empty category reply selects
 * the first entry and chains into the medicine request, and tapping another category repeats that
 * chain. productClassId and drugstoreInfoId hold the current selection, shared by the click
 * handler, both loaders and the stale-reply check. Tapping the address starts map navigation, and
 * tapping a medicine opens its detail screen with the machine and its coordinates.
 */
package com.fenbetor.egodrug.purchaser.module.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.MapAppUtils;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.SellMachineRequests;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.SellMachineTypeModel;
import com.fenbetor.egodrug.purchaser.module.details.adapter.MedicineInfoAdapter;
import com.fenbetor.egodrug.purchaser.module.details.adapter.SellMachineTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SellMachineDetailActivity extends BaseActivity {
    private View addressLayout;
    private TextView addressText;
    private ListView typeListView;
    private SellMachineTypeAdapter typeAdapter;
    private EndlessListView medicineListView;
    private MedicineInfoAdapter medicineAdapter;
    private ProgressLayout progressLayout;
    private View emptyView;
    private AlertView alertView;

    /**
     * Set only from the intent extra; every method after onCreate reads it and relies on it being
     * non-null.
     */
    private ShopInfoBean machine;
    /**
     * Ids of the checked category, sent with each medicine request and compared with the ids
     * captured when that request was sent.
     */
    private long productClassId, drugstoreInfoId;

    /**
     * These lists are shared by reference with the adapters, so they are cleared and refilled in
     * place and never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<SellMachineTypeModel> machineTypes = new ArrayList<>();
    private List<MedicineInfoBean> medicines = new ArrayList<>();

    /**
     * The machine travels as a Serializable extra under the key "machine", the same key
     * readMachineFromIntent reads.
     */
    public static void enterActivity(Context context, ShopInfoBean machine) {
        Intent intent = new Intent(context, SellMachineDetailActivity.class);
        intent.putExtra("machine", machine);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_machine_detail);

        // When the extra is missing, no view is looked up, no listener is set and no request is
        // sent, so only the inflated layout shows.
        if(readMachineFromIntent()) {
            initViews();
            bindListeners();
            showAddressAndLoadTypes();
        }
    }

    private boolean readMachineFromIntent() {
        machine = (ShopInfoBean)getIntent().getSerializableExtra("machine");

        return machine != null;
    }

    private void initViews() {
        showModuleTitle(machine.getDeviceName());

        addressLayout = findViewById(R.id.lay_address);
        addressText = (TextView) findViewById(R.id.tv_address);
        typeListView = (ListView)findViewById(R.id.lv_first);
        typeAdapter = new SellMachineTypeAdapter(this, machineTypes);
        typeListView.setAdapter(typeAdapter);

        medicineListView = (EndlessListView)findViewById(R.id.lv_second);
        medicineAdapter = new MedicineInfoAdapter(this, medicines);
        medicineListView.setAdapter(medicineAdapter);

        progressLayout = (ProgressLayout)findViewById(R.id.lay_progress);
        emptyView = findViewById(R.id.lay_empty_all);
    }

    private void bindListeners() {
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both coordinates must exceed 0.001, so a zero or negative value shows a toast
                // instead of navigating; for example lat 31.2 and lng 121.5 pass.
                if(machine.getLat() > 0.001 && machine.getLng() > 0.001) {
                    enterNavigation(machine.getDeviceName(), new LatLng(machine.getLat(), machine.getLng()));
                }else{
                    makeToast("地址信息有误，导航失败");
                }
            }
        });

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SellMachineTypeModel data = machineTypes.get(position);
                if(data != null) {
                    // All flags are cleared before the tapped one is set, so exactly one non-null
                    // category ends up checked.
                    for(SellMachineTypeModel temp : machineTypes) {
                        if(temp != null) {
                            temp.setCheck(false);
                        }
                    }
                    data.setCheck(true);
                    typeAdapter.notifyDataSetChanged();
                    // The ids change before loadMedicines runs, so a reply still pending for the
                    // old category fails the check there and is dropped.
                    productClassId = data.getProductClassId();
                    drugstoreInfoId = data.getDrugstoreInfoId();
                    // The old medicines are cleared and the adapter refreshed first, so they are
                    // not shown while the new request is out.
                    medicines.clear();
                    medicineAdapter.notifyDataSetChanged();
                    loadMedicines();
                }
            }
        });

        medicineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MedicineInfoBean data = medicines.get(position);
                if(data != null && machine != null) {
                    LatLng location = new LatLng(machine.getLat(), machine.getLng());
                    ShopMedicineDetailActivity.enterActivity(SellMachineDetailActivity.this, data.getMedicineId(),
                            machine, location);
                }
            }
        });

        // Retry restarts from the category request, which in turn reloads the medicines.
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadMachineTypes();
            }
        });
    }

    private void showAddressAndLoadTypes() {
        // The notice is set only when a street address exists; otherwise the text view keeps its
        // layout content.
        if(!StringUtil2.isEmpty(machine.getStreetAddr())) {
            addressText.setText("本页面仅提供售药机商品信息展示，如需购买请至："+machine.getStreetAddr());
        }

        loadMachineTypes();
    }

    private void loadMachineTypes() {
        // This progress is ended by showContent when there are no categories, by showError on
        // failure, or otherwise by the medicine callback; for example three returned categories
        // keep the spinner up until the medicines for the first one reply.
        progressLayout.showProgress();
        Map<String,Object> inMap = new HashMap<>();
        inMap.put("deviceInfoId", machine.getDeviceInfoId());
        SellMachineRequests.findSellMachineTypes(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if(response.isSuccess()) {
                    // The entity is cast without a check, and a null entity is treated as an empty
                    // list.
                    List<SellMachineTypeModel> tempList = (List<SellMachineTypeModel>)response.getEntity();
                    if(tempList == null) {
                        tempList = new ArrayList<>();
                    }

                    machineTypes.clear();
                    machineTypes.addAll(tempList);

                    if(machineTypes.size() > 0) {
                        emptyView.setVisibility(View.GONE);

                        // The first category is checked by default, and its ids become the
                        // selection used by loadMedicines.
                        machineTypes.get(0).setCheck(true);
                        productClassId = machineTypes.get(0).getProductClassId();
                        drugstoreInfoId = machineTypes.get(0).getDrugstoreInfoId();
                        typeAdapter.notifyDataSetChanged();
                        loadMedicines();
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                        progressLayout.showContent();
                    }
                }else {
                    // A server message, when present, replaces the default failure text.
                    String msg = "获取售药机详情失败，请重试";
                    if(!StringUtil2.isEmpty(response.getMessage())) {
                        msg = response.getMessage();
                    }
                    makeToast(msg);
                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                progressLayout.showError();
            }
        });
    }

    private void loadMedicines() {
        Map<String,Object> inMap = new HashMap<>();
        inMap.put("productClassId", productClassId);
        inMap.put("deviceInfoId", machine.getDeviceInfoId());
        inMap.put("drugstoreInfoId", drugstoreInfoId);
        // The ids are copied at send time so the callback can tell whether the selection changed
        // while the request was out.
        final long requestProductClassId = productClassId;
        final long requestDrugstoreInfoId = drugstoreInfoId;
        SellMachineRequests.findSellMachineProducts(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A reply for a category that is no longer selected is ignored.
                if(requestProductClassId != productClassId || requestDrugstoreInfoId != drugstoreInfoId) {
                    return;
                }
                // This runs on every outcome of the current request so the progress started in
                // loadMachineTypes always ends.
                progressLayout.showContent();
                if(response.isSuccess()) {
                    List<MedicineInfoBean> tempList = (List<MedicineInfoBean>)response.getEntity();
                    if(tempList == null) {
                        tempList = new ArrayList<>();
                    }

                    medicines.clear();
                    medicines.addAll(tempList);

                    // An empty reply skips the adapter refresh, which the category click already
                    // did after clearing, and only shows a toast.
                    if(medicines.size() > 0) {
                        medicineAdapter.notifyDataSetChanged();
                    }else {
                        makeToast("该分类暂无药品");
                    }
                }else {
                    String msg = "获取分类药品失败，请重试";
                    if(!StringUtil2.isEmpty(response.getMessage())) {
                        msg = response.getMessage();
                    }
                    makeToast(msg);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors are not checked against the current selection, so a late failure for an
                // old category still ends the progress state.
                super.onError(error);
                progressLayout.showContent();
            }
        });
    }

    public void enterNavigation(String destName, LatLng destLatLng) {
        // The installed map app count picks the path: none shows a toast, exactly one is opened
        // directly, and two or more get an action sheet.
        final int mapAppNum = MapAppUtils.getInstalledMapAppCount();
        final double toLat = destLatLng.latitude;
        final double toLng = destLatLng.longitude;
        if (mapAppNum <= 0) {
            ToastUtil.showToastContent("请先安装地图");
        } else if (mapAppNum == 1) {
            MapAppUtils.openInstalledMapNavigation(mContext, toLat,toLng,destName);
        } else if (alertView == null || !alertView.isShowing() ) {
            alertView = new AlertView(null, null, "取消", null,
                    new String[]{"使用百度地图导航", "使用高德地图导航"}, mContext,
                    AlertView.Style.ActionSheet, new AlertItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Positions 0 and 1 follow the order of the two option labels; any other
                    // position does nothing.
                    switch (position) {
                        case 0:
                            MapAppUtils.openBaiduNavigation(mContext, toLat,toLng,destName);
                            break;
                        case 1:
                            MapAppUtils.openGaodeNavigation(mContext, toLat,toLng,destName);
                            break;
                    }
                }
            });
            alertView.show();
        }
    }
}
