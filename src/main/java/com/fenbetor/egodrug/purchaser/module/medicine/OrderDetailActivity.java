/*
 * Hosts an order's detail and status pages as two fragments in a view pager, and drives the
 * payment round trip for that order. Order and shop ids live in public static fields overwritten
 * by onCreate and onNewIntent, and the order record sits in a static slot cleared on create and
 * destroy. Paying is started by an event bus message; the pending flag it sets is checked in
 * onResume, where the order is reloaded and either leads to the payment-success screen or closes
 * this page. Other resumes refresh both fragments, and some bus messages are routed through a
 * handler created in the constructor.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicinePagerAdapter;
import com.fenbetor.egodrug.purchaser.module.medicine.cart.OrderDetailFragment;
import com.fenbetor.egodrug.purchaser.module.medicine.cart.OrderStatusFragment;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.fenbetor.egodrug.purchaser.utils.PayHelper;
import com.fenbetor.egodrug.purchaser.widget.RightTopMoreView;
import com.fenbetor.egodrug.purchaser.widget.tabview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderDetailActivity extends BaseActivity {
    /**
     * True only from onNewIntent until the next onResume, which clears it.
     */
    public static boolean isNeedInit;
    /**
     * Static, so the ids of the most recently opened order are readable from any class and replace
     * those of an earlier instance.
     */
    public static long orderId;
    public static long shopInfoId;

    private  NoScrollViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private Fragment orderFragment;
    private Fragment statusFragment;
    private final String[] tabTitles = {"订单详情", "订单状态"};
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tab the caller came from, -1 when the extra is absent; given to the detail fragment and
     * carried by the RefreshEvent after a failed order reload.
     */
    private int tabIndex;
    /**
     * Set when payment starts or reports success or an unknown outcome, cleared on failure; a set
     * flag makes the next onResume check the order with the server.
     */
    private boolean payPending;
    private RightTopMoreView moreView;
    /**
     * Lets onResume skip the refresh on the resume that directly follows onCreate.
     */
    private boolean firstLoad;
    /**
     * What-code of the handler message that refreshes the more view.
     */
    private final int refreshMessage = 100;
    private Handler handler;


    /**
     * The extras are read by onCreate, or by onNewIntent when an existing instance receives the
     * intent.
     */
    public static void enterActivity(Context context, long orderId, long shopInfoId, int fromTabIndex){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("orderId", orderId);
        bundle.putLong("shopInfoId", shopInfoId);
        bundle.putInt("tabIndex",fromTabIndex);
        intent.putExtras(bundle);
        intent.setClass(context, OrderDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Only updates fields; the fragments are not rebuilt here, and the following onResume
        // refreshes them because firstLoad is already false.
        tabIndex = bundle.getInt("tabIndex",-1);
        orderId = bundle.getLong("orderId", 0);
        shopInfoId = bundle.getLong("shopInfoId", 0);
        isNeedInit = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLoad = true;
        // Drops any order record left in the static slot by an earlier instance.
        orderDetail = null;
        setContentView(R.layout.activity_orderdetails);
        // Registered here and unregistered in onDestroy, so messages arrive for the whole life of
        // the activity, including while it is in the background.
        EventBus.getDefault().register(this);
        showModuleTitle("订单详情");

        Bundle bundle = getIntent().getExtras();
        tabIndex = bundle.getInt("tabIndex",-1);
        orderId = bundle.getLong("orderId", 0);
        shopInfoId = bundle.getLong("shopInfoId", 0);

        initViewPager();
        initMoreView();
    }

    /**
     * 初始化右侧更多View
     */
    private void initMoreView(){
        moreView = (RightTopMoreView) findViewById(R.id.v_more);
    }

    private void initViewPager() {
        viewPager =  (NoScrollViewPager)findViewById(R.id.pager);
        viewPager.setNoScroll(true);
        if(orderFragment==null){
            orderFragment = new OrderDetailFragment();
            ((OrderDetailFragment)orderFragment).setPosition(tabIndex);
        }

        if(statusFragment==null){
            statusFragment = new OrderStatusFragment();
        }

        // The order of this list fixes the tab indexes: 0 is order detail, 1 is the status page
        // that EVENT_ENTER_ORDER_STATUS switches to.
        fragments.add(orderFragment);
        fragments.add(statusFragment);
        viewPager.setAdapter(new MedicinePagerAdapter(getSupportFragmentManager(),fragments,tabTitles));
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    //保存订单详情实体类
    private static OrderInfoBean orderDetail;

    public static OrderInfoBean getOrderDetail() {
        return orderDetail;
    }
    public static void setOrderDetail(OrderInfoBean data) {
        orderDetail = data;
    }

    @Override
    public void onDestroy() {
        // Cleared before unregistering so the static record is released with this screen.
        orderDetail=null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventMessage msgEvent) {
        switch (msgEvent.getEventType()) {
            case "EVENT_ENTER_PAY":
                // Payment starts only when both ids are positive.
                if (orderId > 0 && shopInfoId > 0) {
                    payPending = true;
                    PayHelper.payOrder(this, orderId, shopInfoId, null);
                }
                break;
            case "EVENT_PAY_SUCCESS":
                payPending = true;
                break;
            case "EVENT_PAY_FAIL":
                payPending = false;
                break;
            case "EVENT_PAY_UNKONW":
                payPending = true;
                break;
            case "EVENT_ORDER_PAYED":
                //订单已支付，刷新页面
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
                break;
            case "EVENT_ENTER_ORDER_STATUS":
                //跳转至订单状态选项卡
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The more view refreshes on every resume, whatever the payment state.
        moreView.refresh();
        if(payPending){
            payPending = false;
            // The flag is cleared before the request, so the order is checked once per payment
            // attempt and a second resume does not repeat it.
            PayHelper.loadOrderInfo(orderId, shopInfoId, new PayHelper.OrderInfoCallback() {
                @Override
                public void onOrderPaid(OrderInfoBean order) {
                    Intent intent = new Intent();
                    intent.setClass(OrderDetailActivity.this, PaySucessActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key", order);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    // 发送消息，切换订单列表选项卡
                    EventMessage msgEvent = new EventMessage<>();
                    msgEvent.setEventType("EVENT_CHANGE_ORDER_TAB");
                    msgEvent.setMessage(Integer.valueOf(0));
                    EventBus.getDefault().post(msgEvent);

                    finish();
                }

                // Unpaid: nothing happens, and this resume also skips the fragment refresh.
                @Override
                public void onOrderUnpaid(OrderInfoBean order) {

                }

                @Override
                public void onError(String error) {

                    // The refresh event for the originating tab is posted 100 ms later through a
                    // handler on the callback's thread, while this page finishes at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //通知对应选项卡刷新状态
                            RefreshEvent event = new RefreshEvent(tabIndex);
                            EventBus.getDefault().post(event);
                        }
                    }, 100);

                    finish();
                }
            }, true);

        } else {
            if (!firstLoad) {
                refresh();
            }
        }
        // Reset after either branch, so only the first resume skips the refresh and isNeedInit
        // lasts until here.
        firstLoad = false;
        isNeedInit = false;
    }

    @Subscribe
    public void onEventMainThread(TypeHolder holder){
        // Type 100 refreshes the more view through the handler; other types are ignored.
        switch (holder.getType()){
            case 100:
                handler.sendEmptyMessage(refreshMessage);
                break;
        }
    }

    public OrderDetailActivity(){
        // Created in the constructor, so it binds to the looper of the thread constructing the
        // activity and exists before onCreate registers with the event bus.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case refreshMessage:
                        moreView.refresh();
                        break;
                }
            }
        };
    }

    public void refresh(){
        // Reloads both fragments in place; called from later resumes and from the order-paid
        // event.
        if(orderFragment!=null&&orderFragment instanceof OrderDetailFragment){
            ((OrderDetailFragment)orderFragment).reloadAfterChange();
        }
        if(statusFragment!=null&&statusFragment instanceof OrderStatusFragment){
            ((OrderStatusFragment)statusFragment).refreshOnResume();
        }
    }
}
