/*
 * Lists the user's prescriptions page by page and lets the user pick one. loadPrescriptions
 * requests pages of pageSize with isValid 1, appends them to prescriptionList, and preselects the
 * row whose id matches the prescription passed in "selectData". Tapping a row fetches that
 * prescription's detail, posts a SELECT_PRESCRIPTION EventBus message carrying it, and finishes.
 * The activity also finishes whenever it receives that event. The detail link first shows a
 * declaration dialog unless the current user's id is already in UserSession's agreed list, then
 * opens PrescriptionDetailActivity in select mode.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.PrescriptionRequests;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.PrescriptionSelectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择处方
 */
public class PrescriptionSelectActivity extends BaseActivity {
    private View emptyView;
    private ProgressLayout progressLayout;
    private EndlessListView prescriptionListView;
    private PrescriptionSelectAdapter adapter;
    private List<ConsultPrescriptionModel> prescriptionList = new ArrayList<>();
    /**
     * 1-based page counter, set to 1 on create and on retry and incremented before each load-more
     * request; page 1 replaces the list, and later pages append to it.
     */
    private int page;
    /**
     * Sent as the request limit and also used to decide whether another page may exist.
     */
    private final int pageSize = 20;
    /**
     * -1 means no row is selected; it is set by a tap or by the preselect match after a load.
     */
    private int selectedPosition = -1;
    /**
     * Kept as a field so onKeyDown can close the declaration dialog on back.
     */
    private AlertView alertView;

    /**
     * Optional prescription from "selectData", used only to mark its row as selected after each
     * load.
     */
    private ConsultPrescriptionModel selectedPrescription;


    /**
     * Stores the current choice under "selectData", the key loadSelectedPrescription reads; it may
     * be null.
     */
    public static void enterActivity(Context context, ConsultPrescriptionModel selectData) {
        Intent intent = new Intent(context, PrescriptionSelectActivity.class);
        intent.putExtra("selectData", selectData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_select);
        EventBus.getDefault().register(this);

        loadSelectedPrescription();

        initViews();
        bindListeners();

        // The first load starts at page 1, so the list is cleared before it is filled.
        page = 1;
        loadPrescriptions();
    }

    private void loadSelectedPrescription() {
        selectedPrescription = (ConsultPrescriptionModel) getIntent().getSerializableExtra("selectData");
    }

    private void initViews() {
        showModuleTitle("选择处方");

        emptyView = findViewById(R.id.lay_empty);
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
        prescriptionListView = (EndlessListView) findViewById(R.id.lv_prescription);
        adapter = new PrescriptionSelectAdapter(this, prescriptionList);
        prescriptionListView.setAdapter(adapter);
    }

    private void bindListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry always starts again from page 1, replacing the list on success.
                page = 1;
                loadPrescriptions();
            }
        });

        prescriptionListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The counter moves first because loadPrescriptions reads page to build its
                // request.
                page++;
                loadPrescriptions();
            }
        });

        prescriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is highlighted immediately, but the screen closes only once the detail
                // request succeeds.
                selectedPosition = position;
                adapter.setSelectedPosition(selectedPosition);
                adapter.notifyDataSetChanged();
                ConsultPrescriptionModel data = prescriptionList.get(position);
                loadPrescriptionDetail(data.getPrescriptionInfoId());
            }
        });

        adapter.setOnDetailClickListener(new PrescriptionSelectAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClick(ConsultPrescriptionModel data) {
                //处方详情
                if (data != null && data.getPrescriptionInfoId() != 0) {
                    // An id of 0 is treated as no prescription, so the declaration and detail
                    // screen are skipped.
                    showDeclaration(data);
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // Events with an empty type are ignored before the switch.
        if (StringUtil2.isEmpty(event.getEventType())) return;

        switch (event.getEventType()) {
            case "SELECT_PRESCRIPTION":
                //选择处方
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                break;
        }
    }

    private void loadPrescriptions() {
        Map<String, Object> inMap = new HashMap<>();
        // Requests a page of pageSize prescriptions, with isValid set to 1.
        inMap.put("page", page);
        inMap.put("limit", pageSize);
        inMap.put("isValid", 1);
        progressLayout.showProgress();
        PrescriptionRequests.findPrescriptionOrders(inMap, new JsonResponseCallback(mContext) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A return code of 1 means success; anything else shows the error state and the
                // server's message.
                if (response.getReturnCode() == 1) {
                    progressLayout.showContent();

                    List<ConsultPrescriptionModel> tempList = (List<ConsultPrescriptionModel>) response.getList();
                    if (tempList == null) tempList = new ArrayList<>();
                    if (page == 1) prescriptionList.clear();
                    prescriptionList.addAll(tempList);
                    // A full page keeps load-more on and a short one stops it: 20 rows allow
                    // another request, 7 do not; a last page of exactly 20 costs one more request
                    // returning 0 rows.
                    if (tempList.size() < pageSize) {
                        prescriptionListView.setCanLoadMore(false);
                    } else {
                        prescriptionListView.setCanLoadMore(true);
                    }

                    if (prescriptionList.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        // The list may have been emptied, so the adapter is told here too.
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // Scans the whole accumulated list after every page, so the preselected
                        // row is found whichever page brings it; if several rows share the id, the
                        // last one wins.
                        if (selectedPrescription != null && selectedPrescription.getPrescriptionInfoId() != 0) {
                            for (int i = 0; i < prescriptionList.size(); i++) {
                                if (selectedPrescription.getPrescriptionInfoId() == prescriptionList.get(i).getPrescriptionInfoId()) {
                                    adapter.setSelectedPosition(i);
                                    selectedPosition = i;
                                }
                            }
                        }
                        // Called after the selection is set, so the highlighted row and the new
                        // rows appear together.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    progressLayout.showError();
                    makeToast(response.getReturnMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                progressLayout.showError();
            }
        });
    }

    private void loadPrescriptionDetail(long id) {
        // Ids of zero or below send no request, and the tapped row just stays highlighted.
        if (id > 0) {
            Map<String, Object> inMap = new HashMap<>();
            inMap.put("prescriptionInfoId", id);
            PrescriptionRequests.getPrescriptionDetail(inMap, new JsonResponseCallback(this) {

                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.getReturnCode() == 1) {
                        // A success code with no data shows a toast and keeps the screen open for
                        // another try.
                        final ConsultPrescriptionModel data = (ConsultPrescriptionModel) response.getData();
                        if (data == null) {
                            makeToast("获取处方数据失败，请重试");
                        } else {
                            // The event is posted before finish, and both run on the handler's
                            // looper.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The message carries the full detail model fetched from the
                                    // server, not the list row.
                                    EventMessage event = new EventMessage<>();
                                    event.setEventType("SELECT_PRESCRIPTION");
                                    event.setMessage(data);
                                    EventBus.getDefault().post(event);
                                    finish();
                                }
                            });
                        }
                    } else {
                        makeToast(response.getReturnMsg());
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                }
            }, false);
        }
    }

    /**
     * Handler with no overrides, used only to post work to the looper of the thread that created
     * the activity.
     */
    private Handler handler = new Handler() {

    };

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    // 处方声明
    private void showDeclaration(final ConsultPrescriptionModel data) {
        // The agreed list holds objects with a "userId" field; entries without one, or with a null
        // value, are skipped.
        JsonArray array = UserSession.getInstance().getAgreedUserArray();
        Long myUserId = UserSession.getInstance().getUserInfo().getUserid();
        boolean needShow = true;
        // 当前用户已同意过声明则不再显示
        for (JsonElement element : array) {
            JsonElement idElement = element.getAsJsonObject().get("userId");
            if (idElement == null || idElement.isJsonNull()) continue;
            long userId = idElement.getAsLong();
            // With no current user id, nothing matches, so the declaration is shown.
            if (myUserId != null && userId == myUserId) {
                needShow = false;
                break;
            }
        }
        if (needShow) {
            alertView = new AlertView(
                    "声明",
                    null,
                    null,
                    null,
                    new String[]{"确认"},
                    mContext,
                    AlertView.Style.Alert,
                    new AlertItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Confirming appends {"userId": current id} to the stored array and
                            // saves it back, so later taps skip the dialog, then opens the detail
                            // screen.
                            JsonObject newObj = new JsonObject();
                            newObj.addProperty("userId", myUserId);
                            JsonArray newArray = UserSession.getInstance().getAgreedUserArray();
                            newArray.add(newObj);
                            UserSession.getInstance().setAgreedUserArray(newArray);
                            PrescriptionDetailActivity.enterActivity(PrescriptionSelectActivity.this, data.getPrescriptionInfoId(), PrescriptionDetailActivity.TYPE_SELECT);
                        }
                    }
            );
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line, null);
            TextView tv = (TextView) view.findViewById(R.id.alert_title);
            tv.setText("本软件电子处方仅限好药店app合作药店取药使用，仅在合作备案药店使用时具有处方效力，如做其他使用产生后果需由您自行承担，本平台无法承担责任。点击确定表示您同意本声明。");
            tv.setGravity(Gravity.CENTER);
            // The title's bottom padding is reused for the sides and the top is zeroed; nothing
            // changes when the bottom padding is 0.
            int padding = tv.getPaddingBottom();
            if (padding > 0) {
                tv.setPadding(padding, 0, padding, padding);
            }
            alertView.addExtView(view);
            // Show is skipped if this dialog is already visible.
            if (alertView != null && !alertView.isShowing()) {
                alertView.show();
            }
        } else {
            // Users who already agreed go straight to the detail screen without the dialog.
            PrescriptionDetailActivity.enterActivity(PrescriptionSelectActivity.this, data.getPrescriptionInfoId(), PrescriptionDetailActivity.TYPE_SELECT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open declaration dialog and consumes the key; otherwise it falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && alertView != null && alertView.isShowing()) {
            alertView.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
