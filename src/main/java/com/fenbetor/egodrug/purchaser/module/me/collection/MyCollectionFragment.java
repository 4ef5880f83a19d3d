/*
 * Shows the user's collected shops in a list, marks the one whose id matches the session's main
 * store id, and lets the user check shops in edit mode and delete them in one request. The view is
 * inflated once and reused across onCreateView calls. onResume calls loadShops, which refills the
 * shops list that the adapter also holds, then updates the header mark and the empty state. Edit
 * mode and the header mark are driven by String events from the default EventBus, registered on
 * first inflation and unregistered in onDestroy. Deletion runs confirmDelete, then the confirm
 * dialog, then a delayed deleteShops, then loadShops again.
 */
package com.fenbetor.egodrug.purchaser.module.me.collection;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopCollectionApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.me.adapter.ShopCollectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCollectionFragment extends BaseFragment {
    private RelativeLayout emptyLayout;
    private ListView listView;

    private ShopCollectionAdapter adapter;
    private LinearLayout headmarkLayout;
    private TextView headmarkView;
    private LinearLayout delLayout;
    /**
     * Built by the dialog's confirm branch and read by the delayed deleteShops call; it is rebuilt
     * on every confirmation.
     */
    private JsonObject requestParams;
    /**
     * Created on the first delete attempt and reused; its listener reads the shops list at click
     * time, so the latest check flags are used.
     */
    private AlertView alertView;

    /**
     * The same list instance is given to the adapter in initViews, so it is only changed in place
     * (clear, addAll) and never reassigned; otherwise the adapter would keep showing a stale list.
     */
    private List<ShopInfoBean> shops = new ArrayList<>();
    private boolean editMode = false;
    /**
     * Set during confirmation when any checked shop's id equals the session main store id, and
     * read when the delete succeeds to clear that stored id.
     */
    private boolean containsMainShop = false;

    //处理主门店标记及编辑状态事件（"aa" 进入编辑，"bb" 退出编辑）
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameEvent(String s) {
        // Any String posted on the default bus reaches both this method and onUserEvent, so "aa"
        // and "bb" are handled twice. Every string other than the three keys is taken as header
        // text, for example a shop name.
        if (s.equals("value")) {
            headmarkLayout.setVisibility(View.GONE);
        } else if (s.equals("aa")) {
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();
        } else if (s.equals("bb")) {
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        } else {
            headmarkLayout.setVisibility(View.VISIBLE);
            headmarkView.setText(s);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(String s) {
        // Only "aa" turns edit mode on here; every other string, including "value", "bb" and shop
        // names meant for the header, turns it off and hides the delete bar.
        if (s.equals("aa")) {
            editMode = true;
            delLayout.setVisibility(View.VISIBLE);
        } else {
            editMode = false;
            delLayout.setVisibility(View.GONE);
        }
        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The first call inflates the layout, registers for events and wires the views. Later
        // calls reuse contentView and first detach it from its old parent, because a view that
        // still has a parent cannot be added to a new container.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_my_collection, null);
            //注册订阅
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
        // Reloads on every resume, so the list and the main-store mark reflect changes made on
        // other screens.
        loadShops();
    }

    private void confirmDelete() {
        // At least one checked shop is needed before the dialog opens; with none, only a toast is
        // shown.
        boolean selectSome = false;
        for (ShopInfoBean shop : shops) {
            if (shop.isCheck()) {
                selectSome = true;
                break;
            }
        }

        if (!selectSome) {
            showToast("请选择需要删除的店铺");
            return;
        }

        if (alertView == null) {
            alertView = new AlertView("您确定删除吗？", null, "取消",
                    new String[]{"确定"}, null,
                    activity, AlertView.Style.Alert, new AlertItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // A negative position dismisses the dialog without deleting. Position 0 is the
                    // single "确定" button.
                    if (position < 0) {
                        alertView.dismiss();
                        return;
                    } else if (position == 0) {
                        requestParams = new JsonObject();
                        JsonArray array = new JsonArray();
                        ShopInfoBean shop;
                        // Reset before the scan, so a true value from an earlier confirmation
                        // cannot carry over.
                        containsMainShop = false;
                        for (int x = 0; x < shops.size(); x++) {
                            shop = shops.get(x);
                            if (shop.isCheck()) {
                                // The id is compared as a string because the session stores the
                                // main store id as a String. For example, shopInfoId 12 becomes
                                // "12" and matches a stored "12".
                                String cancelShopId = String.valueOf(shop.getShopInfoId());
                                array.add(shop.getShopInfoId());

                                //如果用户删除的门店包含主门店
                                String mainStoreId = UserSession.getInstance().getMainStoreId();
                                if (StringUtil2.isValid(mainStoreId)
                                        && mainStoreId.equals(cancelShopId)) {
                                    containsMainShop = true;
                                }
                            }
                        }
                        // The request body has the form {"drugstoreInfoIdArr":[12,15]}, listing
                        // every checked id.
                        requestParams.add("drugstoreInfoIdArr", array);

                        //延时500ms执行
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deleteShops(requestParams);
                            }
                        }, 500);
                    }
                }
            });
        }

        // One dialog is reused and shown only if it isn't already visible, so repeated taps don't
        // stack dialogs.
        if (!alertView.isShowing()) {
            alertView.show();
        }
    }

    private void initViews() {
        listView = contentView.findViewById(R.id.lv_listview);
        headmarkLayout = contentView.findViewById(R.id.llyt_headmark);
        headmarkView = contentView.findViewById(R.id.tv_headmark_pharmacy);
        delLayout = contentView.findViewById(R.id.del_layout);
        delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });

        emptyLayout = contentView.findViewById(R.id.emptyHintLayout);

        adapter = new ShopCollectionAdapter(getActivity(), shops);
        adapter.setEditMode(editMode);
        listView.setAdapter(adapter);
        // The adapter handles item clicks as well as rows.
        listView.setOnItemClickListener(adapter);
    }

    private void deleteShops(JsonObject requestParams) {
        ShopCollectionApi.cancelShopCollections(requestParams, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity result) {
                // Only return code 1 counts as success; any other code shows the server's message.
                if (result.getReturnCode() == 1) {
                    showToast("已删除");

                    //删除了主门店则清空主门店
                    if(containsMainShop){
                        UserSession.getInstance().setMainStoreId("");
                    }

                    // The old rows disappear right away; loadShops then refills the list when its
                    // response arrives.
                    shops.clear(); //先清空
                    adapter.notifyDataSetChanged(); //再刷新

                    //重新加载商店列表
                    loadShops();
                } else {
                    showToast(result.getReturnMsg());
                }
            }
        });
    }

    private void loadShops() {
        Map<String, Object> map = new HashMap<>();
        // Only the first page, with at most 100 shops, is requested.
        map.put("page", 1);
        map.put("limit", 100);

        ShopCollectionApi.getShopCollections(map, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity result) {
                if (result.getReturnCode() == 1) {
                    List<ShopInfoBean> tempList = (List<ShopInfoBean>) result.getList();
                    // A null list from the server is treated as empty and shows the empty layout.
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }

                    shops.clear();
                    shops.addAll(tempList);

                    //更新主门店标记
                    updateHeadmark();
                    //刷新列表
                    if (shops.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Check flags are cleared after every load, so selections never survive a
                        // reload.
                        for (ShopInfoBean shop : shops) {
                            shop.setCheck(false);
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    showToast(result.getReturnMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消订阅
        EventBus.getDefault().unregister(this);
    }

    private void updateHeadmark() {
        String mainShopId = UserSession.getInstance().getMainStoreId();

        // Hidden first, so the mark stays hidden when the main store id is empty or no shop
        // matches.
        headmarkLayout.setVisibility(View.GONE);
        if(!StringUtil2.isEmpty(mainShopId) && shops != null && shops.size() > 0){
            String sId;
            for(ShopInfoBean bean : shops){
                // Builds the id as a string, the same way as in confirmDelete. A null shopInfoId
                // leaves sId as "", which never equals a non-empty main store id.
                sId = "";
                if(bean.getShopInfoId() != null){
                    sId += bean.getShopInfoId();
                }

                if(mainShopId.equals(sId)){
                    headmarkLayout.setVisibility(View.VISIBLE);
                    headmarkView.setText(bean.getName());
                    break;
                }
            }
        }
    }
}
