/*
 * Lists the user's consignee addresses and, when opened with a store, lets the user pick one to
 * return to the caller. onCreate reads the extras and wires the views, and every onResume reloads
 * the list through requestAddressList, which also marks one address as selected based on
 * selectAddressId. Address changes made in AddressAddActivity come back as EventBus messages that
 * only update selectAddressId, and the reload on the next resume applies them. The chosen address
 * goes back to the caller as the "address" result extra, set by a list tap, by the top-left button
 * or by the back key.
 */
package com.fenbetor.egodrug.purchaser.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.module.me.adapter.AddressAdapter;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 收货地址界面
 */
public class AddressActivity extends BaseActivity {
    // 地址列表
    private List<AddressBean> addresses = new ArrayList<>();
    // 已选择的地址
    private long selectAddressId;
    private ListView addressListView;
    private AddressAdapter adapter;
    private ProgressLayout progressLayout;
    private LinearLayout topLeftLayout;
    private Button addButton;

    // 从药店进入时传入的药店信息
    private ShopInfoBean shopInfo;
    /**
     * Read from the "drugId" extra; only the value 1 turns on tap-to-pick and the selection
     * updates from address events.
     */
    private int drugId;
    /**
     * Stays 0 unless a ShopInfoBean was passed. A positive value is forwarded to
     * AddressAddActivity and makes the top-left button set a result.
     */
    private long drugstoreInfoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_ldre);
        // Registered before any event can arrive and unregistered in onDestroy. The list itself is
        // first loaded by onResume, not here.
        EventBus.getDefault().register(this);
        readIntentExtras();
        initViews();
        bindListeners();
    }

    private void readIntentExtras() {
        // 0 means no preselected address, which is why every later check uses > 0.
        selectAddressId = getIntent().getLongExtra("selectAddress", 0l);
        shopInfo = (ShopInfoBean) getIntent().getSerializableExtra("shopInfo");
        drugstoreInfoId = 0;
        if (shopInfo != null) {
            drugstoreInfoId = shopInfo.getDrugstoreInfoId();
        }
        drugId = getIntent().getIntExtra("drugId", 0);
    }

    private void initViews() {
        addButton = (Button) findViewById(R.id.button_top_right_btn_add);
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
        topLeftLayout = (LinearLayout) findViewById(R.id.top_left_value_guanldi);
        addressListView = (ListView) findViewById(R.id.list_address_void);
        // The adapter is built over the same addresses list object, so requestAddressList refills
        // that list in place and then only needs notifyDataSetChanged.
        adapter = new AddressAdapter(this, addresses);
        adapter.setDrugStoreInfo(drugstoreInfoId, drugId == 1);
        addressListView.setAdapter(adapter);
    }

    private void bindListeners() {
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                requestAddressList();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressAddActivity.class);
                // Only a positive store id is passed on, under the "drugStoreInfoId" key that
                // AddressAddActivity reads to run its delivery-range check before saving.
                if (drugstoreInfoId > 0) {
                    intent.putExtra("drugStoreInfoId", drugstoreInfoId);
                }
                mContext.startActivity(intent);
            }
        });
        topLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a store, the result is set even when nothing matches: select stays null
                // when selectAddressId is 0 or is not in the loaded list. The loop does not break,
                // so if ids repeat, the last match wins.
                if (drugstoreInfoId > 0) {
                    AddressBean select = null;
                    if (selectAddressId > 0) {
                        for (AddressBean address : addresses) {
                            // equals boxes selectAddressId to a Long, so the ids are compared by
                            // value.
                            if (address.getConsigneeAddrId().equals(selectAddressId)) {
                                select = address;
                            }
                        }
                    }
                    final Intent intent = new Intent();
                    intent.putExtra("address", select);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps are ignored unless drugId is 1 and the tapped address is deliverable
                // (isMatchShopDispatching == 1). A match is returned and the screen closes at
                // once.
                if (drugId == 1) {
                    AddressBean address = addresses.get(position);
                    if (address.getIsMatchShopDispatching() == 1) {
                        finishWithAddress(address);
                    }
                }
            }
        });
    }

    private void refreshAddressList() {
        requestAddressList();
    }

    private void finishWithAddress(AddressBean address) {
        final Intent intent = new Intent();
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Store id and coordinates are sent only when a ShopInfoBean was passed; without one, the
     * request carries an empty map.
     */
    private void requestAddressList() {
        progressLayout.showProgress();
        Map<String, Object> inMap = new HashMap<>();
        if (shopInfo != null) {
            inMap.put("drugstoreInfoId", drugstoreInfoId);
            inMap.put("lat", shopInfo.getLat());
            inMap.put("lng", shopInfo.getLng());
        }
        OutpatientApi.findConsigneeAddresses(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    // A null entity is treated as an empty list, which still shows the content
                    // view with nothing selected.
                    List<AddressBean> addList = (List<AddressBean>) response.getEntity();
                    if (addList == null) {
                        addList = new ArrayList<>();
                    }
                    addresses.clear();
                    addresses.addAll(addList);
                    progressLayout.showContent();
                    if (addresses.size() > 0) {
                        // Example: selectAddressId 5 with ids 3 and 5 loaded, where 5 is
                        // deliverable, marks 5 as selected. If 5 is not deliverable or is not in
                        // the list, nothing is selected.
                        if (selectAddressId > 0) {
                            for (AddressBean ad : addresses) {
                                if (ad.getIsMatchShopDispatching() == 1 && ad.getConsigneeAddrId().equals(selectAddressId)) {
                                    ad.setSelected(true);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // 优先选中可配送的默认地址，否则选中第一个可配送的地址
                            for (AddressBean ad : addresses) {
                                // Example with nothing preselected, pairs given as (isDefaultAddr,
                                // isMatchShopDispatching): ("0",1), ("1",0), ("1",1) selects the
                                // third. The early return skips the fallback loop, so the adapter
                                // is refreshed here.
                                if (ad.getIsDefaultAddr().equals("1") && ad.getIsMatchShopDispatching() == 1) {
                                    ad.setSelected(true);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                            // Reached when no default address is deliverable. If no address is
                            // deliverable at all, nothing gets selected.
                            for (AddressBean ad : addresses) {
                                if (ad.getIsMatchShopDispatching() == 1) {
                                    ad.setSelected(true);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A server message, when present, replaces this fallback text. Either way, the
                    // error view's retry listener calls requestAddressList again.
                    String msg = "获取地址列表失败，请重试";
                    if (!StringUtil2.isEmpty(response.getMessage())) {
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
        }, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume is what applies selection changes that the event handler made
        // while AddressAddActivity was on top.
        refreshAddressList();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "EVENT_ADDRESS_DELETE":
                // 地址删除了
                if (event.getMessage() != null && drugId == 1) {
                    // The delete event carries the removed id as a Long, unboxed here. Clearing a
                    // matching selection lets the reload fall back to default-address selection.
                    long addressId = (Long) event.getMessage();
                    // 如果删除的是选中的地址，则去除选择
                    if (addressId == selectAddressId) {
                        selectAddressId = 0;
                    }
                }
                break;
            case "EVENT_ADDRESS_ADD":
                // 地址添加了
                if (event.getMessage() != null && drugId == 1) {
                    AddressBean address = (AddressBean) event.getMessage();
                    // A new or modified address becomes the selection only if it is deliverable.
                    // When a store id was passed, AddressAddActivity sets this flag from its own
                    // range check, so an address saved out of range keeps the previous selection.
                    if (address.getIsMatchShopDispatching() == 1) {
                        selectAddressId = address.getConsigneeAddrId();
                    }
                }
                break;
            case "EVENT_ADDRESS_MODIFY":
                // 地址修改了
                if (event.getMessage() != null && drugId == 1) {
                    AddressBean address = (AddressBean) event.getMessage();
                    if (address.getIsMatchShopDispatching() == 1) {
                        selectAddressId = address.getConsigneeAddrId();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the back key reaches super.onKeyDown; any other key returns false without base
        // handling. When shopInfo is present, the result is set first, the same way the top-left
        // button sets it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (shopInfo != null) {
                AddressBean select = null;
                if (selectAddressId > 0) {
                    for (AddressBean address : addresses) {
                        if (address.getConsigneeAddrId().equals(selectAddressId)) {
                            select = address;
                        }
                    }
                }
                final Intent intent = new Intent();
                intent.putExtra("address", select);
                setResult(RESULT_OK, intent);
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
