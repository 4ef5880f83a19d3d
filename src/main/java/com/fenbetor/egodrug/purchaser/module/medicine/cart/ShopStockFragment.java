/*
 * Shows a list of shops with prices and, on tap, opens the medicine detail page for the tapped
 * shop's listing. setShops swaps in new data after onCreateView has built the adapter and views,
 * and switches between the list and the empty layout.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShopStockFragment extends BaseFragment {

    private ListView listView;
    private ShopAdapter adapter;
    private List<ShopInfoBean> shops = new ArrayList<ShopInfoBean>();
    private RelativeLayout emptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, after being detached from its
        // previous parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_medicine_inshop, null);
            initViews();
            initListeners();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    /**
     * 赋值视图状态
     */
    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.listview);
        // The adapter is built with the initial empty list and with price display turned on;
        // setShops later replaces its data.
        adapter = new ShopAdapter(activity, shops);
        adapter.setShowPrice(true);
        listView.setAdapter(adapter);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_empty);

    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ShopInfoBean shop = shops.get(position);
                // A tap opens the detail page only when the row's shop exists, has a shop id and
                // has a positive shop-medicine id; otherwise the tap is ignored.
                if (shop != null && shop.getShopInfoId() != null && shop.getShopMedicineId() > 0)
                    ShopMedicineDetailActivity.enterActivity(activity, shop.getShopInfoId(), shop.getShopMedicineId());
            }
        });
    }

    public void setShops(List<ShopInfoBean> shops) {
        // The field is replaced along with the adapter's data, so a tapped position indexes the
        // list the adapter was last given.
        this.shops = shops;
        this.adapter.setShops(shops);

        // Zero shops hides the list and shows the empty layout.
        if (this.shops.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

    }
}
