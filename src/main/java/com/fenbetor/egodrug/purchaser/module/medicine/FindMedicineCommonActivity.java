/*
 * Drives a medicine search screen that lists results near the user's location. When nothing is
 * found, or the screen is opened for consultation, it shows a form for sending a find-medicine
 * request with up to three photo slots. onCreate reads the intent extras, binds the views, wires
 * the listeners and then asks for a location; searchMedicine refuses to run until coordinates
 * exist. Each search goes through MedicineRequests with the current keyword, page and scope, and
 * searchCallback merges the pages into medicineList and decides whether the result list, the empty
 * hint or the consult panel is shown. One adapter shows both results and saved search history,
 * switched by its mode, with history arriving through the handler. The consult form keeps photo
 * paths in imagePaths, fed by camera and gallery results, and submitConsult uploads them with the
 * form fields.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.button.UIButton;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.SearchHistoryBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.FindMedicineModel;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.ScanResultModel;
import com.fenbetor.egodrug.purchaser.module.barcode.ScanActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.search.adapter.MedicineSearchAdapter;
import com.fenbetor.egodrug.purchaser.photo.GalleryGridActivity;
import com.fenbetor.egodrug.purchaser.photo.GalleryImageAdapter;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 查找药品页面
 */
public class FindMedicineCommonActivity extends BaseActivity {
    // 进入类型，3.咨询查找药品
    private int enterType;

    // 传入的药品信息
    private MedicineInfoBean medicine;

    // 传入的店铺信息
    private ShopInfoBean shopInfo;

    // 是否可切换 true,支持本店铺和城市切换 false,不支持，只查询所属范围
    private boolean canSwitch;

    // 查询范围 0,本店 1，全库
    private int searchScope;

    /**
     * 页码索引
     */
    private int pageIndex;

    // 位置信息
    private LatLng location;

    // 城市名称
    private String cityName;

    // 是否可刷新界面
    private boolean isResumed;

    // 咨询拍摄照片地址
    private Uri takePhotoUri;

    // 空提示布局
    private LinearLayout emptyLayout;
    /**
     * Filled by searchCallback with an HTML-formatted message that highlights the keyword the user
     * typed.
     */
    private TextView emptyLabel;
    /**
     * Tapping it opens the consult panel through ClickHandler.
     */
    private UIButton emptyButton;

    // 搜索布局
    private View searchBar;

    /**
     * Finishes the activity when clicked.
     */
    private View backButton;
    /**
     * Holds the search text. Searches read it trimmed, and clearing it reloads the search history.
     */
    private EditText keywordEdit;
    /**
     * Visible only while keywordEdit has text. Tapping it empties the box, which in turn reloads
     * the history.
     */
    private ImageView clearButton;
    /**
     * Holds the search button (top_right_btn). It stays hidden until the keyword box has text.
     */
    private View rightLayout;
    /**
     * Starts a barcode scan. It is hidden when the shop-only scope is chosen and shown again for
     * the whole-library scope.
     */
    private ImageView scanButton;

    /**
     * Shows a spinner during the first located search. Every search outcome and every location
     * outcome hides it again.
     */
    private ProgressLayout progressLayout;
    /**
     * Pull-to-refresh container. It is disabled while history is shown and re-enabled after the
     * first successful search.
     */
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Paged list that asks for the next page through its load-more listener.
     */
    private EndlessListView resultList;
    private MedicineSearchAdapter resultAdapter;
    /**
     * Scope picker overlay. The switch toggles it, tapping it hides it, and choosing either tab
     * hides it too.
     */
    private View coverView;
    /**
     * Selects searchScope 0 (this shop).
     */
    private TextView shopTab;
    /**
     * Selects searchScope 1 (whole library).
     */
    private TextView cityTab;

    // 切换模块
    private View switchLayout;
    /**
     * Shows the label of the currently chosen scope.
     */
    private TextView switchText;

    // 咨询布局
    private View consultLayout;
    /**
     * Shown by showConsultPanel only when a keyword exists, to apologise that the keyword was not
     * found.
     */
    private TextView sorryText;
    /**
     * Required field. submitConsult refuses to send without it, and scans or the keyword prefill
     * it.
     */
    private EditText medicineNameEdit;
    /**
     * Scans a barcode and copies the medicine's name, manufacturer and specification into the
     * form.
     */
    private View consultScanButton;
    private EditText manufacturerEdit;
    /**
     * Optional field, sent only when non-empty.
     */
    private EditText specificationEdit;
    /**
     * Free-text remark, capped at 100 characters by its text watcher.
     */
    private EditText remarkEdit;
    /**
     * Sends the request, locating the user first if no city is known yet.
     */
    private View sendButton;

    /**
     * Photo slots in order. Each shows either a chosen image or the add placeholder.
     */
    private ImageView img1, img2, img3;
    /**
     * Slot containers. refreshImageViews shows one more than the number of photos, up to all
     * three.
     */
    private View imgLayout1, imgLayout2, imgLayout3;
    /**
     * Delete buttons, visible only on slots that hold a photo.
     */
    private View deleteBtn1, deleteBtn2, deleteBtn3;

    /**
     * Search results shared with the adapter. Page 1 replaces it and later pages append to it.
     */
    private List<MedicineInfoBean> medicineList;
    /**
     * Search history shared with the adapter. The handler refills it in place so the adapter's
     * reference stays valid.
     */
    private List<SearchHistoryBean> historyList;

    /**
     * Results per page. A page shorter than this ends paging.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Set once a page comes back short. It blocks further load-more requests until a new search
     * resets it.
     */
    private boolean noMoreData;
    /**
     * Last searched text. It also supplies the medicine name shown in the consult panel.
     */
    private String keyword;
    private List<String> imagePaths;

    /**
     * Reused for both the photo picker sheet and the success alert, so listeners dismiss whichever
     * one is current.
     */
    private AlertView alertView;

    /**
     * 从咨询模块跳转到查询模块
     */
    public static void enterActivityFromConsult(Context context, MedicineInfoBean medicine) {
        // Only enterType 3 and the optional medicine are passed. Without shopInfo or isCanSwitch
        // the screen searches city-wide and shows no scope switch.
        Intent intent = new Intent(context, FindMedicineCommonActivity.class);
        intent.putExtra("enterType", 3);
        if(medicine != null) {
            intent.putExtra("medicine", medicine);
        }
        context.startActivity(intent);
    }

    /**
     * Collections are created here, before onCreate, because the adapter built in setupResultList
     * wraps these same list instances.
     */
    public FindMedicineCommonActivity() {
        medicineList = new ArrayList<>();
        historyList = new ArrayList<>();
        noMoreData = false;
        keyword = "";
        imagePaths = new ArrayList<>();
    }

    /**
     * The order of steps matters: initViews reads canSwitch from the extras, setupResultList reads
     * shopInfo, and loadData needs the adapter and handler already in place because the history
     * load and the keyword setText both reach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_medicine_common);

        loadIntentExtras();
        initViews();
        initListeners();
        loadData();
    }

    /**
     * Defaults apply when an extra is absent: enterType 1, canSwitch false, and null for medicine
     * and shopInfo.
     */
    private void loadIntentExtras() {
        enterType = getIntent().getIntExtra("enterType", 1);
        medicine = (MedicineInfoBean) getIntent().getSerializableExtra("medicine");
        shopInfo = (ShopInfoBean) getIntent().getSerializableExtra("shopInfo");
        canSwitch = getIntent().getBooleanExtra("isCanSwitch", false);
    }

    /**
     * The right layout starts hidden and only the text watcher reveals it once the keyword box has
     * text. The scope switch appears only when canSwitch is true.
     */
    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.llyt_empty);
        emptyLabel = (TextView) findViewById(R.id.tv_emptylabel);
        emptyLabel.setText("");
        emptyButton = (UIButton) findViewById(R.id.btn_empty);

        searchBar = findViewById(R.id.include_word_search_bar);
        backButton = searchBar.findViewById(R.id.top_left_value);

        keywordEdit = (EditText) searchBar.findViewById(R.id.module_edit_title);
        keywordEdit.setHint("请输入药品名称");
        clearButton = (ImageView) searchBar.findViewById(R.id.top_right_two_btn);
        scanButton = (ImageView) searchBar.findViewById(R.id.top_right_scan);
        scanButton.setVisibility(View.VISIBLE);
        rightLayout = searchBar.findViewById(R.id.top_right_layout);
        rightLayout.setVisibility(View.GONE);
        rightLayout.findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.prv_word_search);
        resultList = (EndlessListView) findViewById(R.id.lv_word_search);

        coverView = findViewById(R.id.lay_cover);
        shopTab = (TextView) findViewById(R.id.btn_shop);
        cityTab = (TextView) findViewById(R.id.btn_city);

        switchLayout = findViewById(R.id.lay_switch);
        switchText = (TextView) findViewById(R.id.tv_switch);
        if (canSwitch) {
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
        }

        consultLayout = findViewById(R.id.lay_consult);
        sorryText = (TextView) findViewById(R.id.tv_sorry);
        medicineNameEdit = (EditText) findViewById(R.id.et_medicine_name);
        consultScanButton = findViewById(R.id.iv_scan_consult);
        manufacturerEdit = (EditText) findViewById(R.id.et_manufacturer);
        specificationEdit = (EditText) findViewById(R.id.et_specification);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        sendButton = findViewById(R.id.tv_send);
        img1 = (ImageView) findViewById(R.id.iv_img_1);
        img2 = (ImageView) findViewById(R.id.iv_img_2);
        img3 = (ImageView) findViewById(R.id.iv_img_3);
        imgLayout1 = findViewById(R.id.lay_img_1);
        imgLayout2 = findViewById(R.id.lay_img_2);
        imgLayout3 = findViewById(R.id.lay_img_3);
        deleteBtn1 = findViewById(R.id.iv_delete_1);
        deleteBtn2 = findViewById(R.id.iv_delete_2);
        deleteBtn3 = findViewById(R.id.iv_delete_3);
    }

    private void initListeners() {
        setupSearchBar();
        setupResultList();
        setupConsultListeners();
    }

    /**
     * A fresh ClickHandler is created for each view, but they all dispatch on view id, so
     * behaviour does not depend on which instance handles a click.
     */
    private void setupSearchBar() {
        emptyButton.setOnClickListener(new ClickHandler());
        backButton.setOnClickListener(new ClickHandler());
        keywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search or done action, or a hardware Enter key on
                // key-down, so one Enter press does not search twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String key = keywordEdit.getText().toString().trim();
                    // A blank or whitespace-only entry is rejected with a toast instead of
                    // searching. The keyboard is hidden in both cases.
                    if (StringUtil2.isEmpty(key)) {
                        makeToast("请输入药品名称");
                    } else {
                        keyword = key;
                        noMoreData = false;
                        searchMedicine(keyword, 1, false);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keywordEdit.getWindowToken(), 0);
                }
                // Returning false lets the editor keep its default handling of the action.
                return false;
            }
        });
        // Touching the box while results are showing (mode 100) switches the list back to history.
        // The touch is not consumed, so focus and the cursor still work.
        keywordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (resultAdapter.getMode() == 100) {
                    showSearchHistory();
                }
                return false;
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear and search controls only while there is text to act on.
                if (keywordEdit.getText().length() > 0) {
                    rightLayout.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    rightLayout.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    // Clearing the box reloads the search history with the same arguments
                    // showSearchHistory uses.
                    SearchHistoryHelper.loadHistoryByType(handler, 0, 0, 20);
                }
            }
        });

        clearButton.setOnClickListener(new ClickHandler());
        scanButton.setOnClickListener(new ClickHandler());
        searchBar.findViewById(R.id.top_right_btn).setOnClickListener(new ClickHandler());

        switchLayout.setOnClickListener(new ClickHandler());
        coverView.setOnClickListener(new ClickHandler());
        shopTab.setOnClickListener(new ClickHandler());
        cityTab.setOnClickListener(new ClickHandler());
    }

    private void setupResultList() {
        // The adapter wraps the same list instances the activity mutates, so notifyDataSetChanged
        // is enough to refresh it.
        resultAdapter = new MedicineSearchAdapter(this, medicineList, historyList);
        resultAdapter.setShowShopNum(shopInfo == null);
        // Prices are shown only when an entry shop is given and its type code equals 102.
        resultAdapter.setShowPrice(shopInfo != null && shopInfo.getDrugstoreTypeCode() == 102);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode 100 means the rows come from medicineList, so the position indexes it
                // directly.
                if (resultAdapter.getMode() == 100) {
                    MedicineInfoBean model = medicineList.get(position);
                    if (model != null) {
                        // Without a shop, or in whole-library scope, a medicine listed by any shop
                        // opens shop selection, and one listed by no shop opens the plain medicine
                        // detail.
                        if (shopInfo == null || searchScope == 1) {  // 跳转到药品所在店铺列表
                            if (model.getShopAddedNums() > 0 || model.getSyjAddedNums() > 0) {
                                MedicineSearchSelectShopActivity.enterActivity(FindMedicineCommonActivity.this, model);
                            } else {
                                ShopMedicineDetailActivity.enterActivity(FindMedicineCommonActivity.this, model.getMedicineId());
                            }
                        } else {  // 直接选中当前店铺，跳转到药品详情
                            // In shop scope the detail needs both the shop id and the shop
                            // medicine id. Rows lacking the latter do nothing.
                            if (model.getShopMedicineId() != null) {
                                ShopMedicineDetailActivity.enterActivity(FindMedicineCommonActivity.this,
                                        shopInfo.getDrugstoreInfoId(), model.getShopMedicineId());
                            }
                        }
                    }
                } else {
                    // In history mode position 0 maps to no entry, so position n reads historyList
                    // entry n-1. For example, tapping position 3 searches the third history entry.
                    if (position > 0 && position <= historyList.size()) {
                        SearchHistoryBean bean = historyList.get(position - 1);
                        String key = bean.getContent().trim();
                        if (StringUtil2.isEmpty(key)) {
                            makeToast("请输入药品名称");
                        } else {
                            keyword = key;
                            keywordEdit.setText(key);
                            noMoreData = false;
                            searchMedicine(keyword, 1, false);
                        }
                    }
                }
            }
        });
        resultList.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging only applies to results. With no keyword, nothing is requested and the
                // footer is not completed here.
                if (resultAdapter.getMode() == 100 && !noMoreData) {
                    if (!StringUtil2.isEmpty(keyword)) {
                        // Requests the page after the last one asked for. For example, after page
                        // 2 it asks for page 3, and searchCallback rolls pageIndex back if that
                        // page fails.
                        int pageIndex = FindMedicineCommonActivity.this.pageIndex + 1;
                        searchMedicine(keyword, pageIndex, true);
                    }
                } else {
                    resultList.onLoadMoreComplete();
                }
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Pull-to-refresh reloads page 1 from the current box text. In history mode it
                // simply ends the refresh.
                if (resultAdapter.getMode() == 100) {
                    String key = keywordEdit.getText().toString().trim();
                    if (StringUtil2.isEmpty(key)) {
                        makeToast("请输入药品名称");
                        refreshLayout.refreshComplete();
                    } else {
                        keyword = key;
                        noMoreData = false;
                        searchMedicine(keyword, 1, true);
                    }
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only when the first row sits exactly at the top may the refresh container
                // intercept touches again, so a pull starts a refresh only from the very top.
                if (firstVisibleItem == 0) {
                    View topChildView = resultList.getChildAt(0);
                    if (topChildView != null && topChildView.getTop() == 0) {
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }

    /**
     * These views use the clickListener field, not ClickHandler. The field is already initialised
     * because field initialisers run before onCreate.
     */
    private void setupConsultListeners() {
        consultScanButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        img1.setOnClickListener(clickListener);
        img2.setOnClickListener(clickListener);
        img3.setOnClickListener(clickListener);
        deleteBtn1.setOnClickListener(clickListener);
        deleteBtn2.setOnClickListener(clickListener);
        deleteBtn3.setOnClickListener(clickListener);

        remarkEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Caps the remark at 100 characters. For example, pasting 105 characters truncates
                // it to 100 and moves the cursor to the end. The setText call re-enters this
                // watcher, but the length is then exactly 100, so it stops.
                if (text.length() > 100) {
                    makeToast("最多只能输入100个字哦");
                    remarkEdit.setText(text.substring(0, 100));
                    remarkEdit.setSelection(remarkEdit.getText().toString().length());
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_send:
                    // With no city known yet, sending triggers a location request whose callback
                    // then calls submitConsult, because the request needs cityName.
                    if (StringUtil2.isEmpty(cityName)) {
                        locateThenRun(true);
                    } else {
                        submitConsult();
                    }
                    break;
                case R.id.iv_scan_consult:
                    ScanActivity.enterActivity(FindMedicineCommonActivity.this, new ScanActivity.ScanResultListener() {
                        @Override
                        public void onScanResult(ScanResultModel result) {
                            // Only scan type 0 carrying a medicine fills the form. Other scan
                            // results are ignored here.
                            if (result != null && result.getScanType() == 0) {
                                if (result.getMedicine() != null) {
                                    medicineNameEdit.setText(result.getMedicine().getMedicineName());
                                    manufacturerEdit.setText(result.getMedicine().getManufacturer());
                                    specificationEdit.setText(result.getMedicine().getSpecification());
                                }
                            }
                        }
                    });
                    break;
                // Image taps pass type 1 (add) and delete taps pass type 2, each with its 1-based
                // slot index.
                case R.id.iv_img_1:
                    onImageAction(1, 1);
                    break;
                case R.id.iv_img_2:
                    onImageAction(2, 1);
                    break;
                case R.id.iv_img_3:
                    onImageAction(3, 1);
                    break;
                case R.id.iv_delete_1:
                    onImageAction(1, 2);
                    break;
                case R.id.iv_delete_2:
                    onImageAction(2, 2);
                    break;
                case R.id.iv_delete_3:
                    onImageAction(3, 2);
                    break;
            }
        }
    };

    /**
     * With enterType 3 and no medicine the consult form opens straight away, otherwise history is
     * shown. The location request always runs, and when a medicine is given it also starts that
     * medicine's search once located.
     */
    private void loadData() {
        if (enterType == 3 && medicine == null) {
            showConsultPanel(true);
        } else {
            showSearchHistory();
        }
        locateThenRun(false);
        refreshImageViews();
        if (medicine != null) {
            // Setting the text fires the watcher, which reveals the clear and search controls. The
            // search itself runs from locateThenRun after the location arrives.
            keywordEdit.setText(medicine.getMedicineName());
            keyword = medicine.getMedicineName();
            noMoreData = false;
        }
    }

    /**
     * The keyword is saved to history before the location check, so even a search that cannot run
     * is recorded. isHide is passed through to the request unchanged.
     */
    private void searchMedicine(String key, int pageIndex, boolean isHide) {
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setContent(key);
        bean.setType(0);
        SearchHistoryHelper.saveHistory(bean);
        // Searching needs coordinates. Without them every loading indicator is cleared so a pull
        // or load-more does not keep spinning.
        if (location == null || location.latitude < 0.001 || location.longitude < 0.001) {
            makeToast("获取当前位置失败，无法查找");
            refreshLayout.refreshComplete();
            resultList.onLoadMoreComplete();
            progressLayout.hideProgress();
        } else {
            Map<String, Object> inMap = new java.util.HashMap<>();
            inMap.put("medicineName", key);
            inMap.put("queryText", key);
            inMap.put("lat", location.latitude);
            inMap.put("lng", location.longitude);
            // The field is set before the request so searchCallback can tell page 1 (replace) from
            // later pages (append) and roll the index back on failure.
            this.pageIndex = pageIndex;
            inMap.put("page", this.pageIndex);
            inMap.put("limit", PAGE_SIZE);
            // Searches this shop when switching is allowed and scope 0 is chosen, otherwise the
            // city. This branch needs shopInfo to be non-null. Without switching, having a shop
            // alone decides the target.
            if (canSwitch) {
                if (searchScope == 0) {
                    inMap.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());
                    resultAdapter.setShowShopNum(false);
                    MedicineRequests.searchShopMedicines(inMap, searchCallback, isHide);
                } else {
                    inMap.put("cityName", cityName);
                    resultAdapter.setShowShopNum(true);
                    MedicineRequests.searchMedicines(inMap, searchCallback, isHide);
                }
            } else {
                if (shopInfo != null) {
                    inMap.put("drugstoreInfoId", shopInfo.getDrugstoreInfoId());
                    resultAdapter.setShowShopNum(false);
                    MedicineRequests.searchShopMedicines(inMap, searchCallback, isHide);
                } else {
                    inMap.put("cityName", cityName);
                    resultAdapter.setShowShopNum(true);
                    MedicineRequests.searchMedicines(inMap, searchCallback, isHide);
                }
            }
        }
    }

    /**
     * Disables pull-to-refresh while history is shown. The handler receives the loaded list with
     * message 1003.
     */
    private void showSearchHistory() {
        refreshLayout.setEnabled(false);
        SearchHistoryHelper.loadHistoryByType(handler, 0, 0, 20);
    }

    /**
     * isResumed is true between onStart and onStop. searchCallback uses it to decide whether to
     * toast and whether an empty result should replace the list.
     */
    @Override
    public void onStart() {
        super.onStart();
        isResumed = true;
    }

    @Override
    public void onStop() {
        isResumed = false;
        super.onStop();
    }

    /**
     * isToConsult true sends the consult form once located. Otherwise a given medicine is
     * searched, and without one only the spinner is hidden. The spinner is shown up front only in
     * the medicine-search case.
     */
    private void locateThenRun(final boolean isToConsult) {
        // 定位
        if (!isToConsult && medicine != null) {
            progressLayout.showProgress();
        }
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(LatLng latLng, String city, String address) {
                // Stores the coordinates and city that searchMedicine and submitConsult both read.
                location = latLng;
                cityName = city;
                if (isToConsult) {
                    submitConsult();
                } else if (medicine != null) {
                    searchMedicine(medicine.getMedicineName(), 1, true);
                } else {
                    progressLayout.hideProgress();
                }
            }

            @Override
            public void onError(String msg) {
                makeToast("定位失败");
                progressLayout.hideProgress();
            }
        });
    }

    /**
     * Clears LocationHelper's callbacks before the activity is destroyed, including the one
     * registered by locateThenRun.
     */
    @Override
    public void onDestroy() {
        LocationHelper.getInstance().clearCallbacks();
        super.onDestroy();
    }

    /**
     * Loading indicators are reset first, whatever the return code, so no spinner stays up after
     * any response.
     */
    private JsonResponseCallback searchCallback = new JsonResponseCallback(this) {
        @Override
        public void onSuccess(ResponseEntity response) {
            refreshLayout.refreshComplete();
            refreshLayout.setEnabled(true);
            refreshLayout.setPullToRefresh(true);
            progressLayout.hideProgress();
            resultList.setFooterVisible(true);
            resultList.onLoadMoreComplete();

            // Return code 1 means success here. Page 1 or lower clears earlier results, so a new
            // search replaces them and later pages append.
            if (response.getReturnCode() == 1) {
                List<MedicineInfoBean> drugList = (List<MedicineInfoBean>) response.getList();
                if (pageIndex <= 1) {
                    medicineList.clear();
                }
                medicineList.addAll(drugList);

                // A short page ends paging. For example, 13 items means no more data. A full 20
                // allows one more request, which may come back empty.
                if (drugList.size() < PAGE_SIZE) {
                    noMoreData = true;
                    resultList.setCanLoadMore(false);
                } else {
                    resultList.setCanLoadMore(true);
                }
                resultAdapter.setMode(100);
                resultAdapter.notifyDataSetChanged();
                // Results are shown when there are any, and also when the activity is not started,
                // so the empty or consult views change only while it is visible.
                if (medicineList.size() > 0 || !isResumed) {
                    showConsultPanel(false);
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    // An empty result on a consult entry opens the form directly. Other entries
                    // show the empty hint with the typed keyword highlighted.
                    if (enterType == 3) {
                        showConsultPanel(true);
                        refreshLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        showConsultPanel(false);
                        makeToast("抱歉，未查找到相关药品信息");
                        refreshLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        String inputKeyword = keywordEdit.getText().toString().trim();
                        String text = "抱歉，未找到您" + "需要的" +
                                "<font color=\"#d13e0f\">\"" + inputKeyword + "\"</font>药品，您可以提交药品信息，药店药师将会给您回复";
                        emptyLabel.setText(Html.fromHtml(text));
                    }
                }
            } else {
                // A failed page rolls the index back so the next load-more retries that page. For
                // example, if page 3 fails, pageIndex returns to 2.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                if (!StringUtil2.isEmpty(response.getReturnMsg()) && isResumed) {
                    makeToast(response.getReturnMsg());
                }
            }

            // The footer is hidden when there is nothing listed, so an empty list shows no loading
            // row.
            if (medicineList.size() <= 0) {
                resultList.setFooterVisible(false);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Mirrors the success path's cleanup and page rollback after the base class handles
            // the error.
            super.onError(error);
            refreshLayout.refreshComplete();
            resultList.onLoadMoreComplete();
            progressLayout.hideProgress();
            if (pageIndex > 1) {
                pageIndex--;
            }

            if (medicineList.size() <= 0) {
                resultList.setFooterVisible(false);
            }
        }
    };

    /**
     * 处理搜索历史数据的Handler
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1003: {
                    // The local list shadows the field. Its contents are copied into the field so
                    // the adapter's list instance stays the same.
                    List<SearchHistoryBean> historyList = (List<SearchHistoryBean>) msg.obj;

                    FindMedicineCommonActivity.this.historyList.clear();
                    FindMedicineCommonActivity.this.historyList.addAll(historyList);

                    resultList.setFooterVisible(false);
                    // Mode 101 marks the rows as history, which changes how item clicks, touches,
                    // refresh and paging behave.
                    resultAdapter.setMode(101);
                    resultAdapter.notifyDataSetChanged();
                    // A non-empty history hides the consult panel. An empty one leaves it as it
                    // is.
                    if (FindMedicineCommonActivity.this.historyList.size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        showConsultPanel(false);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * 刷新图片
     */
    private void refreshImageViews() {
        // Shows each stored photo plus one add placeholder in the next slot. For example, with 1
        // photo, slot 1 shows it with a delete button, slot 2 shows the placeholder and slot 3 is
        // hidden. With 3 or more photos, all three slots show images.
        if (imagePaths.size() <= 0) {
            imgLayout1.setVisibility(View.VISIBLE);
            img1.setImageResource(R.drawable.icon_evaluate);
            deleteBtn1.setVisibility(View.GONE);
            imgLayout2.setVisibility(View.GONE);
            imgLayout3.setVisibility(View.GONE);
        } else if (imagePaths.size() == 1) {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), img1, ImageOptions.consultOptions());
            deleteBtn1.setVisibility(View.VISIBLE);
            imgLayout2.setVisibility(View.VISIBLE);
            img2.setImageResource(R.drawable.icon_evaluate);
            deleteBtn2.setVisibility(View.GONE);
            imgLayout3.setVisibility(View.GONE);
        } else if (imagePaths.size() == 2) {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), img1, ImageOptions.consultOptions());
            deleteBtn1.setVisibility(View.VISIBLE);
            imgLayout2.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(1), img2, ImageOptions.consultOptions());
            deleteBtn2.setVisibility(View.VISIBLE);
            imgLayout3.setVisibility(View.VISIBLE);
            img3.setImageResource(R.drawable.icon_evaluate);
            deleteBtn3.setVisibility(View.GONE);
        } else {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), img1, ImageOptions.consultOptions());
            deleteBtn1.setVisibility(View.VISIBLE);
            imgLayout2.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(1), img2, ImageOptions.consultOptions());
            deleteBtn2.setVisibility(View.VISIBLE);
            imgLayout3.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(2), img3, ImageOptions.consultOptions());
            deleteBtn3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 图片事件处理
     *
     * @param type  1,添加照片 2,删除图片
     */
    private void onImageAction(int index, int type) {
        // Only the first empty slot opens the picker. For example, with 1 photo, tapping slot 2
        // (index 2 = size 1 + 1) opens it, while tapping slot 1 does nothing.
        if (type == 1) {
            if (index == imagePaths.size() + 1) {
                showImagePicker();
            }
        } else if (type == 2) {
            // Deleting removes entry index-1 and shifts later photos left, then redraws.
            // Out-of-range indices are ignored.
            if (index > 0 && index <= imagePaths.size()) {
                imagePaths.remove(index - 1);
                refreshImageViews();
            }
        }
    }

    /**
     * 显示图片选择弹出框
     */
    private void showImagePicker() {
        alertView = new AlertView(null, null, "取消", null,
                new String[]{"拍照", "从手机相册中选择"}, mContext, AlertView.Style.ActionSheet,
                new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        alertView.dismiss();

                        // 拍照 1
                        if (position == 0) {
                            // The timestamp to the second becomes the file name, so two captures
                            // in the same second would use the same file.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            String fileName = dateFormat.format(new Date());

                            // 指定输出文件地址
                            final Uri takeUri = Uri.fromFile(new File(
                                    EgoDrugApplication.getInstance().getExternalFilesDir(null), fileName + ".jpg"));
                            // The capture target is kept in a field because onActivityResult gets
                            // no path back for it.
                            takePhotoUri = takeUri;
                            final Intent intentPhoto = new Intent("android.media.action.IMAGE_CAPTURE")
                                    .putExtra(MediaStore.EXTRA_OUTPUT, takeUri)
                                    .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                                    .putExtra("scale", true);

                            // 拍照
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mContext.startActivityForResult(intentPhoto, 10001);
                                }
                            }, 500);
                        } else if (position == 1) {  // 从相册中选择 2
                            // The gallery selection is cleared first so earlier picks do not carry
                            // over. The count limits picks to the free slots, for example 3 - 1 =
                            // 2 when one photo is stored.
                            GalleryImageAdapter.selectedPaths.clear();
                            final Intent intentPic = new Intent(FindMedicineCommonActivity.this.mContext, GalleryGridActivity.class);
                            int count = 3 - FindMedicineCommonActivity.this.imagePaths.size();
                            intentPic.putExtra("count", count);

                            // 从相册中选择
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 1000 * 10 is 10000, the request code onActivityResult checks
                                    // for gallery results.
                                    mContext.startActivityForResult(intentPic, 1000 * 10);
                                }
                            }, 500);
                        }
                    }
                });
        if (!alertView.isShowing()) {
            alertView.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing. Only an OK result adds paths and redraws the
        // slots.
        if (resultCode == RESULT_OK) {
            // 相册选择
            if (requestCode == 1000 * 10) {
                if (data == null || data.getExtras() == null) {
                    return;
                }
                List<String> paths = (List<String>) data.getExtras().getSerializable("data");
                for (int i = 0; i < paths.size(); i++) {
                    imagePaths.add("file://" + paths.get(i));
                }
            } else if (requestCode == 10001) {  // 拍照
                if (takePhotoUri == null) {
                    return;
                }
                // A capture with no stored target is ignored. Otherwise the written file's path is
                // added with the same prefix.
                imagePaths.add("file://" + takePhotoUri.getPath());
            }
            refreshImageViews();
        }
    }

    /**
     * 提交找药需求
     */
    private void submitConsult() {
        String medicineName = medicineNameEdit.getText().toString().trim();
        String manufacturer = manufacturerEdit.getText().toString().trim();
        String specification = specificationEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();

        // The medicine name is the only required field. When it is missing, focus moves to it and
        // nothing is sent.
        if (StringUtil2.isEmpty(medicineName)) {
            makeToast("请先填写药品名称");
            medicineNameEdit.requestFocus();
        } else {
            HashMap<String, Object> inMap = new HashMap<String, Object>();
            inMap.put("medicineName", medicineName);
            inMap.put("cityName", cityName);

            if (!StringUtil2.isEmpty(manufacturer)) {
                inMap.put("manufacturerName", manufacturer);
            }
            if (!StringUtil2.isEmpty(remark)) {
                inMap.put("remark", remark);
            }
            if (!StringUtil2.isEmpty(specification)) {
                inMap.put("specification", specification);
            }

            List<HashMap<String, String>> files = new ArrayList();
            if (imagePaths.size() > 0) {
                for (String imgPath : imagePaths) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("files", imgPath.replace("file://", ""));
                    files.add(map);
                }
            }

            // Coordinates are sent as strings, and only when a location is known.
            if (location != null) {
                inMap.put("lng", "" + location.longitude);
                inMap.put("lat", "" + location.latitude);
            }

            MedicineRequests.saveMedicineDemand(files, inMap, new JsonResponseCallback(this) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    // Success needs both a success flag and a returned entity. Any other outcome
                    // falls through to the failure toast.
                    if (response.isSuccess()) {
                        final FindMedicineModel result = (FindMedicineModel) response.getEntity();
                        if (result != null) {
                            // 发送新增找药事件
                            EventMessage message = new EventMessage();
                            // Other screens can listen for this EventBus event to learn that a
                            // find-medicine request was added.
                            message.setEventType("EVENT_ADD_FIND_MEDICINE");
                            EventBus.getDefault().post(message);

                            alertView = new AlertView(null, null, null, null,
                                    new String[]{"确定"}, mContext, AlertView.Style.Alert, new AlertItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    alertView.dismiss();
                                    // Opens the detail of the new request, then finishes this
                                    // screen so going back does not return to the submitted form.
                                    FindMedicineDetailActivity.enterActivity(FindMedicineCommonActivity.this, result.getUserMedicineDemandId());//跳转到求购详情
                                    FindMedicineCommonActivity.this.finish();//销毁掉当前页面，防止后退回来
                                }
                            });
                            View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line, null);
                            TextView textView = (TextView) view.findViewById(R.id.alert_title);
                            textView.setText("您的需求已发送成功，药店将尽快给您回复");
                            alertView.addExtView(view);

                            // 显示弹框
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    alertView.show();
                                }
                            }, 500);
                            return;
                        }
                    }

                    // The server message is shown when present, otherwise a generic retry message.
                    String msg = "发送失败，请重试";
                    if (!StringUtil2.isEmpty(response.getMessage())) {
                        msg = response.getMessage();
                    }
                    makeToast(msg);
                }
            });
        }
    }

    /**
     * The medicine must be non-null, since its name becomes the keyword before the panel opens.
     */
    public void showConsult(MedicineInfoBean medicine) {
        this.medicine = medicine;
        keyword = this.medicine.getMedicineName();
        showConsultPanel(true);
    }

    /**
     * Hiding only sets visibility. Showing also fills the form from medicine and keyword and
     * focuses the name field.
     */
    private void showConsultPanel(boolean isShow) {
        consultLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            // Without a medicine, the name field takes the keyword, and the apology text is shown
            // only when a keyword exists.
            if (medicine == null) {
                if (StringUtil2.isEmpty(keyword)) {
                    sorryText.setVisibility(View.GONE);
                    medicineNameEdit.setText("");
                } else {
                    sorryText.setVisibility(View.VISIBLE);
                    medicineNameEdit.setText(keyword);
                }
            } else {
                sorryText.setVisibility(View.VISIBLE);
                // The passed medicine's manufacturer and specification are copied only when its
                // name still equals the keyword. After a different search, only the keyword is
                // used and those fields are cleared.
                if (medicine.getMedicineName().equals(keyword)) {
                    medicineNameEdit.setText(medicine.getMedicineName());
                    manufacturerEdit.setText(medicine.getManufacturer());
                    specificationEdit.setText(medicine.getSpecification());
                } else {
                    medicineNameEdit.setText(keyword);
                    manufacturerEdit.setText("");
                    specificationEdit.setText("");
                }
            }

            // The apology text is rebuilt on every show with the keyword highlighted, even when
            // the view is hidden.
            String text = "抱歉，" + "<font color=\"#d13e0f\">\"" + keyword + "\"</font>" +
                    "此药品在本平台暂无药店登记在售，如有需要，请提交相关信息，我们将发动药店帮您找药";
            sorryText.setText(Html.fromHtml(text));
            medicineNameEdit.requestFocus();
        }
    }

    /**
     * 自定义点击事件
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_empty:
                    showConsultPanel(true);
                    break;
                case R.id.lay_switch:
                    if (coverView.getVisibility() == View.VISIBLE) {
                        coverView.setVisibility(View.GONE);
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.lay_cover:
                    coverView.setVisibility(View.GONE);
                    break;
                case R.id.btn_shop:
                    // Changing scope does not re-run the current search. It only takes effect on
                    // the next call to searchMedicine.
                    searchScope = 0;
                    coverView.setVisibility(View.GONE);
                    switchText.setText("搜本店");
                    scanButton.setVisibility(View.GONE);
                    break;
                case R.id.btn_city:
                    searchScope = 1;
                    coverView.setVisibility(View.GONE);
                    switchText.setText("搜全库");
                    scanButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.top_left_value:
                    FindMedicineCommonActivity.this.finish();
                    break;
                case R.id.top_right_two_btn:
                    keywordEdit.setText("");
                    break;
                case R.id.top_right_scan:
                    ScanActivity.enterActivity(FindMedicineCommonActivity.this, new ScanActivity.ScanResultListener() {
                        @Override
                        public void onScanResult(ScanResultModel result) {
                            // Scan type 0 searches the scanned medicine's name after a 500 ms
                            // delay. Type 1 opens the scanned shop's detail.
                            if (result.getScanType() == 0) {
                                final MedicineInfoBean medicine = result.getMedicine();
                                if (medicine != null && !StringUtil2.isEmpty(medicine.getMedicineName())) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            String name = medicine.getMedicineName();
                                            keywordEdit.setText(name);
                                            // The name is read back trimmed from the box, so a
                                            // name made only of spaces is rejected like an empty
                                            // one.
                                            String key = keywordEdit.getText().toString().trim();
                                            if (StringUtil2.isEmpty(key)) {
                                                makeToast("请输入药品名称");
                                            } else {
                                                keyword = key;
                                                noMoreData = false;
                                                searchMedicine(keyword, 1, false);
                                            }
                                        }
                                    }, 500);
                                }
                            } else if (result.getScanType() == 1) {
                                ShopDetailActivity.actionStart(FindMedicineCommonActivity.this, result.getShopInfoId());
                            }
                        }
                    });
                    break;
                // The search button inside rightLayout runs the same blank check and page-1 search
                // as the keyboard action.
                case R.id.top_right_btn:
                    String key = keywordEdit.getText().toString().trim();
                    if (StringUtil2.isEmpty(key)) {
                        makeToast("请输入药品名称");
                    } else {
                        keyword = key;
                        noMoreData = false;
                        searchMedicine(keyword, 1, false);
                    }
                    break;
            }
        }
    }

}
