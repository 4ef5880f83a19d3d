/*
 * Hosts three order list pages in a tabbed ViewPager and keeps them refreshed through EventBus.
 * onCreate registers with EventBus, reads the start tab from the intent, builds OrderListFragment
 * pages with order types 0, 1 and 2, and selects the start tab. Selecting a page and resuming the
 * screen both post a RefreshEvent carrying a tab index. The activity listens for tab-switch
 * requests and finished evaluations, and a TypeHolder of type 100 makes it refresh the top-right
 * more view. Registration lasts from onCreate until onDestroy.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicinePagerAdapter;
import com.fenbetor.egodrug.purchaser.module.medicine.cart.OrderListFragment;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.fenbetor.egodrug.purchaser.widget.RightTopMoreView;
import com.fenbetor.egodrug.purchaser.widget.tabview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderHistoryActivity extends BaseActivity {
    private ViewPager viewPager; // 页卡内容
    private PagerSlidingTabStrip tabStrip;
    // Tab页面列表
    private OrderListFragment firstFragment;
    private OrderListFragment secondFragment;
    private OrderListFragment thirdFragment;
    private final String[] tabTitles = {"", "", ""};
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Last selected page, kept so a tab-switch request for the page already showing is skipped.
     */
    private int currentTab;

    // 更多按钮
    private RightTopMoreView moreView;
    /**
     * Initial tab from the "tabId" extra, 0 by default; set to -1 once the first resume has posted
     * its refresh.
     */
    int startTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        // Registered before the pager is built; must be unregistered in onDestroy.
        EventBus.getDefault().register(this);

        showModuleTitle("");
        Intent intent = getIntent();
        startTab = intent.getIntExtra("tabId", startTab);
        // 初始化配置显示项
        initPager();

        initMoreView();
    }

    private void initMoreView() {
        moreView = (RightTopMoreView) findViewById(R.id.v_more);
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        if (firstFragment == null) {
            firstFragment = new OrderListFragment();
            firstFragment.setOrderType(0);
        }
        if (secondFragment == null) {
            secondFragment = new OrderListFragment();
            secondFragment.setOrderType(1);
        }
        if (thirdFragment == null) {
            thirdFragment = new OrderListFragment();
            thirdFragment.setOrderType(2);
        }
        // Fragments are added in order-type order, so page index equals order type and matches the
        // tabTitles position.
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        viewPager.setAdapter(new MedicinePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));

        currentTab = startTab;
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // The page-change listener is attached to the tab strip, which is bound to this pager.
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(startTab);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Asks the page at this index to reload whenever it is selected.
                RefreshEvent event = new RefreshEvent(position);
                EventBus.getDefault().post(event);
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * tabId picks the page shown first: 0, 1 or 2.
     */
    public static void actionStart(Context context, int tabId) {
        Intent intent = new Intent();
        intent.setClass(context, OrderHistoryActivity.class);
        intent.putExtra("tabId", tabId);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        moreView.refresh();

        // 100 ms later posts a refresh for startTab and then sets it to -1, so only the first
        // resume targets the start tab and later resumes post RefreshEvent(-1).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RefreshEvent event = new RefreshEvent(startTab);
                EventBus.getDefault().post(event);
                startTab = -1;
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        // EVENT_CHANGE_ORDER_TAB expects an Integer message holding the target page index.
        switch (event.getEventType()) {
            case "EVENT_CHANGE_ORDER_TAB":
                int tab = (Integer) event.getMessage();
                if (tab != currentTab) {
                    viewPager.setCurrentItem(tab);
                }
                break;
            // OrderEvaluateActivity posts this after a successful submit; the refresh goes to
            // whichever page is visible.
            case "EVENT_ORDER_EVALUATE":
                // 订单评论完成，刷新列表数据
                tab = viewPager.getCurrentItem();
                RefreshEvent newEvent = new RefreshEvent(tab);
                EventBus.getDefault().post(newEvent);
                break;
        }
    }

    final private int refreshMessage = 100;

    /**
     * Created with the activity on the UI thread, so moreView.refresh runs there whichever thread
     * posts the TypeHolder event.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessage:
                    moreView.refresh();
                    break;
            }
        }
    };

    @Subscribe
    public void onEventMainThread(TypeHolder event) {
        // Only type 100 is handled; every other TypeHolder type is ignored.
        switch (event.getType()) {
            case refreshMessage:
                handler.sendEmptyMessage(refreshMessage);
                break;
        }
    }
}
