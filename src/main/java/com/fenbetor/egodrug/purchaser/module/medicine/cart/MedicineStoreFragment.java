/*
 * Lists the shops that sell one medicine and, on tap, opens that shop's detail page for the
 * medicine. The host must call setMedicine before any tap. It must call setShops only after
 * onCreateView, because setShops uses the adapter and views created there.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.cart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.ShopOnSaleAdapter;

import java.util.ArrayList;
import java.util.List;

public class MedicineStoreFragment extends BaseFragment {

    private ListView listView;
    private ShopOnSaleAdapter adapter;
    private List<ShopInfoBean> shops = new ArrayList<>();
    private MedicineInfoBean medicine;
    private RelativeLayout emptyLayout;
    private LatLng location;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, after being detached from its
        // previous parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_medicine_insyj, null);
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
        adapter = new ShopOnSaleAdapter(activity);
        listView.setAdapter(adapter);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_empty);
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes the list last passed to setShops; the medicine id and the
                // location come from setMedicine.
                ShopInfoBean machine = shops.get(position);
                ShopMedicineDetailActivity.enterActivity(activity, medicine.getMedicineId(), machine, location);
            }
        });
    }

    public void setMedicine(MedicineInfoBean medicine, LatLng location) {
        this.medicine = medicine;
        this.location = location;
    }

    public void setShops(List<ShopInfoBean> shops) {
        // The field and the adapter both take the new list, so taps index the same list the
        // adapter was given. A null list throws at size().
        this.shops = shops;
        this.adapter.setShops(shops);

        // An empty list hides the list view and shows the empty layout instead.
        if (shops.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

}
