/*
 * Shows one medicine's detail page in one of three entry modes, picked by the "fromType" extra:
 * mode 0 is a given shop's medicine, mode 1 is a medicine alone, and mode 2 is a medicine with a
 * given machine shop and location. Each load starts in requestLocation, whose callback posts a
 * Handler message. The Handler's message codes chain the network loads (shop detail, shop-medicine
 * detail, medicine detail, shops selling the medicine, nearby shops) and end in msgShowContent or
 * msgShowNearbyShops. The fields shop, medicine, serviceShops, selectedShopIndex, shopListMode and
 * collectStatus carry state between these asynchronous callbacks. EventBus subscribers, registered
 * in onCreate and unregistered in onDestroy, react to refresh, menu, consultation-result and
 * shop-selection events.
 */
package com.fenbetor.egodrug.purchaser.module.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CartRequests;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultShopMedicine;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ConsultationResult;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.module.details.fragment.MedicineGoodsFragment;
import com.fenbetor.egodrug.purchaser.module.details.fragment.ShopMedicineInfoFragment;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.BuyMedicineDialog;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineAddActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.MedicineSearchSelectShopActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicinePagerAdapter;
import com.fenbetor.egodrug.purchaser.module.search.MedicineBoxActivity;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.state.CodeHolder;
import com.fenbetor.egodrug.purchaser.state.PurchaseEvent;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.ResultHolder;
import com.fenbetor.egodrug.purchaser.state.ShopSelection;
import com.fenbetor.egodrug.purchaser.state.TabState;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.widget.RightTopMoreView;
import com.fenbetor.egodrug.purchaser.widget.ConsultMedicineDialog;
import com.fenbetor.egodrug.purchaser.widget.tabview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * function: 药店药品详情
 */
public class ShopMedicineDetailActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;

    /**
     * Holds one title per page. Its two entries line up with the two fragments that bindViews adds
     * to the pager.
     */
    private final String[] tabTitles = {"", ""};

    /**
     * Pager pages in tab order: the goods fragment first, the basic-info fragment second. Only
     * bindViews fills it, and only onCreate calls bindViews, so it ends up with exactly two
     * entries.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private NoScrollViewPager viewPager;

    private MedicineGoodsFragment medicineInfoFragment;

    private ShopMedicineInfoFragment basicInfoFragment;

    private ImageView backView;

    private TextView titleView;

    private View footerView;

    private RightTopMoreView moreView;

    private ProgressLayout progressLayout;

    private LinearLayout collectionLayout, consultationLayout, medicineChestLayout;

    private Button orderButton, buyButton;

    private TextView medicineNumView, shopStatusText;

    private ImageView collectIconView;

    private View emptyView, noSellView;

    /**
     * In mode 0 the medicine id starts at the field default 0, and applyMedicine later fills it
     * from the loaded model. In modes 1 and 2 it comes from the intent, with -1 if the extra is
     * missing.
     */
    private long medicineId, shopMedicineId;
    private long shopInfoId;

    /**
     * The shop whose price, status and buttons the page shows. Mode 2 takes it from the intent,
     * mode 0 takes it from loadShopDetail, and the service-shop paths take it from serviceShops.
     */
    private ShopInfoBean shop;
    private MedicineInfoBean medicine;

    /**
     * Entry mode, 0, 1 or 2, set by the enterActivity overloads. It decides which load chain
     * onLocated starts and whether the footer is shown.
     */
    private int fromType = 0;

    /**
     * Set to 1 when the medicine is collected, which gives the yellow icon; any other value gives
     * the gray icon. applyMedicine sets it and collectCallback flips it.
     */
    private int collectStatus;

    /**
     * Filled by onLocated on every location request. In mode 2 this overwrites the location read
     * from the intent.
     */
    private LatLng location;
    private String city;

    /**
     * Shops that sell this medicine, as returned by loadNearbyShopsForMedicine. The field is
     * reassigned from the response rather than merged into.
     */
    private List<ShopInfoBean> serviceShops = new ArrayList<ShopInfoBean>();
    /**
     * Index into serviceShops of the current shop. It is reset to 0 when the list loads and moved
     * by ShopSelection events.
     */
    private int selectedShopIndex = 0;

    /**
     * Holds at most three nearby shops, refilled on each loadNearbyShops success.
     */
    private List<ShopInfoBean> nearbyShops = new ArrayList<ShopInfoBean>();

    /**
     * Built on the first buy click and reused after that. requestLocation drops it, so the next
     * buy after a reload builds it again with the current shop and medicine.
     */
    private BuyMedicineDialog orderDialog;
    /**
     * Built once, on first use, with the shop and medicine current at that time, and then reshown.
     */
    private ConsultMedicineDialog consultDialog;

    /**
     * Posted by other screens as a string event type. Only "EVENT_REFRESH_SHOP_STATUS" acts here:
     * it reruns the whole load chain with the progress view shown.
     */
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "EVENT_REFRESH_SHOP_STATUS":
                requestLocation(false);
                break;
            default:
                break;
        }
    }

    /**
     * Type 100 is routed through the Handler, so the menu reset runs on the main looper after any
     * messages already queued.
     */
    @Subscribe
    public void onEventMainThread(TypeHolder state) {
        switch (state.getType()) {
            case 100: {
                handler.sendEmptyMessage(msgCloseMoreMenu);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Type 105 carries a consultation result. The work is posted to the Handler so the views are
     * touched on the main thread.
     */
    @Subscribe
    public void onEventMainThread(PurchaseEvent event) {
        switch (event.getType()) {
            case 105: {
                final ConsultationResult result = event.getConsultationResult();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result code of 1 goes ahead with sending. Any other code hides the
                        // loading view and shows a failure toast.
                        if (result.getCode() == 1) {
                            // The callback is set before sendConsultation so that the outcome of
                            // this send reaches this activity.
                            ConsultShopMedicine.getInstance().setCallback(
                                    new ConsultShopMedicine.ConsultCallback() {
                                        @Override
                                        public void onSuccess() {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    // On success, the loading view is hidden first and
                                                    // the success alert appears 500 ms later.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showSendSuccess();
                                                        }
                                                    }, 500);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            hideLoading();
                                            makeToast("\u53d1\u9001\u8be2\u836f\u5931\u8d25");
                                        }
                                    });
                            ConsultShopMedicine.getInstance().sendConsultation(ShopMedicineDetailActivity.this,
                                    result.getData());
                        } else {
                            hideLoading();
                            makeToast("\u53d1\u9001\u8be2\u836f\u5931\u8d25");
                        }
                    }
                });
            }
            break;
            default:
                break;
        }
    }

    /**
     * State 100 switches to the chosen shop. The shop is matched by shopInfoId; if none match,
     * selectedShopIndex keeps its old value, and if several match, the last one wins.
     */
    @Subscribe
    public void onEventMainThread(ShopSelection event) {
        switch (event.getState()) {
            case 100: {
                ShopInfoBean selectedShop = event.getShop();
                if (selectedShop != null) {
                    long selectedShopInfoId = selectedShop.getShopInfoId();
                    for (int i = 0; i < serviceShops.size(); i++) {
                        ShopInfoBean serviceShop = serviceShops.get(i);
                        if (serviceShop.getShopInfoId().longValue() == selectedShopInfoId) {
                            selectedShopIndex = i;
                        }
                    }
                    // Shop, shopInfoId and shopMedicineId are updated together, so the loads that
                    // follow ask about the same shop.
                    shop = serviceShops.get(selectedShopIndex);
                    shopInfoId = shop.getShopInfoId();
                    shopMedicineId = shop.getShopMedicineId();
                    // The list is redrawn first and the shop's medicine detail is fetched second.
                    // Handler messages run in the order they are sent.
                    handler.sendEmptyMessage(msgShowServiceShops);
                    handler.sendEmptyMessage(msgLoadShopMedicine);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Entry for mode 2. The machine shop is passed as a Serializable extra and the location as a
     * Parcelable, and readIntent reads both back under the same keys.
     */
    public static void enterActivity(Context context, long medicineId, ShopInfoBean machine,
                                     LatLng location) {
        Intent intent = new Intent(context, ShopMedicineDetailActivity.class);
        intent.putExtra("medicineId", medicineId);
        intent.putExtra("fromType", 2);
        intent.putExtra("machine", machine);
        intent.putExtra("location", location);
        context.startActivity(intent);
    }

    @Deprecated
    public static void enterActivity(Context context, long medicineId) {
        Intent intent = new Intent(context, ShopMedicineDetailActivity.class);
        intent.putExtra("medicineId", medicineId);
        intent.putExtra("fromType", 1);
        context.startActivity(intent);
    }

    /**
     * Entry for mode 0. The shop and its medicine are identified directly, so no shop search is
     * needed.
     */
    public static void enterActivity(Context context, long shopInfoId, long shopMedicineId) {
        Intent intent = new Intent(context, ShopMedicineDetailActivity.class);
        intent.putExtra("shopMedicineId", shopMedicineId);
        intent.putExtra("shopInfoId", shopInfoId);
        intent.putExtra("fromType", 0);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_medicine_detail);

        // Registered before any load starts so that events posted during loading are received.
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        // readIntent must run before bindViews, because bindViews reads fromType to show or hide
        // the footer. requestLocation runs last because it uses progressLayout, which bindViews
        // binds.
        readIntent();
        bindViews();
        bindListeners();
        requestLocation(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so that readIntent reads the new extras. Views and
        // fragments stay as they were, and fields the new mode does not set keep their old values.
        setIntent(intent);
        readIntent();
        requestLocation(false);
    }

    /**
     * Reads only the extras of the current mode. Any missing id defaults to -1, and with no intent
     * at all every field keeps its value.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("fromType", 0);
            if (fromType == 2) {
                medicineId = intent.getLongExtra("medicineId", -1l);
                shop = (ShopInfoBean) intent.getSerializableExtra("machine");
                location = intent.getParcelableExtra("location");
            } else if (fromType == 1) {
                medicineId = intent.getLongExtra("medicineId", -1l);
            } else {
                shopMedicineId = intent.getLongExtra("shopMedicineId", -1l);
                shopInfoId = intent.getLongExtra("shopInfoId", -1l);
            }
        }
    }

    private void bindViews() {
        moreView = (RightTopMoreView) findViewById(R.id.v_more);

        backView = (ImageView) findViewById(R.id.iv_back);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        titleView = (TextView) findViewById(R.id.tv_title);

        viewPager = (NoScrollViewPager) findViewById(R.id.pager);

        // The more menu stays hidden until msgShowContent makes it visible after a successful
        // load.
        moreView.setVisibility(View.GONE);

        // The null checks make sure each fragment is created only once for the life of this
        // activity instance.
        if (medicineInfoFragment == null) {
            medicineInfoFragment = new MedicineGoodsFragment();
        }
        if (basicInfoFragment == null) {
            basicInfoFragment = new ShopMedicineInfoFragment();
        }
        fragments.add(medicineInfoFragment);
        fragments.add(basicInfoFragment);
        viewPager.setAdapter(new MedicinePagerAdapter(getSupportFragmentManager(), fragments,
                tabTitles));

        tabStrip.setViewPager(viewPager);

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);

        orderButton = (Button) findViewById(R.id.textView_order_id);
        collectionLayout = (LinearLayout) findViewById(R.id.lin_collection);
        collectIconView = (ImageView) findViewById(R.id.iv_collect_status);

        consultationLayout = (LinearLayout) findViewById(R.id.lin_consultation);
        medicineChestLayout = (LinearLayout) findViewById(R.id.lin_medicinechest);

        medicineNumView = (TextView) findViewById(R.id.tv_box_medicine_num);

        buyButton = (Button) findViewById(R.id.bt_order_id);
        noSellView = findViewById(R.id.lay_no_sell);
        shopStatusText = (TextView) findViewById(R.id.tv_shop_rest);

        emptyView = findViewById(R.id.lay_delete);

        footerView = findViewById(R.id.lay_foot);
        // The footer with the collect, chat, chest and buy actions is hidden in mode 2 and shown
        // in modes 0 and 1.
        if (fromType == 2) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        backView.setOnClickListener(new ClickHandler());

        // In any mode other than 0, the tabs are swapped for the plain title and the pager is
        // locked against swiping.
        medicineInfoFragment.setFragmentListener(new MedicineGoodsFragment.MedicineInfoFragmentListener() {
            @Override
            public void onModeChanged(int changedMode) {
                // 0：显示标签页并允许左右滑动
                if (changedMode == 0) {
                    titleView.setVisibility(View.GONE);
                    tabStrip.setVisibility(View.VISIBLE);
                    viewPager.setNoScroll(false);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    tabStrip.setVisibility(View.GONE);
                    viewPager.setNoScroll(true);
                }
            }

        });

        // Retry reruns the full chain from the location request, not just the step that failed.
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {

            @Override
            public void onRetry() {
                requestLocation(false);
            }
        });

        orderButton.setOnClickListener(new ClickHandler());
        collectionLayout.setOnClickListener(new ClickHandler());
        consultationLayout.setOnClickListener(new ClickHandler());
        medicineChestLayout.setOnClickListener(new ClickHandler());

        buyButton.setOnClickListener(new ClickHandler());
    }

    private void requestLocation(final boolean isRefresh) {
        // Clearing the dialog makes the next buy click build a fresh one, so it never keeps the
        // shop or medicine from before the reload.
        if (orderDialog != null) {
            orderDialog = null;
        }
        // Every caller here passes false, so each request shows the progress view until a later
        // showContent or showError.
        if (!isRefresh) {
            progressLayout.showProgress();
        }

        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {

            @Override
            public void onLocated(LatLng location, String cityName, String addressDescription) {
                ShopMedicineDetailActivity.this.location = location;
                city = cityName;
                // Modes 2 and 1 both start from the medicine detail. Mode 0, and any other value,
                // starts from the shop detail.
                if (fromType == 2) {
                    handler.sendEmptyMessage(msgLoadMedicine);
                } else if (fromType == 1) {
                    handler.sendEmptyMessage(msgLoadMedicine);
                } else {
                    handler.sendEmptyMessage(msgLoadShop);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // A location failure puts the page in the error state, and its retry listener
                // calls this method again.
                makeToast("");
                progressLayout.showError();
            }
        });
    }

    /**
     * Message codes for the Handler below. Each async callback posts one of these to run the next
     * step on the main thread, so every value must be distinct.
     */
    private final int msgCloseMoreMenu = 100, msgLoadMedicine = 101, msgLoadShop = 102,
            msgRefreshShopMap = 103, msgShowContent = 105, msgLoadShopMedicine = 104,
            msgLoadMedicineShops = 106, msgShowServiceShops = 107, msgLoadNearbyShops = 108,
            msgShowNearbyShops = 109, msgOpenShop = 110;

    // 100：有在售此药品的药店；101：只展示附近药店
    private int shopListMode = 100;

    /**
     * Created in a field initializer while the activity is being built on the main thread, so it
     * is bound to the main looper and handles messages one at a time, in the order they are sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCloseMoreMenu:
                    moreView.resetMenu();
                    break;
                // Renders the loaded medicine into both fragments and sets the collect icon. It
                // then works out the buy and order button state from shop and medicine.
                case msgShowContent:
                    moreView.setVisibility(View.VISIBLE);
                    findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
                    medicineInfoFragment.showMedicine(medicine);
                    basicInfoFragment.showMedicine(medicine);
                    if (collectStatus == 1) {
                        collectIconView.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.icon_collect_yellow));
                    } else {
                        collectIconView.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.icon_collect_gray));
                    }
                    // The not-for-sale view is hidden first, so it shows only when one of the
                    // branches below turns it on again.
                    noSellView.setVisibility(View.GONE);

                    // With no shop, the buy button turns green and the add-to-chest button is
                    // hidden.
                    if (shop == null) {
                        buyButton.setText("");
                        buyButton.setBackgroundResource(R.color.app_bg_green);
                        orderButton.setVisibility(View.GONE);
                    } else if (shop.getDrugstoreTypeCode() == 102) {
                        if (shop.getOpenStatus() == 9) {
                            shopStatusText.setText("\u836f\u5e97\u5df2\u6682\u505c\u8425\u4e1a");
                            shopStatusText.setVisibility(View.VISIBLE);
                        } else {
                            shopStatusText.setVisibility(View.GONE);

                            if (medicine.getMedicineAttributesCode() == 1) {
                                noSellView.setVisibility(View.VISIBLE);
                            } else {
                                if (shop.getIsOnlinePayment() == 1) {
                                    if (medicine.getIsAdded() != 1) {
                                        buyButton.setText("");
                                        buyButton.setBackgroundResource(R.color.app_bg_gray_b8);
                                        orderButton.setVisibility(View.GONE);
                                    } else {
                                        // A price of 0.001 or less, 0.0 for example, counts as no
                                        // price and shows the not-for-sale view.
                                        if (medicine.getPrice() > 0.001) {
                                            if (shop.getOpenStatus() == 0) {
                                                shopStatusText
                                                        .setText("");
                                                shopStatusText.setVisibility(View.VISIBLE);
                                            } else {
                                                shopStatusText.setVisibility(View.GONE);
                                                // In stock (for example stockNum 5), the buy button
                                                // is green and the order button is visible. At 0 or
                                                // below, the buy button is gray and the order button
                                                // is hidden.
                                                if (medicine.getStockNum() > 0) {
                                                    buyButton.setText("");
                                                    buyButton
                                                            .setBackgroundResource(R.color.app_bg_green);
                                                    orderButton.setVisibility(View.VISIBLE);
                                                } else {
                                                    buyButton.setText("");
                                                    buyButton
                                                            .setBackgroundResource(R.color.app_bg_gray_b8);
                                                    orderButton.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {
                                            noSellView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // 不能网上支付的药店
                                    noSellView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        noSellView.setVisibility(View.VISIBLE);
                    }
                    // The content view appears 500 ms after the buttons are set.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progressLayout.showContent();
                        }
                    }, 500);
                    break;
                case msgLoadMedicine:
                    loadMedicineDetail();
                    break;
                case msgLoadShop:
                    // The shop request is asynchronous, so the order button is styled right away,
                    // before the shop data arrives.
                    loadShopDetail();
                    orderButton.setText("");
                    orderButton.setBackgroundColor(getResources().getColor(R.color.orange));
                    break;
                case msgRefreshShopMap:
                    // The location is given to the fragment before the shop so that the fragment
                    // already has both when it draws the single shop.
                    medicineInfoFragment.setUserLocation(location);
                    medicineInfoFragment.showSingleShop(shop);
                    break;
                case msgLoadShopMedicine:
                    loadShopMedicineDetail();
                    break;
                case msgLoadMedicineShops:
                    loadNearbyShopsForMedicine();
                    break;
                case msgShowServiceShops:
                    // Mode 100 makes addToMedicineBox add straight to the chest and lets startChat
                    // use serviceShops.
                    shopListMode = 100;
                    medicineInfoFragment.showShopList(serviceShops, selectedShopIndex);
                    orderButton.setText("");
                    orderButton.setBackgroundColor(getResources().getColor(R.color.orange));
                    break;
                case msgLoadNearbyShops:
                    loadNearbyShops();
                    break;
                case msgShowNearbyShops:
                    // Mode 101 makes the order button open the consultation prompt instead of
                    // adding to the chest. The chat entry is hidden here.
                    shopListMode = 101;
                    // Mode 2 shows the machine shop from the intent next to the user's location.
                    // The other modes show the up-to-three nearby shops.
                    if (fromType == 2) {
                        medicineInfoFragment.showSellMachine(shop, location);
                    } else {
                        medicineInfoFragment.showNearShops(nearbyShops);
                    }

                    orderButton.setText("");
                    orderButton.setBackgroundColor(getResources().getColor(R.color.app_text_gray_c8));
                    consultationLayout.setVisibility(View.GONE);
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progressLayout.showContent();
                        }
                    }, 500);
                    break;
                case msgOpenShop:
                    // When shops sell the medicine, this screen hands the medicine to the
                    // shop-selection screen and then finishes itself.
                    MedicineSearchSelectShopActivity.enterActivity(mContext, medicine);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by collect and cancel-collect. On return code 1 it flips collectStatus from its
     * current value rather than checking which request was sent, and updates the icon to match.
     */
    private JsonResponseCallback collectCallback = new JsonResponseCallback(this) {
        @Override
        public void onSuccess(ResponseEntity response) {
            if (response.getReturnCode() == 1) {
                if (collectStatus != 1) {
                    collectStatus = 1;
                    makeToast("");
                    collectIconView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.icon_collect_yellow));
                } else {
                    collectStatus = 0;
                    makeToast("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
                    collectIconView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.icon_collect_gray));
                }
            } else {
                // A failure shows the server's message only when one is present; otherwise nothing
                // is shown.
                if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                    makeToast(response.getReturnMsg());
                }
            }
        }
    };

    /**
     * function: 点击处理
     */
    class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, which lets each footer view get its own
            // instance of this same listener.
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.lin_collection:
                    // Passes true, meaning collect, when collectStatus is not 1, and false,
                    // meaning cancel, when it is 1.
                    collect(!(collectStatus == 1));
                    break;
                case R.id.lin_consultation:
                    startChat();
                    break;
                case R.id.lin_medicinechest:
                    // Opening the chest requires login. Logged-out users get a hint and are sent
                    // to the login screen.
                    if (EgoDrugApplication.getInstance().isLogined()) {
                        MedicineBoxActivity.actionStart(mContext, true);
                    } else {
                        makeToast(R.string.please_login_hint);
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }

                    break;
                case R.id.textView_order_id:
                    if (EgoDrugApplication.getInstance().isLogined()) {
                        addToMedicineBox();
                    } else {
                        makeToast(R.string.please_login_hint);
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }

                    break;
                case R.id.bt_order_id:
                    if (EgoDrugApplication.getInstance().isLogined()) {
                        if (buyButton.getText().equals("")) {
                            // The first buy builds the dialog with the current shop and medicine.
                            // Later buys reuse it with its quantity reset.
                            if (orderDialog == null) {
                                orderDialog = new BuyMedicineDialog(ShopMedicineDetailActivity.this,
                                        shop, medicine);
                            } else {
                                orderDialog.resetQuantity();
                            }
                            orderDialog.show();
                        } else if (buyButton.getText().equals("")) {
                            FindMedicineAddActivity.enterActivity(ShopMedicineDetailActivity.this,
                                    medicine);
                        }
                    } else {
                        makeToast(R.string.please_login_hint);
                        startActivity(new Intent(mContext, LoginActivity.class));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches this activity while it is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the chest badge is refreshed after returning from login, the
        // chest or the buy dialog.
        moreView.refresh();
        refreshChestCount();
    }

    /**
     * Requests the medicine by id. On success, mode 2 renders at once with the machine shop, and
     * other modes go on to look for shops that sell the medicine.
     */
    private void loadMedicineDetail() {
        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("medicineId", medicineId);
        MedicineRequests.getMedicineDetail(inMap, new JsonResponseCallback(this) {

            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    MedicineInfoBean model = (MedicineInfoBean) response.getData();
                    // A successful response with no data shows the empty view along with the title
                    // bar, and leaves the progress view as it is.
                    if (model == null) {
                        emptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        findViewById(R.id.lay_title).setVisibility(View.GONE);
                        applyMedicine(model, true);
                        if (fromType == 2) {
                            handler.sendEmptyMessage(msgShowContent);
                            handler.sendEmptyMessage(msgShowNearbyShops);
                        } else {
                            handler.sendEmptyMessage(msgLoadMedicineShops);
                        }
                    }
                } else {
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        // Code 1006 with a non-empty message shows the empty view and returns
                        // without the error state. If the message is empty, the 1006 check is
                        // skipped and the page goes straight to showError.
                        if (response.getCode() == 1006) {
                            emptyView.setVisibility(View.VISIBLE);
                            findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
                            return;
                        } else {
                            emptyView.setVisibility(View.GONE);
                            findViewById(R.id.lay_title).setVisibility(View.GONE);
                            makeToast(response.getReturnMsg());
                        }
                    }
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

    /**
     * function: 应用获取到的药品模型
     *
     * @param model    药品信息模型
     * @param isCommon 是否从一般性的药品API获取
     */
    private void applyMedicine(MedicineInfoBean model, boolean isCommon) {
        if (model != null) {
            medicine = model;
            if (medicineId == 0) {
                medicineId = medicine.getMedicineId();
            }

            // Only "true" or "1" mark the medicine as collected. Any other value, or an empty one,
            // leaves collectStatus as it was rather than resetting it to 0.
            if (StringUtil2.isEmpty(model.getIsCollect())
                    || (!model.getIsCollect().equals("true") && !model.getIsCollect().equals("1"))) {

            } else {
                collectStatus = 1;
            }
        }
    }

    /**
     * function: 获取药店的具体信息
     */
    private void loadShopDetail() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("drugstoreInfoId", shopInfoId);
        ShopApi.getShopDetail(map, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    shop = (ShopInfoBean) response.getData();
                    // The map refresh is queued before the medicine load, so the shop location is
                    // drawn while the medicine request is still under way.
                    handler.sendEmptyMessage(msgRefreshShopMap);
                    handler.sendEmptyMessage(msgLoadShopMedicine);
                } else {
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        // Same handling as in loadMedicineDetail: code 1006 with a message shows
                        // the empty view and skips the error state.
                        if (response.getCode() == 1006) {
                            emptyView.setVisibility(View.VISIBLE);
                            findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
                            return;
                        } else {
                            emptyView.setVisibility(View.GONE);
                            findViewById(R.id.lay_title).setVisibility(View.GONE);
                            makeToast(response.getReturnMsg());
                        }
                    }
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

    /**
     * function: 获取指定药店中具体某个药品的信息
     */
    private void loadShopMedicineDetail() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("drugstoreInfoId", shopInfoId);
        map.put("shopMedicineId", shopMedicineId);
        MedicineRequests.getShopMedicineDetail(map, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    MedicineInfoBean model = (MedicineInfoBean) response.getData();
                    // Only this branch returns before the showError call at the end; every other
                    // path ends in the error state.
                    if (model != null) {
                        emptyView.setVisibility(View.GONE);
                        applyMedicine(model, false);
                        handler.sendEmptyMessage(msgShowContent);
                        return;
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
                        progressLayout.showError();
                    }
                } else {
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        // Code 1006 shows the empty view, other codes show the server message, and
                        // a response with no message shows a generic toast. All of these paths
                        // then reach showError below.
                        if (response.getCode() == 1006) {
                            emptyView.setVisibility(View.VISIBLE);
                            findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            makeToast(response.getReturnMsg());
                        }
                    } else {
                        makeToast("");
                    }
                }
                progressLayout.showError();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                progressLayout.showError();
            }
        }, true);
    }

    /**
     * function: 获取可提供该药品的药店
     */
    private void loadNearbyShopsForMedicine() {
        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("lat", location.latitude);
        inMap.put("lng", location.longitude);
        inMap.put("medicineId", medicineId);
        inMap.put("cityName", city);

        ShopApi.findNearbyShops(inMap, new JsonResponseCallback(this) {

            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    serviceShops = (List<ShopInfoBean>) response.getData();
                    // If no shop sells the medicine, a null or empty list, the page falls back to
                    // showing nearby shops.
                    if (serviceShops == null || serviceShops.size() <= 0) {
                        handler.sendEmptyMessage(msgLoadNearbyShops);
                    } else {
                        // Otherwise the first shop becomes current and msgOpenShop moves on to the
                        // shop-selection screen.
                        selectedShopIndex = 0;
                        shop = serviceShops.get(selectedShopIndex);
                        shopInfoId = shop.getShopInfoId();
                        shopMedicineId = shop.getShopMedicineId();
                        handler.sendEmptyMessage(msgOpenShop);
                    }
                } else {
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        makeToast(response.getReturnMsg());
                    }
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

    /**
     * Fetches only page 1 of shops near the user's location; the medicine is not part of this
     * request.
     */
    private void loadNearbyShops() {
        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("lat", location.latitude);
        inMap.put("lng", location.longitude);
        inMap.put("page", 1);

        ShopApi.huntShopsNear(inMap, new JsonResponseCallback(this) {

            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    List<ShopInfoBean> shopList = (List<ShopInfoBean>) response.getList();
                    nearbyShops.clear();
                    if (shopList != null && shopList.size() > 0) {
                        // Keeps at most three shops: five results keep the first three, and zero
                        // results leave the list empty, which is still shown.
                        for (int i = 0; i < 3 && i < shopList.size(); i++) {
                            nearbyShops.add(shopList.get(i));
                        }
                    }
                    // Unlike the mode-2 path in loadMedicineDetail, this queues the nearby list
                    // before the content. Both messages schedule showContent after 500 ms.
                    handler.sendEmptyMessage(msgShowNearbyShops);
                    handler.sendEmptyMessage(msgShowContent);
                } else {
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        makeToast(response.getReturnMsg());
                    }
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

    /**
     * Holds whichever alert is shown at the moment. Three methods assign it, so a listener
     * dismisses whichever alert is current when it runs.
     */
    private AlertView alertView;

    /**
     * In mode 100, a logged-in user with a current shop gets the item saved to the chest. In mode
     * 101, an alert offers a consultation instead.
     */
    private void addToMedicineBox() {
        if (shopListMode == 100) {
            if (!EgoDrugApplication.getInstance().isLogined()) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                return;
            }

            long userid = UserSession.getInstance().getUserId();
            if (shop == null) {
                makeToast("");
            } else {
                // The user id is stamped on both beans, and the medicine takes the shop's
                // drugstoreInfoId, before the save request is built.
                shop.setUserid(userid);
                medicine.setUserid(userid);
                medicine.setDrugstoreInfoId(shop.getDrugstoreInfoId());
                addMedicineToChest();
            }

        } else {
            // 先询价
            alertView = new AlertView(null, null, "", null,
                    new String[]{""}, ShopMedicineDetailActivity.this, AlertView.Style.Alert,
                    new com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener() {

                        @Override
                        public void onItemClick(Object o, int position) {
                            // A negative position only dismisses the alert. Any other position
                            // dismisses it and opens the purchase choice 500 ms later.
                            if (position < 0) {
                                alertView.dismiss();
                                return;
                            }
                            alertView.dismiss();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showPurchaseChoice();
                                }
                            }, 500);

                        }
                    });
            // The message is inflated into a separate multi-line title view and added as an extra
            // view, instead of being passed as the alert's own title.
            View v = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line,
                    null);
            TextView titleView = (TextView) v.findViewById(R.id.alert_title);
            titleView.setText("\u5f53\u524d\u6ca1\u6709\u836f\u5e97\u5728\u552e\u6b64\u836f\u54c1\uff0c\u65e0\u6cd5\u52a0\u5165\u836f\u7bb1\uff0c\u53bb\u201c\u8be2\u836f\u201d\u8bd5\u8bd5\u5427");
            alertView.addExtView(v);
            if (!alertView.isShowing()) {
                alertView.show();
            }
        }
    }

    /**
     * If a consultation is already running, a notice about it is shown. Otherwise mode 0 opens the
     * consultation dialog for this shop, and modes 1 and 2 return to the main screen.
     */
    private void showPurchaseChoice() {
        if (UserSession.getInstance().getIsConsultation() == 1) {
            showConsultingAlert();
        } else {
            if (fromType == 0) {
                if (consultDialog == null) {
                    consultDialog = new ConsultMedicineDialog(this, shop, medicine);
                    consultDialog
                            .setDeliveryConfirmListener(new ConsultMedicineDialog.DeliveryConfirmListener() {
                                @Override
                                public void onConfirm(boolean needDelivery) {
                                    // After confirmation, the loading view appears 500 ms later.
                                    // The consultation data is set before sendQuote so that the
                                    // quote uses this shop, medicine, location and delivery
                                    // choice.
                                    consultDialog.dismiss();
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            showLoading("");
                                        }
                                    }, 500);

                                    ConsultShopMedicine.getInstance().setConsultData(
                                            shop, medicine, location, needDelivery);
                                    ConsultShopMedicine.getInstance().sendQuote();
                                }
                            });
                }
                consultDialog.show();
            } else {
                goToMain(false);
            }
        }
    }

    /**
     * Position 0 starts the consultation flow and then dismisses the alert; a negative position
     * only dismisses it.
     */
    private void showConsultingAlert() {
        alertView = new AlertView(null, null, "", null, new String[]{""}, mContext,
                AlertView.Style.Alert, new com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                if (position < 0) {
                    alertView.dismiss();
                } else if (position == 0) {
                    startConsultation();
                    alertView.dismiss();
                }
            }
        });
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line, null);
        TextView titleView = (TextView) v.findViewById(R.id.alert_title);
        titleView.setText("\u5f53\u524d\u6709\u8be2\u836f\u6d88\u606f\u6b63\u5728\u63a8\u9001\u4e2d\uff0c\u8bf7\u5148\u53d6\u6d88\u63a8\u9001\u540e\u518d\u91cd\u65b0\u53d1\u8d77\u8be2\u836f");
        alertView.addExtView(v);
        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }

    /**
     * Uses the cached medicine record if there is one. Otherwise it fetches the record first, and
     * only a successful fetch continues to the main screen.
     */
    private void startConsultation() {
        if (ConsultationManager.getInstance().getMedicineRecord() != null) {
            goToMain(true);
        } else {
            ConsultationManager.getInstance()
                    .fetchMedicineRecord(new ConsultationManager.ConsultationListener() {
                        @Override
                        public void onSuccess() {
                            goToMain(true);
                        }

                        @Override
                        public void onFailure(String msg) {
                            // A failed fetch shows a toast only when it has a message; otherwise
                            // it fails without any feedback.
                            if (!StringUtil2.isEmpty(msg)) {
                                makeToast(msg);
                            }
                        }
                    });
        }
    }

    /**
     * Posts TabState(2) before starting MainActivity. When not consulting, it also posts the
     * medicine in a ResultHolder(17) 500 ms later.
     */
    private void goToMain(boolean isConsulting) {
        TabState pageState = new TabState(2);
        EventBus.getDefault().post(pageState);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

        if (!isConsulting) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ResultHolder<MedicineInfoBean> holder = new ResultHolder<MedicineInfoBean>(17);
                    holder.setData(medicine);
                    EventBus.getDefault().post(holder);
                }
            }, 500);
        }
    }

    /**
     * Logged-out users are sent to login and no request is made. Otherwise the medicine id goes to
     * the collect or cancel request, and both share collectCallback.
     */
    private void collect(boolean isDoCollect) {
        if (!EgoDrugApplication.getInstance().isLogined()) {
            makeToast(R.string.please_login_hint);
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            Map<String, Object> inMap = new HashMap<String, Object>();
            inMap.put("medicineId", medicineId);
            if (isDoCollect) {
                MedicineRequests.collectMedicine(inMap, collectCallback);
            } else {
                MedicineRequests.cancelCollectMedicine(inMap, collectCallback);
            }
        }
    }

    /**
     * In mode 1, chat is possible only in shop-list mode 100 with at least one service shop;
     * otherwise it returns without feedback. The first service shop then becomes current.
     */
    private void startChat() {
        if (!EgoDrugApplication.getInstance().isLogined()) {
            makeToast(R.string.please_login_hint);
            startActivity(new Intent(mContext, LoginActivity.class));
        } else {
            if (fromType == 1) {
                if (shopListMode != 100 || serviceShops.size() <= 0) {
                    return;
                }
                shop = serviceShops.get(0);
            }

            // The chat header is built from the current shop, and its shop id is turned into a
            // string.
            ExtChatShopInfo shopInfo = new ExtChatShopInfo();
            shopInfo.setSHOPINFOID("" + shop.getShopInfoId());
            shopInfo.setIMGURL(shop.getLogoImg());
            shopInfo.setNICKNAME(shop.getName());
            shopInfo.setPHONE(shop.getFixNumber());

            ChatActivity.enterActivity(mContext, shop.getHuanxinid(), shopInfo, medicine);
        }
    }

    /**
     * function: 获取药箱内药品数量，并进行显示
     */
    private void refreshChestCount() {
        // Logged-out users get a count of 0, which hides the badge. Logged-in users get the badge
        // from the server count when the request succeeds.
        if (EgoDrugApplication.getInstance().isLogined()) {
            CartRequests.getCartCount(new JsonResponseCallback(this) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.isSuccess()) {
                        Integer totalNum = (Integer) response.getEntity();
                        showChestCount(totalNum.intValue());
                    }
                }
            });
        } else {
            showChestCount(0);
        }
    }

    /**
     * A count of 0 hides the badge, and any other count, 3 for example, is shown as "3".
     */
    private void showChestCount(int quantity) {
        if (quantity != 0) {
            medicineNumView.setVisibility(View.VISIBLE);
            medicineNumView.setText(quantity + "");
        } else {
            medicineNumView.setVisibility(View.GONE);
        }
    }

    private void showSendSuccess() {
        alertView = new AlertView("\u836f\u54c1\u9700\u6c42\u53d1\u9001\u6210\u529f", null, "", null,
                new String[]{""},
                mContext, AlertView.Style.Alert, new com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener() {

            @Override
            public void onItemClick(Object o, int position) {
                // Only a negative position goes on to startConsultation; other positions do
                // nothing here.
                if (position < 0) {
                    startConsultation();
                }
            }
        });

        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }

    /**
     * function: 将药品信息保存到药箱中。
     */
    private void addMedicineToChest() {
        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("drugstoreInfoId", shop.getDrugstoreInfoId());
        inMap.put("shopMedicineId", medicine.getShopMedicineId());
        inMap.put("number", 1);
        inMap.put("price", shop.getPrice());

        CartRequests.saveCart(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    // On success it flags that new drugs were added, posts CodeHolder(100), shows
                    // a toast and refreshes the badge count.
                    UserSession.getInstance().setNewDrugs(true);
                    CodeHolder codeHolder = new CodeHolder(100);
                    EventBus.getDefault().post(codeHolder);

                    makeToast("\u52a0\u5165\u836f\u7bb1\u6210\u529f");
                    refreshChestCount();
                } else {
                    makeToast("");
                }
            }
        });
    }
}
