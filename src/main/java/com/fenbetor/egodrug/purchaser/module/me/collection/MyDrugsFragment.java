/*
 * Shows the user's collected medicines in a list. When an edit mode is switched on by a String
 * EventBus event, the user can select items and delete them. The view is inflated and registered
 * with EventBus once, and onResume reloads the first page of up to 100 items from
 * MedicineRequests. drugList is shared in place by the adapter, the item-click handler and the
 * delete flow. Deleting goes through confirmDelete, which requires at least one checked item and
 * shows a confirm dialog, then deleteSelected, which runs 500 ms after confirmation, sends the
 * checked ids and reloads on success.
 */
package com.fenbetor.egodrug.purchaser.module.me.collection;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.pulltorefresh.PullToRefreshListFragment;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.me.adapter.MedicineAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 药品收藏
 */
public class MyDrugsFragment extends PullToRefreshListFragment {
    private MedicineAdapter drugAdapter;
    private List<MedicineInfoBean> drugList = new ArrayList<MedicineInfoBean>();

    private boolean editMode = false;
    private LinearLayout deleteLayout;
    private RelativeLayout emptyLayout;
    private AlertView deleteDialog;
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_my_drugs, null);
            // Registration happens only on the first inflation, matching the single unregister in
            // onDestroy.
            EventBus.getDefault().register(this);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so changes made on other screens show up.
        loadDrugs();
    }

    private void initViews() {
        // This assigns the listView field inherited from PullToRefreshListFragment.
        listView = (ListView) contentView.findViewById(R.id.listview);
        deleteLayout = (LinearLayout) contentView.findViewById(R.id.del_layout_drugs);
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.emptyHintLayout_drugs);
        // The adapter is given drugList itself. Later updates mutate that list in place and call
        // notifyDataSetChanged instead of replacing it.
        drugAdapter = new MedicineAdapter(activity, drugList);
        drugAdapter.setEditMode(editMode);
        listView.setAdapter(drugAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes drugList directly. This holds only while the list view has no
                // header rows.
                MedicineInfoBean medicine = drugList.get(position);
                if (medicine != null) {
                    // In edit mode a tap flips the item's check state. Otherwise it opens the
                    // detail screen, but only when the medicine id is non-null.
                    if (editMode) {
                        // toggle selection
                        boolean isCheck = medicine.isCheck();
                        if (isCheck) {
                            medicine.setCheck(false);
                        } else {
                            medicine.setCheck(true);
                        }
                        drugAdapter.notifyDataSetChanged();
                    } else {
                        if (medicine.getMedicineId() != null) {
                            ShopMedicineDetailActivity.enterActivity(activity, medicine.getMedicineId());
                        }
                    }
                }
            }
        });
    }

    private void loadDrugs() {
        Map<String, Object> inMap = new HashMap<String, Object>();
        // Only page 1 with a limit of 100 is requested, and no further pages are loaded here.
        inMap.put("page", 1);
        inMap.put("limit", 100);
        MedicineRequests.findCollectedMedicines(inMap, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A return code of 1 is treated as success, and a null list counts as empty. Every
                // item's check state is cleared on reload, so selections made before the reload do
                // not carry over.
                if (response.getReturnCode() == 1) {
                    List<MedicineInfoBean> tempList = response.getList();
                    if (tempList == null) {
                        tempList = new ArrayList<MedicineInfoBean>();
                    }
                    drugList.clear();
                    drugList.addAll(tempList);
                    if (drugList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        for (MedicineInfoBean medicine : drugList) {
                            medicine.setCheck(false);
                        }
                        drugAdapter.notifyDataSetChanged();
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                    showToast(response.getReturnMsg());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String mode) {
        if (mode.equals("aa")) {
            editMode = true;
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            editMode = false;
            deleteLayout.setVisibility(View.GONE);
        }
        drugAdapter.setEditMode(editMode);
        drugAdapter.notifyDataSetChanged();
    }

    private void confirmDelete() {
        // If no item is checked, a toast asks the user to choose one. The dialog is built once and
        // reused. Cancel (a negative position) dismisses it, and confirm schedules deleteSelected
        // 500 ms later on the handler.
        boolean selectSome = false;
        for (MedicineInfoBean data : drugList) {
            if (data.isCheck()) {
                selectSome = true;
                break;
            }
        }

        if (selectSome == false) {
            showToast("请选择需要删除的药品");
        } else {
            if (deleteDialog == null) {
                deleteDialog = new AlertView("您确定删除吗？", null, "取消", new String[]{"确定"}, null, activity, AlertView.Style.Alert, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position < 0) {
                            deleteDialog.dismiss();
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deleteSelected();
                                }
                            }, 500);
                        }
                    }
                });
            }
            if (deleteDialog != null && !deleteDialog.isShowing()) {
                deleteDialog.show();
            }
        }
    }

    private void deleteSelected() {
        // Only checked items with a non-null id are sent, as {"medicineIdArr": [...]}. For
        // example, with three items where the first and third are checked, the array holds those
        // two ids. On success the list is cleared and redrawn before loadDrugs refills it.
        JsonObject params = new JsonObject();
        JsonArray param = new JsonArray();
        for (MedicineInfoBean data : drugList) {
            if (data.isCheck() && data.getMedicineId() != null) {
                param.add(data.getMedicineId());
            }
        }
        params.add("medicineIdArr", param);
        MedicineRequests.batchCancelCollectMedicine(params, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    showToast("删除成功");
                    drugList.clear();
                    drugAdapter.notifyDataSetChanged();
                    loadDrugs();
                } else if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                    showToast(response.getReturnMsg());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
