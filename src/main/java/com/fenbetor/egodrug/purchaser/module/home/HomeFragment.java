/*
 * Builds and drives a home screen: a banner carousel, a grid of recommended medicines, a grid of
 * medicine zones, a title bar that fades in as the content scrolls, and shortcut entries to
 * search, scanning, messages and other screens. onAttach must run before onCreateView, because the
 * adapters and navigation calls use the stored activity. onResume fetches each list that is still
 * empty, and pull-to-refresh fetches them again. Network callbacks rewrite the shared lists in
 * place and notify the adapters that hold those same list objects. EventBus events either trigger
 * an unread-dot refresh through the handler or set a flag that onResume consumes.
 */
package com.fenbetor.egodrug.purchaser.module.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velbera.yfhyd.activity.YfHydActivity;
import com.velbera.yfhyd.utils.StatusBarUtil;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.banner.Indicators.PagerIndicator;
import com.fenbetor.android.widget.banner.SliderLayout;
import com.fenbetor.android.widget.banner.SliderTypes.BaseSliderView;
import com.fenbetor.android.widget.banner.SliderTypes.SliderImageView;
import com.fenbetor.android.widget.banner.animation.SliderAnimation;
import com.fenbetor.android.widget.gridview.GridViewForScrollView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.RefreshHandler;
import com.fenbetor.android.widget.scrollview.AdvanceScrollView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CommonRequests;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.BannerModel;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineZoneModel;
import com.fenbetor.egodrug.purchaser.model.ScanResultModel;
import com.fenbetor.egodrug.purchaser.module.barcode.ScanActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConversationActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.adapter.MedicineAdapter;
import com.fenbetor.egodrug.purchaser.module.details.adapter.MedicineZoneAdapter;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineEntryActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.HomeMedicineTypeActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.MedicineTypeActivity;
import com.fenbetor.egodrug.purchaser.module.near.MapRangeActivity;
import com.fenbetor.egodrug.purchaser.module.search.MedicineSearchActivity;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.map.MapOverlayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself as the click listener for the search bar, the message and scan icons, and the
 * four entry tiles, so onClick dispatches on view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private SliderLayout bannerLayout;
    private ImageView bannerImage;
    private AdvanceScrollView scrollView;
    /**
     * Holds the last non-empty banner list from the server. Its emptiness decides whether onResume
     * and pull-to-refresh request banners again.
     */
    private List<BannerModel> banners = new ArrayList<>();
    private View transparentView;
    private boolean touchBlocked;//触摸是否阻碍
    private GridViewForScrollView medicineGrid;
    private MedicineAdapter medicineAdapter;
    /**
     * This same list object is handed to medicineAdapter, so it must be changed in place with
     * clear and addAll rather than reassigned, or the grid would stop seeing updates.
     */
    private List<MedicineInfoBean> medicines = new ArrayList<>();
    private MedicineZoneAdapter zoneAdapter;
    private GridViewForScrollView zoneGrid;
    /**
     * Shared with zoneAdapter in the same way as medicines, and it only ever holds zones whose
     * status code is 1.
     */
    private List<MedicineZoneModel> medicineZones = new ArrayList<>();
    private RelativeLayout searchLayout;
    private TextView searchTitle;
    private ImageView scanIcon;
    private ImageView msgIcon;
    private ImageView msgButton;
    private ImageView scanButton;
    private ImageView unreadDot;
    /**
     * Message code that makes the handler recompute the unread dot. It is a compile-time constant,
     * so it can be used as a switch case label.
     */
    private final int unreadMessageWhat = 100;
    /**
     * Set in onAttach. It is used instead of getActivity() for adapters, toasts and navigation.
     */
    private Activity activity;
    /**
     * Set when the account is signed in elsewhere. onResume consumes it by clearing it and
     * reloading both grids.
     */
    private boolean forcedLogout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void showToast(int id) {

        ToastUtil.showToastResId(id);

    }


    private void showToast(String str) {

        ToastUtil.showToastMessage(str);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The inflated view is kept across view recreation, so views, listeners, the banner setup
        // and the EventBus registration happen once per fragment instance.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.frag_home_layout, null);
            initViews();
            StatusBarUtil.setTranslucentForImageViewInFragment(activity, 0, bannerImage);
            bindListeners();
            initBanner();

        } else {
            // A reused rootView may still be attached to the container from the previous view
            // cycle. It is detached here because a view can have only one parent, and adding it
            // again would throw.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }
        return rootView;
    }

    private void initViews() {

        // Registration happens once because initViews runs only on the first inflate. It is
        // matched by the unregister in onDestroy, not in onDestroyView, so events keep arriving
        // while the view is detached.
        EventBus.getDefault().register(this);

        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rllt_se_edit);
        searchTitle = (TextView) rootView.findViewById(R.id.module_edit_tit);
        msgButton = (ImageView) rootView.findViewById(R.id.iv_msg);
        unreadDot = (ImageView) rootView.findViewById(R.id.view_new);
        scanButton = (ImageView) rootView.findViewById(R.id.top_right_two_btn_sm);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_refresh_view);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_one_banner);
        bannerLayout = (SliderLayout) rootView.findViewById(R.id.slide_banner);
        scrollView = (AdvanceScrollView) rootView.findViewById(R.id.sv_content);
        transparentView = rootView.findViewById(R.id.v_trans);
        medicineGrid = (GridViewForScrollView) rootView.findViewById(R.id.gv_medicine);
        medicineAdapter = new MedicineAdapter(activity, medicines);
        medicineGrid.setAdapter(medicineAdapter);
        zoneGrid = (GridViewForScrollView) rootView.findViewById(R.id.gv_type);
        zoneAdapter = new MedicineZoneAdapter(activity, medicineZones);
        zoneGrid.setAdapter(zoneAdapter);
        // This looks up the same view as scanButton. The light tint suits the transparent title
        // bar shown at the top of the scroll.
        scanIcon = (ImageView) rootView.findViewById(R.id.top_right_two_btn_sm);
        scanIcon.setColorFilter(Color.rgb(0xf8, 0xf8, 0xf8));

        msgIcon = (ImageView) rootView.findViewById(R.id.iv_msg);
        msgIcon.setColorFilter(Color.rgb(0xf8, 0xf8, 0xf8));

        View statusSpace = rootView.findViewById(R.id.statusbar_space);
        ViewGroup.LayoutParams params = statusSpace.getLayoutParams();
        // If the platform dimension is missing, getStatusBarHeight returns -1. That value equals
        // LayoutParams.MATCH_PARENT, so the spacer would then fill its parent instead of taking a
        // pixel height.
        params.height = getStatusBarHeight();
        statusSpace.setLayoutParams(params);
    }

    /**
     * Reads the system status_bar_height dimension by name. Returns the size in pixels, or -1 when
     * the identifier lookup gives 0 (not found).
     */
    protected int getStatusBarHeight() {
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void bindListeners() {
        searchLayout.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        refreshLayout.setPtrHandler(new RefreshHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Both loaders call refreshComplete in their success and error paths, so the
                // refresh header closes as soon as the first of the two requests finishes.
                loadMedicines();
                loadMedicineZones();
                // Banners are fetched again only if none were ever loaded. A successful response
                // with an empty list leaves the old banners in place.
                if (banners.size() <= 0) {
                    loadBanners();
                }

            }

        });

        // An overlay that consumes every touch while touchBlocked is true and lets touches pass
        // through to the views beneath while it is false.
        transparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchBlocked;
            }
        });

        // These calls keep horizontal banner swipes from being taken as pull-to-refresh gestures
        // and link the slider to the refresh layout that contains it.
        refreshLayout.disableWhenHorizontalMove(true);
        bannerLayout.setNestParent(refreshLayout);
        scrollView.initScrollListener();
        scrollView.setOnScrollChangedListener(new AdvanceScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y) {
                // The title bar height is read on every scroll callback, so its measured height
                // must already be known. Before layout it is 0, which sends every y of 0 or more
                // into the opaque branch.
                View header = rootView.findViewById(R.id.rlyt_titlebar);
                int toolBarHeight = header.getMeasuredHeight();
                // Scroll offset y maps to title bar opacity. Below one bar height it stays fully
                // transparent with light icons. From 1x to 2.5x it fades in linearly. From 2.5x it
                // is opaque with green icons.
                if (y >= toolBarHeight * 2.5) {
                    header.setBackgroundColor(Color.argb(255, 0xf8, 0xf8, 0xf8));
                    scanIcon.setColorFilter(Color.argb(255, 0x27, 0xae, 0x5f));
                    msgIcon.setColorFilter(Color.argb(255, 0x27, 0xae, 0x5f));
                } else if (y >= toolBarHeight) {
                    // The subtraction is an int but the divisor is a float, so the division is
                    // fractional. With a 100 px bar and y = 175: 75 / 150 = 0.5, and the alpha is
                    // (int) 127.5 = 127.
                    int alpha = (int) (255 * ((y - toolBarHeight) / (toolBarHeight * 1.5f)));
                    header.setBackgroundColor(Color.argb(alpha, 0xf8, 0xf8, 0xf8));
                    scanIcon.setColorFilter(Color.argb(alpha, 0x27, 0xae, 0x5f));
                    msgIcon.setColorFilter(Color.argb(alpha, 0x27, 0xae, 0x5f));
                } else {
                    header.setBackgroundColor(Color.argb(0, 0xf8, 0xf8, 0xf8));
                    scanIcon.setColorFilter(Color.rgb(0xf8, 0xf8, 0xf8));
                    msgIcon.setColorFilter(Color.rgb(0xf8, 0xf8, 0xf8));
                }

            }
        });

        medicineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's backing list directly. This relies on the
                // adapter showing medicines one-to-one in order. Items without a medicine id are
                // ignored.
                MedicineInfoBean data = medicines.get(position);
                if (data != null && data.getMedicineId() != null) {
                    ShopMedicineDetailActivity.enterActivity(activity, data.getMedicineId());
                }
            }
        });
        zoneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MedicineZoneModel data = medicineZones.get(position);
                if (data != null) {
                    HomeMedicineTypeActivity.enterActivity(activity, data);
                }
            }
        });

        // These four entry tiles share the fragment's onClick, which dispatches on their ids.
        rootView.findViewById(R.id.lay_medicine_type).setOnClickListener(this);
        rootView.findViewById(R.id.lay_book_hospital).setOnClickListener(this);
        rootView.findViewById(R.id.lay_find_medicine).setOnClickListener(this);
        rootView.findViewById(R.id.lay_my_prescription).setOnClickListener(this);
    }

    private void initBanner() {

        // Sets the slide transition, the per-slide animation, and a 6000 ms cycle duration. The
        // page indicator is a separate view taken from the layout and attached here.
        bannerLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        bannerLayout.setCustomAnimation(new SliderAnimation());
        bannerLayout.setDuration(6000);

        PagerIndicator indicator = (PagerIndicator) rootView.findViewById(R.id.page_indicator);
        bannerLayout.setCustomIndicator(indicator);

    }

    /**
     * Reconciles slider views with banners by index. Existing sliders get their URL replaced, and
     * any extra banners get new sliders appended. For example, with 2 sliders and 3 banners,
     * indices 0 and 1 are updated and a slider is added for index 2.
     */
    private void updateBanners() {

        if (banners != null && banners.size() > 0) {
            int viewSize = bannerLayout.getSliderCount();
            for (int index = 0; index < banners.size(); index++) {
                BannerModel banner = banners.get(index);
                if (index > viewSize - 1) {
                    SliderImageView view = new SliderImageView(getActivity());
                    view.setImageUrl(banner.getImgUrl()).setScaleType(BaseSliderView.ScaleType.Fit);
                    bannerLayout.addSlider(view);
                } else {
                    SliderImageView view = (SliderImageView) bannerLayout.getSliderView(index);
                    view.setImageUrl(banner.getImgUrl());
                }
            }
            // With one slider or fewer, the carousel is hidden and the first banner is drawn into
            // the static bannerImage instead. Auto-cycling and the indicator only apply when there
            // are at least two slides.
            if (bannerLayout.getSliderCount() > 1) {
                bannerLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                bannerLayout.startAutoCycle();
                bannerLayout.setVisibility(View.VISIBLE);
            } else {
                bannerLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                bannerLayout.stopAutoCycle();
                bannerLayout.setVisibility(View.GONE);
                if (banners != null && banners.size() > 0) {
                    CachedImageLoader.getInstance().displayImage(banners.get(0).getImgUrl(), bannerImage, ImageOptions.defaultOptions());

                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initViews, so the bus drops this fragment before it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(TypeHolder event) {
        // Only event type 100 matters here. It is routed through the handler so that the
        // unread-dot logic lives in one place.
        switch (event.getType()) {
            case 100:
                handler.sendEmptyMessage(unreadMessageWhat);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            // 用户在其他设备上登录了
            case "USER_LOGIN_ANOTHER_DEVICE":
                forcedLogout = true;
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_msg:
                // Messages and hospital booking both require a logged-in user. Otherwise the user
                // sees a hint toast and is sent to the login screen.
                if (!EgoDrugApplication.getInstance().isLogined()) {
                    showToast(R.string.please_login_hint);
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, ConversationActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.lay_book_hospital:
                if (!EgoDrugApplication.getInstance().isLogined()) {
                    showToast(R.string.please_login_hint);
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    String url = "http://booking.hospital.example/";

                    // Opens the booking page in the web container with a fixed title and no extra
                    // arguments.
                    Intent intent = YfHydActivity.getIntent(activity, url, "预约挂号", null, null);
                    startActivity(intent);
                }
                break;
            case R.id.lay_find_medicine:

                FindMedicineEntryActivity.enterActivity(activity);

                break;
            case R.id.lay_medicine_type:
                MedicineTypeActivity.enterActivity(activity);
                break;
            case R.id.lay_my_prescription:
                // Clears the shared overlay manager's shop list before opening the map screen, so
                // the map does not start with shops left over from an earlier use.
                MapOverlayManager.getInstance().setShopList(new ArrayList<>());
                MapRangeActivity.actionStart(activity, 1);

                break;
            // Tapping either the title text or the surrounding search layout opens the same search
            // screen.
            case R.id.module_edit_tit://跳转到搜索页面
            case R.id.rllt_se_edit:
                MedicineSearchActivity.enterActivity(getActivity());
                break;

            case R.id.top_right_two_btn_sm:

                ScanActivity.enterActivity(activity, new ScanActivity.ScanResultListener() {
                    @Override
                    public void onScanResult(ScanResultModel result) {
                        // Scan type 0 carries a medicine and opens search with its name, but only
                        // if the name is non-empty. Type 1 opens the detail screen for the scanned
                        // shop id. Any other type does nothing.
                        if (result.getScanType() == 0) {
                            if (result.getMedicine() != null && !StringUtil2.isEmpty(result.getMedicine().getMedicineName())) {
                                String name = result.getMedicine().getMedicineName();
                                MedicineSearchActivity.enterActivity(activity, name);
                            }
                        } else if (result.getScanType() == 1) {
                            ShopDetailActivity.actionStart(activity, result.getShopInfoId());
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onStop() {
        // Auto-cycling is stopped while the fragment is not visible. onResume restarts it when
        // there are at least two slides.
        if (bannerLayout != null && banners != null && banners.size() > 0) {
            bannerLayout.stopAutoCycle();
        }
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each list is fetched only while empty, so returning to this screen does not reload data
        // that is already shown.
        if (medicines.size() <= 0) {
            loadMedicines();
        }
        if (medicineZones.size() <= 0) {
            loadMedicineZones();
        }
        // After a sign-in on another device, both grids are reloaded even if they are populated.
        // The flag is cleared first so that this happens once per event.
        if (forcedLogout) {
            forcedLogout = false;
            loadMedicines();
            loadMedicineZones();
        }
        if (banners.size() <= 0) {
            loadBanners();
        } else {
            // This repeats the slide-count rule from updateBanners to restore the cycling that
            // onStop stopped.
            if (bannerLayout.getSliderCount() > 1) {
                bannerLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
                bannerLayout.startAutoCycle();
            } else {
                bannerLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                bannerLayout.stopAutoCycle();
            }
        }
        // The unread dot is recomputed every time the screen resumes, because login state or
        // unread messages may have changed while it was hidden.
        handler.sendEmptyMessage(unreadMessageWhat);
    }

    private void loadBanners() {

        // The app's version name is sent as the banner query. If the package lookup fails or the
        // name is empty, no request is made and banners stay empty.
        String version = "";
        try {
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        if (!StringUtil2.isEmpty(version)) {
            Map inMap = new HashMap<>();
            inMap.put("appVersion", version);
            CommonRequests.findBanners(inMap, new JsonResponseCallback(activity) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    // A return code of 1 is treated as success. On success, only a non-empty list
                    // replaces the current banners, and then updateBanners reconciles the slider
                    // views. Any other code shows the server message, if it has one.
                    if (response.getReturnCode() == 1) {
                        List<BannerModel> bannerList = (List<BannerModel>) response.getData();
                        if (bannerList != null && bannerList.size() > 0) {
                            banners.clear();
                            banners.addAll(bannerList);
                            updateBanners();
                        }
                    } else {
                        if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                            showToast(response.getReturnMsg());
                        }
                    }
                }

            });
        }
    }

    private void loadMedicines() {
        ShopApi.findRecommendedMedicines(new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A null entity is treated as an empty list, which clears the grid instead of
                // keeping stale items.
                List<MedicineInfoBean> tempList = (List<MedicineInfoBean>) response.getEntity();
                if (tempList == null) {
                    tempList = new ArrayList<>();
                }
                medicines.clear();
                medicines.addAll(tempList);
                medicineAdapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
            }

            @Override
            public void onError(VolleyError error) {
                // The base error handling runs first, then the refresh header is closed so that a
                // failed request does not leave it spinning.
                super.onError(error);
                refreshLayout.refreshComplete();
            }
        });
    }

    private void loadMedicineZones() {
        MedicineRequests.findMedicineZones(new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                List<MedicineZoneModel> tempList = (List<MedicineZoneModel>) response.getEntity();
                if (tempList == null) {
                    tempList = new ArrayList<>();
                }
                medicineZones.clear();
                for (MedicineZoneModel temp : tempList) {
                    // Only zones with status code 1 are kept. For example, if the server returns
                    // three zones with codes 1, 0 and 1, the grid shows two.
                    if (temp.getStatusCode() == 1) {
                        medicineZones.add(temp);
                    }
                }
                zoneAdapter.notifyDataSetChanged();

                refreshLayout.refreshComplete();

            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                refreshLayout.refreshComplete();
            }
        });

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Messages from onResume and the EventBus subscriber are processed there, one at a time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case unreadMessageWhat:
                    boolean isUnread = ConsultationManager.getInstance().hasUnread();
                    // The dot is shown only when the consultation manager reports unread messages
                    // and a user is logged in. A logged-out state always hides it.
                    if (isUnread && EgoDrugApplication.getInstance().isLogined()) {

                        unreadDot.setVisibility(View.VISIBLE);
                    } else {
                        unreadDot.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        ;
    };


}
