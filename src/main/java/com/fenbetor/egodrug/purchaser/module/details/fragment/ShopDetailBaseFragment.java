/*
 * Shows a drugstore's detail screen inside a host activity: a header with signboard, logo, name,
 * open or rest icon and a follow button, over a tab bar and a pager (set with setNoScroll(true))
 * holding home, evaluation and qualification child fragments. onCreateView inflates the layout
 * once, reads shopInfoId and isHome from the arguments, then binds views and listeners. onResume
 * applies any deferred content height and, when a refresh is pending, calls loadShopInfo, which
 * fetches the shop through ShopApi and passes the result to updateShopUi and the child fragments.
 * The host may call setContentHeight and updateShop at any time; each stores its input and defers
 * to onResume when the fragment is not ready. isHome switches the header between home mode (scan
 * and message buttons, status-bar spacer, no follow button) and detail mode (back button, more
 * menu, follow toggle).
 */
package com.fenbetor.egodrug.purchaser.module.details.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.velbera.yfhyd.utils.StatusBarUtil;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.scrollview.AdvanceScrollView;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.ScanResultModel;
import com.fenbetor.egodrug.purchaser.module.barcode.ScanActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConversationActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicinePagerAdapter;
import com.fenbetor.egodrug.purchaser.module.search.MedicineSearchActivity;
import com.fenbetor.egodrug.purchaser.module.search.MedicineTypeFilterSearchActivity;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.widget.RightTopMoreView;
import com.fenbetor.egodrug.purchaser.widget.ScrollDispatchLayout;
import com.fenbetor.ylzpay.utils.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailBaseFragment extends Fragment{

    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * fragment. The success path of loadShopInfo and the delayed follow-icon update both run
     * through it.
     */
    private Handler handler = new Handler();
    private View rootView;
    private View closeView;
    private FrameLayout containerLayout;
    /**
     * Container height last computed by setContentHeight, in pixels; it is also passed to the home
     * fragment as its minimum height.
     */
    private int viewHeight;
    /**
     * Null until the first successful load. The click handlers and the medicine tab check it, and
     * either toast or do nothing while it is still null.
     */
    private ShopInfoBean shopInfo;
    /**
     * Follow state. It is seeded from the loaded shop and flipped only after a successful follow
     * or unfollow response; toggleCollect reads it to choose which API to call.
     */
    private boolean isCollected;

    private ProgressLayout progressLayout;
    private Activity activity;
    /**
     * Zero means nothing is pending; onResume applies the value and resets it to zero.
     */
    private int pendingActHeight;//暂存的父级activity传过来的视图高度
    /**
     * Set when arguments exist or when updateShop arrives before the views. onResume clears it
     * when it loads, so later resumes do not reload.
     */
    private boolean pendingRefresh;

    /** 以下变量是从Argument中传入 */
    private long shopInfoId;

    private ScrollDispatchLayout dispatchLayout;
    private AdvanceScrollView scrollView;
    private RightTopMoreView moreView;
    private TextView medicineNumText;
    private View leftSpace;
    private ImageView shopStatusImage;
    private View collectLayout;
    private ImageView collectImage;
    private ImageView backButton;
    private ImageView scanButton;
    private TextView searchText;
    private ImageView signageImage;
    private CircleImageView logoImage;
    private TextView storeNameText;
    private ImageView chatButton;
    private ImageView callButton;
    private ImageView msgButton;
    private TextView msgNumText;

    private View homeLayout;
    private View medicineLayout;
    private View evaluateLayout;
    private View aptitudeLayout;
    private NoScrollViewPager pager;
    private ShopHomeFragment homeFragment;
    private ShopEvaluateFragment evaluateFragment;
    private AptitudeFragment qualificationFragment;
    /**
     * Pager pages in the fixed order home, evaluation, qualification. onPageSelected and selectTab
     * both depend on these indices.
     */
    private List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
    /**
     * Chooses home mode or detail mode for the header, the status-bar spacer and the follow
     * button.
     */
    private boolean isHome = false;

    private final String tag = "ShopDetailBase";
    /**
     * One entry per fragment in fragments, handed to the adapter alongside them; it is kept in
     * step with those three pages.
     */
    private final String[] pageTypes = new String[] { "1", "3", "4" };

    /**
     * Keeps the host activity. setContentHeight treats a null activity as not yet attached and
     * stores the height instead of applying it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void showToastRes(int resource) {
        ToastUtil.showToastResId(resource);
    }

    private void showToast(String msg) {
        ToastUtil.showToastMessage(msg);
    }

    /**
     * Inflates and wires the layout only on the first call. Later calls, such as after the view is
     * destroyed and recreated, return the cached root, so loaded data and child fragments survive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_shop_detail_base, container, false);
            // readArguments must run before initViews: bindViews and setupStatusBar read isHome,
            // and setupViewPager copies shopInfoId into the evaluation fragment's arguments.
            readArguments();
            initViews();
        } else {
            // A View can have only one parent. Detaching the cached root lets the framework add it
            // to the new container without an IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void readArguments() {
        if (getArguments() != null) {
            // A missing key gives 0, which toggleCollect rejects as invalid shop info.
            shopInfoId = getArguments().getLong("shopInfoId", 0l);
            isHome = getArguments().getBoolean("isHome", false);

            // Any arguments at all schedule one load on the next onResume.
            pendingRefresh = true;
        }
    }

    private void initViews() {
        bindViews();
        bindListeners();
        setupStatusBar();
    }

    /**
     * In home mode the spacer is sized to the system status bar height, so the header starts below
     * the translucent status bar. In detail mode the spacer takes no space.
     */
    private void setupStatusBar() {
        View statusSpace = rootView.findViewById(R.id.statusbar_space);
        if (!isHome) {//非首页隐藏状态栏占位条
            statusSpace.setVisibility(View.GONE);
        } else {//首页显示占位条
            statusSpace.setVisibility(View.VISIBLE);
            StatusBarUtil.setTranslucentForImageViewInFragment(activity, 0, null);

            ViewGroup.LayoutParams params = statusSpace.getLayoutParams();
            params.height = getStatusBarHeight();//设置当前控件布局的高度
            statusSpace.setLayoutParams(params);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension. getIdentifier returns 0 when it is
     * absent, and then -1 is returned.
     */
    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int height = -1;
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * dispatchLayout is found before setupViewPager is called, because that method hands it to
     * each child fragment.
     */
    private void bindViews() {
        medicineNumText = (TextView) rootView.findViewById(R.id.tv_medicine_num);
        shopStatusImage = (ImageView) rootView.findViewById(R.id.iv_shopStatus);
        collectLayout = (View) rootView.findViewById(R.id.lay_collect);
        // Kept hidden until updateShopUi shows it in detail mode after a successful load.
        collectLayout.setVisibility(View.GONE);
        collectImage = (ImageView) rootView.findViewById(R.id.imageView_collect);

        backButton = (ImageView) rootView.findViewById(R.id.iv_left_back);
        scanButton = (ImageView) rootView.findViewById(R.id.iv_left_sm);
        leftSpace = rootView.findViewById(R.id.v_left_space);
        moreView = (RightTopMoreView) rootView.findViewById(R.id.lay_more);
        searchText = (TextView) rootView.findViewById(R.id.tv_search);

        signageImage = (ImageView) rootView.findViewById(R.id.imageView_signage);
        logoImage = (CircleImageView) rootView.findViewById(R.id.imageView_store_logo);
        storeNameText = (TextView) rootView.findViewById(R.id.textView_store_name);

        msgButton = (ImageView) rootView.findViewById(R.id.iv_msg);
        msgNumText = (TextView) rootView.findViewById(R.id.tv_msg_num);

        if (isHome) {
            backButton.setVisibility(View.GONE);
            scanButton.setVisibility(View.VISIBLE);
            leftSpace.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
            msgButton.setVisibility(View.VISIBLE);
        }else {
            backButton.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.GONE);
            leftSpace.setVisibility(View.GONE);
            moreView.setVisibility(View.VISIBLE);
            msgButton.setVisibility(View.GONE);
        }

        scrollView = (AdvanceScrollView) rootView.findViewById(R.id.sv_parent);
        dispatchLayout = (ScrollDispatchLayout) rootView.findViewById(R.id.lay_dispatch);
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.lay_progress);
        containerLayout = (FrameLayout) rootView.findViewById(R.id.lay_container);

        chatButton = (ImageView) rootView.findViewById(R.id.iv_chat);
        callButton = (ImageView) rootView.findViewById(R.id.iv_call);

        homeLayout = rootView.findViewById(R.id.lay_shop_home);
        medicineLayout = rootView.findViewById(R.id.lay_shop_medicine);
        evaluateLayout = rootView.findViewById(R.id.lay_shop_evaluate);
        aptitudeLayout = rootView.findViewById(R.id.lay_shop_aptitude);

        setupViewPager();
        // 头部分页
        selectTab(0);

        closeView = rootView.findViewById(R.id.lay_shop_close);
    }

    /**
     * The pager is built only on API 17 and above and only when the host is a FragmentActivity,
     * because the adapter needs its support fragment manager. Child fragments that already exist
     * are reused rather than recreated.
     */
    private void setupViewPager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity instanceof FragmentActivity) {
                pager =  (NoScrollViewPager) rootView.findViewById(R.id.pager);
                pager.setNoScroll(true);

                // 店铺主页
                if (homeFragment == null) {
                    homeFragment = new ShopHomeFragment();
                    homeFragment.setDispatchLayout(dispatchLayout);
                }

                // 店铺评价
                if (evaluateFragment == null) {
                    evaluateFragment = new ShopEvaluateFragment();
                    Bundle bundle = new Bundle();
                    // shopInfoId is already set here because readArguments ran first. Later shop
                    // changes reach this fragment through setShopInfoId in updateShop.
                    bundle.putLong("shopInfoId", shopInfoId);
                    evaluateFragment.setArguments(bundle);
                    evaluateFragment.setDispatchLayout(dispatchLayout);
                }

                // 店铺资质
                if (qualificationFragment == null) {
                    qualificationFragment = new AptitudeFragment();
                    qualificationFragment.setDispatchLayout(dispatchLayout);
                }

                // Appended once per inflation, since onCreateView builds the view only once; the
                // order gives pager indices 0, 1 and 2.
                fragments.add(homeFragment);
                fragments.add(evaluateFragment);
                fragments.add(qualificationFragment);

                pager.setAdapter(new MedicinePagerAdapter(
                        (((FragmentActivity) activity)
                                .getSupportFragmentManager()), fragments,
                        pageTypes));
                pager.setCurrentItem(0);//默认选择主页
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                    }

                    // Called when setCurrentItem moves to a different page, which selectTab does.
                    // Re-selecting the page that is already current does not call it.
                    @Override
                    public void onPageSelected(int position) {
                        // The selected page is told through its onPageShown method.
                        switch (position) {
                            case 0:
                                if (homeFragment != null) {
                                    homeFragment.onPageShown();
                                }
                                break;
                            case 1:
                                if (evaluateFragment != null) {
                                    evaluateFragment.onPageShown();
                                }
                                break;
                            case 2:
                                if (qualificationFragment != null) {
                                    qualificationFragment.onPageShown();
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    }

    /**
     * Sizes the pager container to the host's available height minus 105dp of header. Before
     * attachment the value is stored, and onResume applies it later.
     */
    public void setContentHeight(int actHeight) {
        if (activity == null) {
            pendingActHeight = actHeight;
        }else {
            // Example: actHeight 1920 px on a density-3 screen gives 105dp = 315 px, so the
            // container and the home fragment's minimum height become 1605 px.
            int height = DensityUtil.dip2px(activity, 105);
            int viewHeight = actHeight - height;
            ViewGroup.LayoutParams lp = containerLayout.getLayoutParams();
            lp.height = viewHeight;
            this.viewHeight = viewHeight;

            if (evaluateFragment != null) {
            }
            if (homeFragment != null) {
                homeFragment.setMinHeight(this.viewHeight);
            }

            // Setting the params object again makes the layout pick up the new height.
            containerLayout.setLayoutParams(lp);
        }
    }

    private void bindListeners() {
        rootView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        chatButton.setOnClickListener(clickListener);
        callButton.setOnClickListener(clickListener);
        collectLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
        searchText.setOnClickListener(clickListener);
        msgButton.setOnClickListener(clickListener);

        // Retry from the error view reloads with the progress view shown.
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadShopInfo(false);
            }
        });

        homeLayout.setOnClickListener(clickListener);
        medicineLayout.setOnClickListener(clickListener);
        evaluateLayout.setOnClickListener(clickListener);
        aptitudeLayout.setOnClickListener(clickListener);

        DensityUtil.dip2px(activity, 250);
        // Hands the outer scroll view to dispatchLayout; the same dispatchLayout was given to
        // every child fragment in setupViewPager.
        dispatchLayout.setParentView(scrollView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a positive stored height is applied. Resetting it to 0 afterwards stops it from
        // being applied again on later resumes.
        if (pendingActHeight > 0) {
            setContentHeight(pendingActHeight);
            pendingActHeight = 0;
        }

        if (isHome) {//首页进
            //刷新主店铺信息
            String mainShopId = UserSession.getInstance().getMainStoreId();
            if (!StringUtil2.isEmpty(mainShopId)) {
                if (pendingRefresh) {
                    pendingRefresh = false;
                    Log.d(tag,"刷新全部");
                    loadShopInfo(false);
                }
            }
            //首页更新聊天信息
            boolean isUnread = ConsultationManager.getInstance().hasUnread();
            if (isUnread && EgoDrugApplication.getInstance().isLogined()) {
                msgNumText.setVisibility(View.VISIBLE);
            }else {
                msgNumText.setVisibility(View.GONE);
            }
        }else {
            // Detail mode refreshes the more menu on every resume, whether or not a load is
            // pending.
            moreView.refresh();
            if (pendingRefresh) {
                pendingRefresh = false;
                Log.d(tag,"刷新全部");
                loadShopInfo(false);
            }
        }
    }

    /**
     * isRefresh false shows the progress view first, and every call in this class passes false.
     * The request sends shopInfoId as drugstoreInfoId. The callback ends in one of three states:
     * content, the close overlay, or the error view with retry.
     */
    private void loadShopInfo(boolean isRefresh) {
        if (!isRefresh) {
            progressLayout.showProgress();
        }

        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("drugstoreInfoId", shopInfoId);
        ShopApi.getShopDetail(inMap, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    shopInfo = (ShopInfoBean) response.getData();
                    // The follow state is taken from the server each time, which discards any
                    // local toggle made before this load.
                    isCollected = shopInfo.isCollect();//根据返回数据初始化收藏状态
                    // The view work is posted to handler, while shopInfo and isCollected are
                    // assigned right away in the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 判断当前店铺是否已经被关闭
                            if (shopInfo.getOpenStatus() == 9) {//该药店已关闭
                                // Status 9 shows only the close overlay; the header and child
                                // fragments keep their previous content.
                                closeView.setVisibility(View.VISIBLE);
                                progressLayout.showContent();

                            }else {
                                closeView.setVisibility(View.GONE);
                                updateShopUi();

                                if (homeFragment != null) {
                                    homeFragment.setShopInfo(shopInfo);
                                }

                                if (qualificationFragment != null) {
                                    if (shopInfo == null) {
                                        qualificationFragment.setAptitudes(null);
                                    }else {
                                        qualificationFragment.setAptitudes(shopInfo.getQualificationList());
                                    }
                                }
                                progressLayout.showContent();
                            }
                        }
                    });

                } else {
                    // A failure with code 1006 and a non-empty message shows the close overlay
                    // instead of the error view. Any other non-empty message is toasted, and every
                    // remaining failure ends in the error view, whose retry reloads.
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        if (response.getCode() == 1006) {
                            closeView.setVisibility(View.VISIBLE);
                            progressLayout.showContent();
                            return;
                        }
                        showToast(response.getReturnMsg());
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
     * Follows the shop, or unfollows it if already followed. It requires a positive shopInfoId and
     * a logged-in user; otherwise it toasts or opens the login screen and sends nothing.
     */
    private void toggleCollect() {
        // 未选择药店，
        if (shopInfoId <= 0) {
            showToast("药店信息有误");
            return;
        }

        // 判断是否登录
        if (!EgoDrugApplication.getInstance().isLogined()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            return;
        }

        JsonResponseCallback callback = new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    if (isCollected) {
                        showToast("取消关注成功");
                        //取消收藏的若是主药店，清除主药店
                        if (!StringUtil2.isEmpty(UserSession.getInstance().getMainStoreId())) {
                            // Example: a stored main store id of "123" and a shopInfoId of 123
                            // clear the main store after an unfollow. A stored id that is not a
                            // number makes parseLong throw NumberFormatException.
                            long mainShopId = Long.parseLong(UserSession.getInstance().getMainStoreId());
                            if (mainShopId == shopInfoId) {
                                UserSession.getInstance().setMainStoreId("");
                            }
                        }
                        isCollected = false;
                    } else {
                        showToast("关注成功");
                        isCollected = true;
                    }

                    // The icon changes 500 ms after the toast. A failed response leaves both
                    // isCollected and the icon unchanged.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateCollectIcon();
                        }
                    }, 500);
                } else {
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        showToast(response.getReturnMsg());
                    }
                }
            }
        };

        // The API is chosen from the state before the request; isCollected flips only in the
        // success callback.
        if (isCollected) {
            ShopApi.cancelShopCollection(shopInfoId, callback);
        } else {
            ShopApi.collectShop(shopInfoId, callback);
        }
    }

    /**
     * A single listener for every clickable header and tab view, dispatched on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Back and close both finish the host activity, which closes this screen along
                // with it.
                case R.id.iv_left_back:
                    getActivity().finish();
                    break;
                case R.id.iv_close:
                    getActivity().finish();
                    break;
                case R.id.iv_left_sm:
                    // The scan result arrives through the listener. The scanned medicine's name is
                    // used as the search text within this shop.
                    ScanActivity.enterActivity(activity, new ScanActivity.
                            ScanResultListener() {
                        @Override
                        public void onScanResult(ScanResultModel result) {
                            // Only scan type 0 is acted on; other scan types return without any
                            // feedback.
                            if (result.getScanType()== 0) {
                                MedicineInfoBean medicineInfoBean = result.getMedicine();
                                if (medicineInfoBean == null) {
                                    showToast("未扫描到药品信息");
                                }else {
                                    String drugName = medicineInfoBean.getMedicineName();
                                    if (shopInfo != null) {
                                        MedicineSearchActivity.enterActivity(getActivity(),shopInfo,isHome, drugName);
                                    }else {
                                        showToast("未获取到药店信息");
                                    }
                                }
                            }
                        }
                    });
                    break;
                case R.id.tv_search:
                    if (shopInfo != null) {
                        MedicineSearchActivity.enterActivity(getActivity(),shopInfo,isHome);
                    }else {
                        showToast("未获取到药店信息");
                    }
                    break;
                case R.id.lay_collect://加入收藏
                    toggleCollect();
                    break;
                case R.id.iv_chat:
                    // 咨询
                    if (shopInfo == null) {
                        showToast("未获取到药店信息");
                        return;
                    }
                    if(EgoDrugApplication.getInstance().isLogined()) {
                        ExtChatShopInfo info = new ExtChatShopInfo();
                        // Concatenating with an empty string turns the numeric shop id into the
                        // string the chat info holds.
                        info.setSHOPINFOID(shopInfo.getShopInfoId() + "");
                        info.setIMGURL(shopInfo.getLogoImg());
                        info.setNICKNAME(shopInfo.getName());
                        info.setPHONE(shopInfo.getFixNumber());
                        ChatActivity.enterActivity(getActivity(), shopInfo.getHuanxinid(), info);
                    }else{
                        Intent intent =new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }
                    break;
                case R.id.iv_call:
                    // 打电话
                    if (shopInfo == null) {
                        showToast("未获取到药店信息");
                        return;
                    }
                    String phoneNum = shopInfo.getFixNumber();
                    if (!StringUtil2.isEmpty(phoneNum)) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        showToast("对不起，店家尚未留下联系电话");
                    }
                    break;
                case R.id.iv_msg:
                    // Unlike chat, the message button only toasts a login hint when logged out and
                    // does not open the login screen.
                    if (EgoDrugApplication.getInstance().isLogined()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ConversationActivity.class);
                        startActivity(intent);
                    } else {
                        showToastRes(R.string.please_login_hint);
                    }
                    break;
                // Tab views map to selectTab indices 0 to 3; selectTab then maps 0, 2 and 3 onto
                // pager pages 0, 1 and 2.
                case R.id.lay_shop_home:
                    selectTab(0);
                    break;
                case R.id.lay_shop_medicine:
                    selectTab(1);
                    break;
                case R.id.lay_shop_evaluate:
                    selectTab(2);
                    break;
                case R.id.lay_shop_aptitude:
                    selectTab(3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requires a non-null shopInfo. It sets the open or rest icon, the images, the name, the
     * follow button and the medicine count.
     */
    private void updateShopUi() {
        // Only status 1 can show the open icon, and even then the current time must fall strictly
        // inside the service hours.
        if (shopInfo.getOpenStatus() == 1) {
            //在营业时间内，也要考虑实时营业状态
            shopStatusImage.setImageResource(R.drawable.icon_shopstatus);
            String startTime = shopInfo.getServiceStartTime();
            String endTime = shopInfo.getServiceEndTime();
            //截取当前的时间
            SimpleDateFormat sdf = new SimpleDateFormat("HH.mm");
            String nowTime = sdf.format(new Date());
            if (!StringUtil2.isEmpty(startTime) && !StringUtil2.isEmpty(endTime) && !StringUtil2.isEmpty(nowTime)) {
                //替换冒号
                startTime = startTime.replace(":",".");
                endTime = endTime.replace(":",".");
                // Two-digit minutes keep the decimal order the same as the clock order, for
                // example 8.05 < 8.30. A value that does not parse makes parseFloat throw
                // NumberFormatException.
                float startTimeF = Float.parseFloat(startTime);
                float endTimeF = Float.parseFloat(endTime);
                float nowTimeF = Float.parseFloat(nowTime);
                if (!(nowTimeF > startTimeF && nowTimeF < endTimeF)) {
                    //显示休息状态
                    shopStatusImage.setImageResource(R.drawable.icon_rest);
                }
            }

        }else {
            shopStatusImage.setImageResource(R.drawable.icon_rest);
        }

        // Both branches call the loader with the same options; only the address passed differs.
        if(!StringUtil2.isEmpty(shopInfo.getSignboardImg())){
            CachedImageLoader.getInstance().displayImage(shopInfo.getSignboardImg(),signageImage, ImageOptions.shopSignOptions());
        }else{
            CachedImageLoader.getInstance().displayImage("",signageImage,ImageOptions.shopSignOptions());
        }
        if(!StringUtil2.isEmpty(shopInfo.getLogoImg())){
            CachedImageLoader.getInstance().displayImage(shopInfo.getLogoImg(),logoImage, ImageOptions.noShopLogoOptions());
        }else{
            CachedImageLoader.getInstance().displayImage("",logoImage, ImageOptions.noShopLogoOptions());
        }

        storeNameText.setText(shopInfo.getName());
        // The follow icon here comes from shopInfo, matching isCollected as it was just set by the
        // load.
        if (isHome) {//首页进，没有收藏
            collectLayout.setVisibility(View.GONE);
        }else {
            collectLayout.setVisibility(View.VISIBLE);

            if (shopInfo.isCollect()) {
                collectImage.setImageResource(R.drawable.ic_store_collect);
            } else {
                collectImage.setImageResource(R.drawable.ic_store_default);
            }

        }
        // Appending an empty string passes a CharSequence; setText with a bare int would treat the
        // count as a string resource id.
        medicineNumText.setText(shopInfo.getShopMedicineCount()+"");
    }

    /**
     * 处理分页切换
     *
     * @param index 0首页 1预定药品，2评价，3资质
     */
    private void selectTab(int index) {
        // Indices outside 0 to 3 are ignored.
        if (index < 0 || index > 3) {
            return;
        }

        // Index 1 opens a separate screen, so the underlines and the current pager page are left
        // as they were.
        if (index != 1) {
            rootView.findViewById(R.id.v_line_shop_home).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.v_line_shop_evaluate).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.v_line_shop_aptitude).setVisibility(View.INVISIBLE);
        }

        switch (index) {
            case 0:// 店铺主页
                rootView.findViewById(R.id.v_line_shop_home).setVisibility(View.VISIBLE);
                pager.setCurrentItem(0);
                break;
            case 1://在售药品，跳转单独的页面
                // With no shop loaded yet, tapping the medicine tab does nothing.
                if (shopInfo != null) {
                    MedicineTypeFilterSearchActivity.enterActivity(activity, shopInfo);
                }
                break;
            case 2:// 评价列表
                rootView.findViewById(R.id.v_line_shop_evaluate).setVisibility(View.VISIBLE);
                pager.setCurrentItem(1);
                break;
            case 3:// 店铺资质
                rootView.findViewById(R.id.v_line_shop_aptitude).setVisibility(View.VISIBLE);
                pager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the follow icon from isCollected, not from shopInfo, so it reflects the latest
     * successful toggle.
     */
    private void updateCollectIcon(){
        if (isCollected) {
            collectImage.setImageResource(R.drawable.ic_store_collect);
        } else {
            collectImage.setImageResource(R.drawable.ic_store_default);
        }
    }

    /**
     * Switches the screen to another shop. The evaluation fragment gets the new id immediately,
     * and the shop itself is reloaded now, or on the next onResume if the views do not exist yet.
     */
    public void updateShop(long shopInfoId, boolean isHome) {
        this.shopInfoId = shopInfoId;
        this.isHome = isHome;
        if (evaluateFragment != null) {
            evaluateFragment.setShopInfoId(shopInfoId);
        }
        //1，先把progressbar设置为可见，然后刷新页面
        if (progressLayout != null) {
            // progressLayout is non-null only after onCreateView has bound the views, so loading
            // here can safely show progress.
            loadShopInfo(false);
        }else {//2，记录，onResume中刷新
            pendingRefresh = true;
        }
    }

}
