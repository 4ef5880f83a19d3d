/*
 * Shows nearby pharmacies or self-service medicine machines around the user's position in a
 * pull-to-refresh, endlessly scrolling list, with a drop-down menu that switches between the two
 * and sets sort order, search radius and service filters. A position arrives either as a
 * LocationInfo event after refreshLocation asks MainActivity for a fix, or as an EventMessage when
 * the user picks a place, and each one reloads the list for the active mode. The mode field
 * decides which paged loader runs: loadShops (page, orderCode, filter flags) or loadNearby
 * (distancePage, distance). Both loaders fill the shared shopList that the adapter displays. Each
 * loader has its own busy flag, set under a lock and cleared 100 ms after its response, and the
 * menu is rebuilt with different tabs whenever the mode changes.
 */
package com.fenbetor.egodrug.purchaser.module.near.nearby;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.NetworkUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConversationActivity;
import com.fenbetor.egodrug.purchaser.module.details.SellMachineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.near.ChoiceLocationActivity;
import com.fenbetor.egodrug.purchaser.module.near.MapRangeActivity;
import com.fenbetor.egodrug.purchaser.module.near.adapter.ServiceFilterAdapter;
import com.fenbetor.egodrug.purchaser.module.near.adapter.DropDownAdapter;
import com.fenbetor.egodrug.purchaser.module.near.adapter.NearShopAdapter;
import com.fenbetor.egodrug.purchaser.module.search.ShopSearchActivity;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.LocationInfo;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.fenbetor.egodrug.purchaser.utils.map.MapOverlayManager;
import com.fenbetor.egodrug.purchaser.widget.DropDownMenu;
import com.fenbetor.egodrug.purchaser.widget.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for the title bar icons through the onClick override, and for the
 * list rows through onItemClick.
 */
public class NearShopFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Backing list for both modes; it is cleared on a mode switch and on every first-page
     * response, and appended to on later pages.
     */
    private List<ShopInfoBean> shopList = new ArrayList<>();
    private NearShopAdapter shopAdapter;
    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    /**
     * Static, so the menu of the most recently created view is reachable through the class;
     * buildMainMenu and buildDistanceMenu each replace its tabs.
     */
    public static DropDownMenu dropDownMenu;

    // 标题栏
    private TitleBar titleBar = new TitleBar();

    /**
     * Pharmacy page index, starting at 1; load-more increments it and a failed load rolls it back.
     */
    private int page = 1;
    /**
     * Radius in metres for machine searches; any value of 0 or below (the default is -1) means a
     * whole-city search sent as cityName.
     */
    private int distance = -1;
    /**
     * Sort code sent to the pharmacy search: 1 for the first sort option, 2 for the second.
     */
    private int orderCode = 1;

    private double latitude;
    private double longitude;
    private String address;
    private LatLng location;

    private int mode = 0; // 0 实体店，1自助售药机

    /**
     * mainTabs has three titles to match the three views buildMainMenu adds, and machineTabs has
     * two to match buildDistanceMenu.
     */
    private String[] mainTabs = {"药店", "按距离", "筛选"};
    private String[] machineTabs = {"自助售药机", "全城"};

    private List<View> tabViews = new ArrayList<>();

    private String[] shopTypes = {"药店", "自助售药机"};
    /**
     * The index order matches the switch in buildDistanceMenu: 0→500, 1→1000, 2→3000, 3→5000, 4→-1
     * (whole city).
     */
    private String[] distanceOptions = {"500m", "1km", "3km", "5km", "全城"};
    private String[] sortOptions = {"按距离", "按评价"};

    private DropDownAdapter mainShopTypeAdapter;
    private DropDownAdapter sortAdapter;
    private DropDownAdapter distanceAdapter;
    private DropDownAdapter shopTypeAdapter;

    private static final String[] filterOptions = new String[]{"医保定点药店", "中药代煎",
            "24小时营业", "送货服务", "优惠券"};
    private ServiceFilterAdapter filterAdapter;

    /**
     * Filter flags are each 0 or 1. filterHandler sets them, resetToShopMode zeroes them, and
     * loadShops sends a flag only when it is 1.
     */
    private int isMedicareCard;
    private int isAllDayOpen;
    private int isDecoction;
    private int isDelivery;
    /**
     * Starts at 1, but resetToShopMode sets it to 0.
     */
    private int isAllCity = 1;
    private int isActivity;

    /**
     * Busy flag for loadShops, released by a delayed runnable after each response.
     */
    private boolean isLoading = false;
    private final int pageSize = 20;

    // 进度条布局
    private ProgressLayout progressLayout;
    /**
     * True only while the full-screen progress shown by refreshLocation(true) is up; the location
     * handler uses it to decide whether to show the error view and to hide the progress.
     */
    private boolean isProgressShowing;

    private String locationName;

    /**
     * Set by the login-on-another-device event and consumed in onResume, which then requests a new
     * fix.
     */
    private boolean needsRefresh;

    private String cityName;
    /**
     * Page index for machine mode, kept apart from page so each mode pages on its own.
     */
    private int distancePage;

    /**
     * Busy flag for loadNearby, guarded by distanceLock.
     */
    private boolean isLoadingNearby;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so setup and EventBus registration run
        // only on the first call, matching the single unregister in onDestroy.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_near_layout, null);
            EventBus.getDefault().register(this);

            hideHeader();

            initViews(inflater);
            bindListeners();
            buildMainMenu(); // 以药店为主的菜单

        } else {
            // A reused view must be detached from its old parent before it is returned, because a
            // view that already has a parent cannot be added to a new container.
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
        }
        return contentView;
    }

    /**
     * ServiceFilterAdapter receives this handler in buildMainMenu, and each filter toggle arrives
     * as a message. For example, what 33 with obj true sets isMedicareCard to 1, resets page to 1,
     * and loadShops then sends isMedicareCard=1.
     */
    @SuppressLint("HandlerLeak")
    private Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A message carrying refreshWhat (100) does not start a load; it only completes the
            // indicators and redisplays shopList in machine layout.
            if (msg.what == refreshWhat) {
                completeMachineRefresh();
            } else {

                if (msg.what == 33) {
                    // msg.obj must be a Boolean, since the cast unboxes it.
                    isMedicareCard = (boolean) msg.obj ? 1 : 0;
                } else if (msg.what == 35) {
                    isAllDayOpen = (boolean) msg.obj ? 1 : 0;
                } else if (msg.what == 30) {
                    isDelivery = (boolean) msg.obj ? 1 : 0;
                } else if (msg.what == 34) {
                    isDecoction = (boolean) msg.obj ? 1 : 0;
                } else if (msg.what == 31) {
                    isAllCity = (boolean) msg.obj ? 1 : 0;
                } else if (msg.what == 36) {
                    isActivity = (boolean) msg.obj ? 1 : 0;
                }

                // Any other what value, recognised or not, still restarts the pharmacy list at
                // page 1.
                page = 1;
                loadShops();
            }

        }
    };

    /**
     * Re-reads the unread state and updates the title bar badge; onResume and the TypeHolder type
     * 100 event post to it.
     */
    private Handler unreadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case unreadWhat:
                    boolean isUnread = ConsultationManager.getInstance().hasUnread();
                    titleBar.setUnreadVisible(isUnread);
                    break;
            }
        }
    };

    /**
     * Has the same value as refreshWhat, but the two are read by different handlers, so they never
     * meet.
     */
    private final int unreadWhat = 100;

    /**
     * Ends both indicators and shows the current shopList in machine layout without a network
     * call.
     */
    private void completeMachineRefresh() {
        refreshLayout.refreshComplete();
        listView.onLoadMoreComplete();

        shopAdapter.setMachineMode(true);
        shopAdapter.setShops(shopList);
    }

    private final int refreshWhat = 100;

    /**
     * Wires the title bar icons to onClick, finds the list, refresh and menu views, attaches the
     * adapter to shopList, and sizes the status bar spacer.
     */
    private void initViews(LayoutInflater inflater) {
        titleBar.init(activity, contentView);
        titleBar.setOnMessageClickListener(this);
        titleBar.setMessageVisible(true);
        titleBar.setOnAddressClickListener(this);
        titleBar.setLeftIcon(R.drawable.icon_map_x, this);
        titleBar.setRightIcon(R.drawable.icon_search, this);

        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.main_pull_refresh_view);
        listView = (EndlessListView) contentView.findViewById(R.id.lv_endlistview);
        dropDownMenu = (DropDownMenu) contentView.findViewById(R.id.dropDownMenu);

        // With no address known yet, the list starts empty and the title asks the user to pull
        // down.
        if (address != null) {
            titleBar.setAddress(address);
        } else {
            shopList.clear();
            titleBar.setAddress("下拉刷新获取地址");
        }

        shopAdapter = new NearShopAdapter(activity);
        listView.setAdapter(shopAdapter);
        // The loaders later change shopList in place and call notifyDataSetChanged rather than
        // calling setShops again.
        shopAdapter.setShops(shopList);
        listView.setOnItemClickListener(this);

        // 进度条布局
        progressLayout = (ProgressLayout) contentView.findViewById(R.id.lay_progress);
        // Retry from the error view resets the radius to whole city and requests a new fix with
        // the progress shown.
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                distance = -1;
                refreshLocation(true);
            }
        });

        // 设置状态栏色块高度
        View statusSpace = contentView.findViewById(R.id.statusbar_space);
        // The spacer is given the status bar's height so the title sits below it.
        ViewGroup.LayoutParams params = statusSpace.getLayoutParams();
        params.height = getStatusBarHeight();
        statusSpace.setLayoutParams(params);
    }

    /**
     * 刷新位置
     */
    private void refreshLocation(boolean showProgress) {
        // Only requests a fix. The result comes back as a LocationInfo event handled below, and
        // outside MainActivity nothing is requested.
        if (showProgress) {
            progressLayout.showProgress();
            isProgressShowing = true;
        }

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getLocation();
        }
    }

    /**
     * 位置变化
     */
    @Subscribe
    public void onEventMainThread(LocationInfo event) {

        // Type 101 with network stores the address, coordinates and city and reloads the active
        // mode; without network it empties the list. Type 104 only resets the title. Type 100 is
        // ignored, and any other type ends the pull indicator and shows the error view if progress
        // was up.
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case 101:
                if (NetworkUtil.isNetworkAvailable()) {
                    address = event.getAddress();
                    titleBar.setAddress(address);
                    location = event.getLatLng();
                    // The loaders read these fields rather than location. EVENT_LOCATION_CHOOSE
                    // overwrites them without touching location.
                    latitude = location.latitude;
                    longitude = location.longitude;
                    cityName = event.getCity();

                    // The fix reloads whichever mode is active. Machine mode reloads with the
                    // currently selected range.
                    if (mode == 0) {
                        page = 1;
                        loadShops();
                    } else {
                        distancePage = 1;
                        loadNearby(distancePage, distance);
                    }
                } else {
                    titleBar.setAddress("下拉刷新获取地址");
                    shopList.clear();
                    shopAdapter.notifyDataSetChanged();
                    refreshLayout.refreshComplete();
                }
                break;
            case 104:
                titleBar.setAddress("下拉刷新获取地址");
                break;
            case 100:
                // A fix without its address yet: the 101 that follows loads the list.
                break;
            default:
                if (isProgressShowing) {
                    progressLayout.showError();
                }
                refreshLayout.refreshComplete();
        }

        // Runs after every event type, including 100 and 104, so any location event ends the
        // progress that refreshLocation(true) started.
        if (isProgressShowing) {
            progressLayout.hideProgress();
            isProgressShowing = false;
        }
    }

    private void bindListeners() {
        // Pulling only asks for a new fix. The list reloads when the 101 event arrives, and the
        // loader then completes the indicator.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshLocation(false);
            }
        });

        // 底部加载更多
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {

            // Advances the page of whichever mode is active; the loader rolls the page back if the
            // request fails.
            @Override
            public void onLoadMore() {
                if (mode == 0) {
                    page++;
                    loadShops();
                } else {
                    distancePage++;
                    loadNearby(distancePage, distance);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The refresh layout may intercept touches again only when the list sits exactly
                // at its top, so a pull-down there reaches the refresh layout instead of scrolling
                // the list.
                if (firstVisibleItem == 0) {
                    View firstChild = listView.getChildAt(0);
                    if (firstChild != null && firstChild.getTop() == 0) {
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }


    /**
     * 重置到实体店模式
     */
    private void resetToShopMode() {
        // Does nothing if already in pharmacy mode. Otherwise it clears the list, zeroes every
        // filter flag including isAllCity, sets the radius to whole city, and loads page 1.
        if (mode != 0) {
            shopList.clear();
            mode = 0;
            shopAdapter.setMachineMode(false);

            page = 1;
            distance = -1;
            isMedicareCard = 0;
            isAllDayOpen = 0;
            isDelivery = 0;
            isDecoction = 0;
            isAllCity = 0;
            isActivity = 0;
            loadShops();
        }
    }

    /**
     * 切换到自助售药机模式
     */
    private void switchToMachineMode() {
        // Does nothing if already in machine mode. Otherwise it loads the first machine page with
        // a radius argument of -1 (whole city), leaving the distance field unchanged.
        if (mode != 1) {
            mode = 1;
            shopList.clear();

            shopAdapter.setMachineMode(true);

            distancePage = 1;
            loadNearby(distancePage, -1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_msg:
                // Messages require login; without it, a hint is shown and the login screen opens.
                if(!EgoDrugApplication.getInstance().isLogined()){
                    showToast(R.string.please_login_hint);
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }

                Intent intentMsg = new Intent();
                intentMsg.setClass(activity, ConversationActivity.class);
                startActivity(intentMsg);

                break;
            case R.id.iv_left:
                if (mode == 0) {
                    // The map screen takes the current list from the MapOverlayManager singleton
                    // and is passed the mode value, 0 or 1.
                    MapOverlayManager.getInstance().setShopList(shopList);
                    MapRangeActivity.actionStart(activity, 0);
                } else {
                    MapOverlayManager.getInstance().setShopList(shopList);
                    MapRangeActivity.actionStart(activity, 1);
                }
                break;
            case R.id.iv_right:
                ShopSearchActivity.enterActivity(getActivity());
                break;
            case R.id.lay_address:
                Intent intent = new Intent();
                intent.setClass(activity, ChoiceLocationActivity.class);
                // The result is requested on the host activity with request code 1, not on this
                // fragment; the handler below takes a chosen place from the EVENT_LOCATION_CHOOSE
                // message.
                activity.startActivityForResult(intent, 1);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(TypeHolder event) {
        // Type 100 posts the unread check to unreadHandler.
        switch (event.getType()) {
            case 100:
                unreadHandler.sendEmptyMessage(unreadWhat);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A pharmacy row opens its detail screen by id, while a machine row passes the whole bean,
        // and only if it is not null.
        if (mode == 0) {
            ShopInfoBean shop = shopAdapter.getShop(position);
            long shopId = shop.getShopInfoId();
            ShopDetailActivity.actionStart(getActivity(), shopId);
        } else if (mode == 1) {
            ShopInfoBean machine = shopAdapter.getShop(position);
            if (machine != null) {
               SellMachineDetailActivity.enterActivity(activity, machine);
            }
        }
    }


    /**
     * 建立按距离菜单
     */
    private void buildDistanceMenu() {

        // Builds the two-tab machine menu: a type list and a radius list, with radius index 4
        // (whole city) preselected. Each build creates new adapters, so earlier selections are not
        // kept.
        ListView shopTypeList = new ListView(activity);
        shopTypeList.setDividerHeight(0);

        shopTypeAdapter = new DropDownAdapter(activity, Arrays.asList(shopTypes));
        shopTypeList.setAdapter(shopTypeAdapter);

        ListView distanceList = new ListView(activity);
        distanceList.setDividerHeight(0);

        distanceAdapter = new DropDownAdapter(activity, Arrays.asList(distanceOptions));
        distanceList.setAdapter(distanceAdapter);

        distanceAdapter.setSelectedPosition(4);

        tabViews.clear();
        tabViews.add(shopTypeList);
        tabViews.add(distanceList);

        shopTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shopTypeAdapter.setSelectedPosition(position);
                dropDownMenu.setTabText(position == 1 ? machineTabs[0] : shopTypes[1]);
                dropDownMenu.closeMenu();

                // Going back to pharmacies also rebuilds the three-tab main menu in place of this
                // one.
                if (position == 0) {
                    page = 1;
                    resetToShopMode();
                    buildMainMenu();
                } else {
                    distancePage = 1;
                    // If already in machine mode, switchToMachineMode returns without loading, so
                    // only this menu is rebuilt.
                    switchToMachineMode();
                    buildDistanceMenu();
                }
            }
        });

        distanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                distanceAdapter.setSelectedPosition(position);
                dropDownMenu.setTabText(distanceOptions[position]);
                dropDownMenu.closeMenu();

                distancePage = 1;
                // Each choice restarts at page 1. For example, position 2 sets distance to 3000
                // and the request carries huntRange=3000, while position 4 sets -1 and the request
                // carries cityName instead.
                switch (position) {
                    case 0:
                        distance = 500;
                        loadNearby(distancePage, distance);
                        break;
                    case 1:
                        distance = 1000;
                        loadNearby(distancePage, distance);
                        break;
                    case 2:
                        distance = 3000;
                        loadNearby(distancePage, distance);
                        break;
                    case 3:
                        distance = 5000;
                        loadNearby(distancePage, distance);
                        break;
                    case 4:
                        distance = -1;
                        loadNearby(distancePage, distance);
                        break;
                    default:
                        break;
                }
            }
        });
        // Replaces the menu with the two machine tabs; tabViews holds exactly the two views added
        // above.
        dropDownMenu.setMenu(Arrays.asList(machineTabs), tabViews);
    }

    /**
     * 建立主菜单
     */
    private void buildMainMenu() {

        // Builds the three-tab main menu: type, sort (preselected at 0, which matches orderCode 1)
        // and service filters. Filter toggles reach the fragment through filterHandler, so a row
        // click only closes the menu.
        ListView shopTypeList = new ListView(activity);
        shopTypeList.setDividerHeight(0);

        mainShopTypeAdapter = new DropDownAdapter(activity, Arrays.asList(shopTypes));
        shopTypeList.setAdapter(mainShopTypeAdapter);

        ListView sortList = new ListView(activity);
        sortList.setDividerHeight(0);

        sortAdapter = new DropDownAdapter(activity, Arrays.asList(sortOptions));
        sortList.setAdapter(sortAdapter);

        sortAdapter.setSelectedPosition(0);

        ListView filterList = new ListView(activity);
        filterList.setDividerHeight(0);

        // Passing filterHandler lets each toggle set its flag and reload.
        filterAdapter = new ServiceFilterAdapter(activity, filterHandler, Arrays.asList(filterOptions));
        filterList.setAdapter(filterAdapter);

        tabViews.clear();
        tabViews.add(shopTypeList);
        tabViews.add(sortList);
        tabViews.add(filterList);

        shopTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mainShopTypeAdapter.setSelectedPosition(position);
                // Position 0 shows the first main tab title; any other position shows that
                // position's type name.
                dropDownMenu.setTabText(position == 0 ? mainTabs[0] : shopTypes[position]);
                dropDownMenu.closeMenu();

                if (position == 0) {
                    resetToShopMode();
                } else {
                    // buildDistanceMenu creates shopTypeAdapter and distanceAdapter, so the
                    // selections below must come after it.
                    switchToMachineMode();
                    buildDistanceMenu(); // 自助售药机

                    shopTypeAdapter.setSelectedPosition(1);
                    distanceAdapter.setSelectedPosition(4);
                }
            }
        });

        sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sortAdapter.setSelectedPosition(position);
                dropDownMenu.setTabText(sortOptions[position]);
                dropDownMenu.closeMenu();
                // A new sort order restarts at page 1, and the first-page response replaces the
                // list.
                page = 1;
                if (position == 0) {
                    orderCode = 1;
                    loadShops();
                } else if (position == 1) {
                    orderCode = 2;
                    loadShops();
                }
            }
        });

        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropDownMenu.closeMenu();
            }
        });
        dropDownMenu.setMenu(Arrays.asList(mainTabs), tabViews);
    }


    /**
     * Queries pharmacies around latitude and longitude with the sort code, the set filter flags
     * and paging, then replaces or appends shopList depending on page.
     */
    private void loadShops() {
        // Only one pharmacy load runs at a time. A load-more call made while one is in flight is
        // dropped, not queued; a first-page call supersedes the one in flight.
        synchronized (loadLock) {
            if (isLoading && page != 1) {
                return;
            }
            isLoading = true;
        }

        // Requires a prior fix in location. Without one, it shows a toast and releases the busy
        // flag at once.
        if (location == null) {
            Toast.makeText(getActivity(), "没有定位到您的位置，请手动打开定位", Toast.LENGTH_LONG).show();
            isLoading = false;
            return;
        }

        // The first page shows the pull indicator, which both callbacks complete.
        if (page == 1) {
            refreshLayout.autoRefresh();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("lat", latitude);
        map.put("lng", longitude);
        // The radius itself is never sent for pharmacies. With the default distance of -1, the
        // request carries cityName.
        if (distance <= 0) {
            map.put("cityName", cityName);
        }

        map.put("orderCode", orderCode);
        // A flag at 0 is left out of the request rather than sent as 0.
        if (isDelivery == 1) {
            map.put("isDelivery", isDelivery);
        }
        if (isMedicareCard == 1) {
            map.put("isMedicareCard", isMedicareCard);
        }
        if (isDecoction == 1) {
            map.put("isDecoction", isDecoction);
        }

        if (isAllCity == 1) {
        }
        if (isAllDayOpen == 1) {
            map.put("isAlldayopen", isAllDayOpen);
        }
        if (isActivity == 1) {
            map.put("isActivity", isActivity);
        }
        map.put("page", page);
        map.put("limit", pageSize);

        Log.e("near_shop", "请求：" + map.toString());
        Log.e("near_shop", "请求：" + page + "," + distance);

        // Each call takes a new id, and both callbacks return early unless their captured id is
        // still the latest, so only the newest request updates the list.
        final int requestId = ++shopRequestId;
        ShopApi.huntShopsNear(map, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (requestId != shopRequestId) {
                    return;
                }
                // A response that arrives after a switch to machine mode only releases the guard,
                // so pharmacies are not mixed into the machine list.
                if (mode != 0) {
                    isLoading = false;
                    return;
                }
                if (response.getReturnCode() == 1) {

                    // Page 1 replaces the list and later pages append to it.
                    List<ShopInfoBean> tempList = (List<ShopInfoBean>) response.getList();
                    if (page == 1) {
                        shopList.clear();
                    }
                    shopList.addAll(tempList);

                    Log.e("near_shop", "请求结束:" + tempList.size() + "," + shopList.size());
                    // A short page marks the end of the results. With pageSize 20, 13 results turn
                    // load-more off, while exactly 20 keep it on and the next page may come back
                    // empty.
                    if (tempList.size() < pageSize) {
                        listView.setCanLoadMore(false);
                    } else {
                        listView.setCanLoadMore(true);
                    }

                    shopAdapter.notifyDataSetChanged();

                    // After a first-page load the list scrolls back to the top.
                    if (page == 1 && shopList.size() > 0) {
                        listView.setSelection(0);
                    }

                } else {
                    // Undoes the load-more increment so the next attempt asks for the same page;
                    // page 1 is never decremented.
                    if (page > 1) {
                        page--;
                    }
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        showToast(response.getReturnMsg());
                    }
                }

                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();

                // The guard is released 100 ms after the indicators complete. A load-more triggered
                // within that window is dropped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 100);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                if (requestId != shopRequestId) {
                    return;
                }

                // A network error rolls the page back the same way the failure branch does.
                if (page > 1) {
                    page--;
                }

                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                    }
                }, 100);
            }
        }, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreateView. Because it runs in onDestroy, events
        // are still handled while the cached view is detached.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requests a new fix with progress shown on the first resume (location is still null) or after
     * needsRefresh was set, resetting the radius to whole city; every resume also refreshes the
     * unread badge.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 位置为空或需要刷新时重新定位
        if (location == null || needsRefresh) {
            needsRefresh = false;
            distance = -1;
            refreshLocation(true);
        }
        unreadHandler.sendEmptyMessage(unreadWhat);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {

        switch (event.getEventType()) {
            // The bundle supplies the name under "Moon", the city under "city" (keeping the
            // current city if absent), and coordinates under "lat" and "log". location stays
            // unchanged, so loadShops still needs an earlier fix.
            case "EVENT_LOCATION_CHOOSE":
                Bundle bundle = (Bundle) event.getMessage();
                locationName = bundle.getString("Moon");
                cityName = bundle.getString("city", cityName);
                latitude = bundle.getDouble("lat");
                longitude = bundle.getDouble("log");
                titleBar.setAddress(locationName);

                if (mode == 0) {
                    page = 1;
                    loadShops();
                } else {
                    distancePage = 1;
                    loadNearby(distancePage, distance);
                }
                break;
            case "USER_LOGIN_ANOTHER_DEVICE":
                // Only marks the flag; the new fix is requested on the next onResume.
                needsRefresh = true;
                break;
        }
    }

    /**
     * Guards the check-and-set of isLoading in loadShops.
     */
    private Object loadLock = new Object();

    /**
     * Incremented by each loadShops call; only the response whose id matches the latest one is
     * applied.
     */
    private int shopRequestId;

    /**
     * Queries machines within the given radius in metres, or the whole city when the radius is 0
     * or below, paging by distancePage. Unlike loadShops, a call made while a load is busy is
     * dropped even for the first page.
     */
    public void loadNearby(int page, int distance) {
        synchronized (distanceLock) {
            if (isLoadingNearby) {
                return;
            }
            isLoadingNearby = true;
        }

        // Coordinates that are both below 0.001 count as no fix: a toast is shown and the guard is
        // released.
        if (latitude < 0.001 && longitude < 0.001) {
            showToast("定位失败");
            isLoadingNearby = false;
            return;
        }

        if (distancePage == 1) {
            refreshLayout.autoRefresh();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("lat", latitude);
        map.put("lng", longitude);
        // A distance of 1000 sends huntRange=1000 and no city, while -1 sends only cityName.
        if (distance > 0) {
            map.put("huntRange", distance);
        } else {
            map.put("cityName", cityName);
        }
        map.put("page", distancePage);
        map.put("limit", pageSize);
        ShopApi.huntDeviceNear(map, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A response that arrives after a return to pharmacy mode is discarded and only
                // releases the guard.
                if (mode == 0) {
                    isLoadingNearby = false;
                    return;
                }
                if (response.getReturnCode() == 1) {

                    List<ShopInfoBean> tempList = (List<ShopInfoBean>) response.getList();
                    if (distancePage == 1) {
                        shopList.clear();
                    }
                    shopList.addAll(tempList);

                    // The same end-of-list rule as loadShops: fewer than pageSize results turn
                    // load-more off.
                    if (tempList.size() < pageSize) {
                        listView.setCanLoadMore(false);
                    } else {
                        listView.setCanLoadMore(true);
                    }

                    shopAdapter.notifyDataSetChanged();
                    if (distancePage == 1 && shopList.size() > 0) {
                        listView.setSelection(0);
                    }

                } else {
                    // Undoes the load-more increment so the same page is retried next time.
                    if (distancePage > 1) {
                        distancePage--;
                    }
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        showToast(response.getReturnMsg());
                    }
                }
                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();

                // As in loadShops, the guard stays set for 100 ms after the indicators complete.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadingNearby = false;
                    }
                }, 100);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                if (distancePage > 1) {
                    distancePage--;
                }
                refreshLayout.refreshComplete();
                listView.onLoadMoreComplete();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isLoadingNearby = false;
                    }
                }, 100);
            }
        }, true);
    }

    /**
     * Guards the check-and-set of isLoadingNearby in loadNearby.
     */
    private Object distanceLock = new Object();

    /**
     * Drives the UI into machine mode as if the machine type had been picked. It needs the views
     * and main menu already built, since mainShopTypeAdapter is created in buildMainMenu.
     */
    public void showMachineMode() {
        // If the fragment is already in machine mode, nothing reloads and only the menu is
        // rebuilt. The selections are applied after buildDistanceMenu because it creates new
        // adapters.
        mainShopTypeAdapter.setSelectedPosition(1);
        dropDownMenu.setTabText(shopTypes[1]);
        dropDownMenu.closeMenu();

        switchToMachineMode();
        buildDistanceMenu(); // 自助售药机

        shopTypeAdapter.setSelectedPosition(1);
        distanceAdapter.setSelectedPosition(4);
    }
}
