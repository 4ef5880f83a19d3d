/*
 * Shows a list of nearby service pharmacies handed over by the calling screen, and returns the one
 * the user taps. enterActivity places the list in the static StaticTempList. onCreate moves it
 * into the per-instance shopList and empties the buffer. A tap posts a ShopSelection event on the
 * default EventBus and closes the screen.
 */
package com.fenbetor.egodrug.purchaser.module.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.pulltorefresh.PullToRefreshView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopAdapter;
import com.fenbetor.egodrug.purchaser.state.ShopSelection;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
 * 附近服务药店
 */

public class MedicineServiceShopActivity extends BaseActivity {

    /**
     * This list is the hand-off buffer between enterActivity and loadShopList. Because it is
     * static, entries added by several enterActivity calls before one onCreate drains it all
     * appear together on that screen.
     */
    public static List<ShopInfoBean> StaticTempList = new ArrayList<ShopInfoBean>();   //临时存放从上个页面进入的药店列表

    private PullToRefreshView pullRefreshView;
    private ListView listView;
    private List<ShopInfoBean> shopList = new ArrayList<ShopInfoBean>();
    private ShopAdapter shopAdapter;

    /**
     * The list must already be in StaticTempList when onCreate runs, so it is added before
     * startActivity. The Intent itself carries no extras.
     */
    public static void enterActivity(Context context, List<ShopInfoBean> dataList)
    {
        Intent intent = new Intent(context, MedicineServiceShopActivity.class);
        StaticTempList.addAll(dataList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_service_shop);

        // loadShopList has to run before setupList so that the adapter is built over an already
        // filled shopList.
        loadShopList();
        initViews();
        initListeners();
        setupList();
    }

    private void loadShopList()
    {
        // The buffer is copied, then cleared, so a later launch of this screen starts from an
        // empty buffer and does not show these shops again.
        if (StaticTempList.size() > 0) {
            shopList.addAll(StaticTempList);
            StaticTempList.clear();
        }
    }

    private void initViews()
    {
        pullRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        listView = (ListView) findViewById(R.id.listview);
    }

    private void initListeners()
    {
        // Pull-to-refresh and load-more are both turned off because the list comes only from the
        // caller and there is no request to repeat.
        pullRefreshView.setPullLoadMoreEnable(false);
        pullRefreshView.setPullRefreshEnable(false);

        //列表项点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shopList directly, which works because the adapter was
                // built over this same list.
                ShopInfoBean shop = shopList.get(position);
                ShopSelection event = new ShopSelection();
                event.setShop(shop);
                EventBus.getDefault().post(event);

                // The screen closes right after posting, so the tapped shop is handed back only
                // through the event.
                finish();
            }
        });
    }

    private void setupList()
    {
        showModuleTitle("附近服务药店");

        shopAdapter = new ShopAdapter(MedicineServiceShopActivity.this, shopList);
        listView.setAdapter(shopAdapter);

        if (shopList.size() > 0) {
            shopAdapter.notifyDataSetChanged();
        }
    }

}
