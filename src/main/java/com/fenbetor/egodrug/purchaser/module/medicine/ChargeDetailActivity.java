/*
 * Lists drug charges for the registration code passed in the "regCode" extra and loads further
 * pages as the user scrolls. loadCharges sends the current pageOffset and appends each result to
 * the adapter's list. It keeps the loading flag set while a request is in flight, so onScroll does
 * not start a second one. The progress layout shows progress during a request, content on success,
 * and an error view whose retry calls loadCharges with the same offset.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.OutpatientDrugCharge;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.ChargeDetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private ChargeDetailAdapter adapter;
    private ListView listView;
    /**
     * Sent as currentIndex; each scroll-triggered load adds 20, giving 0, 20, 40 and so on.
     */
    private int pageOffset = 0;
    /**
     * True from the start of a request until its success or error callback.
     */
    private boolean loading = false;
    private ProgressLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chargedetail);
        initViews();

        loadCharges();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView_chargedetail);
        TextView title = (TextView) findViewById(R.id.module_title);
        title.setText("费用明细");
        adapter = new ChargeDetailAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        progressLayout=(ProgressLayout)findViewById(R.id.lay_progress);
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadCharges();
            }
        });
    }

    private void loadCharges() {
        loading = true;
        progressLayout.showProgress();
        String regCode = getIntent().getStringExtra("regCode");
        Map<String, Object> map = new HashMap<>();
        map.put("regCode", regCode);
        map.put("currentIndex", pageOffset);
        map.put("outpatientChargeId", "");

        OutpatientApi.findOutpatientDrugCharges(map, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity result) {
                loading = false;
                if (result.getReturnCode() == 1) {
                    List<OutpatientDrugCharge> medicines = (List<OutpatientDrugCharge>) result.getData();
                    // On the first page the adapter has no list yet, so the result is used
                    // directly. Later pages copy the old list and append the new rows, and the
                    // adapter gets a new list object.
                    if (adapter.getMedicines() == null) {
                        adapter.setMedicines(medicines);
                    } else {
                        List<OutpatientDrugCharge> old = adapter.getMedicines();
                        List<OutpatientDrugCharge> newSource = new ArrayList<>(old);
                        newSource.addAll((List<OutpatientDrugCharge>) result.getData());
                        adapter.setMedicines(newSource);
                    }
                    adapter.notifyDataSetChanged();
                    progressLayout.showContent();
                } else {
                    String message = "请求失败！";
                    // The server message is shown when it is non-empty; otherwise the fixed
                    // fallback text is used.
                    if (result.getReturnMsg().length() > 0) {
                        message = result.getReturnMsg();
                    }
                    makeToast(message);
                    progressLayout.showError();
                }
            }
            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                loading = false;
                progressLayout.showError();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when exactly five rows remain below the visible window. For example, first 10,
        // visible 5 and total 20 give 10+5+5 = 20, which loads the next page. With an empty list,
        // 0+0+5 never equals 0, so no extra load is started.
        if (!loading && (firstVisibleItem + visibleItemCount + 5) == totalItemCount) {
            pageOffset = pageOffset + 20;
            loadCharges();
            UserSession.getInstance().saveDateRange("", "");
        }
    }
}
