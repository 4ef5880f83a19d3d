/*
 * Runs a medicine search screen where a keyword typed, scanned or picked from history is sent with
 * the device location to either a single-shop or a city-wide search. Results come back 20 per page
 * into one list. That list and its adapter also show search history, switched by the adapter mode.
 * For this reason the click, refresh and load-more handlers check the mode first. No request is
 * sent until startLocation has stored a location. lastKeyword, currentPage and noMoreData carry
 * paging state between search() and requestCallback.
 */
package com.fenbetor.egodrug.purchaser.module.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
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
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.button.UIButton;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.db.entity.SearchHistoryBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.ScanResultModel;
import com.fenbetor.egodrug.purchaser.module.barcode.ScanActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineAddActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.MedicineSearchSelectShopActivity;
import com.fenbetor.egodrug.purchaser.module.search.adapter.MedicineSearchAdapter;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找药页面
 */
public class MedicineSearchActivity extends BaseActivity {

    public static final int FLAG_DELIVER = 30;

    /** 空白页布局 */
    private LinearLayout emptyLayout;
    private TextView emptyLabel;
    private UIButton emptyButton;

    private String autoSearchName; // 自动进入搜索的名称

    private final String TAG = MedicineSearchActivity.class.getSimpleName();
    private ProgressLayout progressLayout;

    private View searchBar;
    private View backButton;
    private EditText searchEdit;
    private ImageView clearButton,scanButton;
    private View clearLayout;
    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private MedicineSearchAdapter adapter;
    /**
     * Both lists are given to the adapter in setupListView and are only cleared and refilled in
     * place, never reassigned. This way the adapter keeps seeing their current contents.
     */
    private List<MedicineInfoBean> medicineList = new ArrayList<>();
    private List<SearchHistoryBean> historyList = new ArrayList<>();

    /**
     * Null until the location callback fires. While it is null, search() refuses to send and shows
     * a toast.
     */
    private LatLng location;
    private String city;
    private long shopId;
    private int shopType;

    /**
     * True between onStart and onStop. It gates the toasts and the empty page in requestCallback.
     */
    private boolean isVisible;
    /**
     * The keyword that load-more pages and the empty-page add button reuse. Every explicit search
     * trigger sets it before calling search().
     */
    private String lastKeyword = "";
    /**
     * Page index of the last request actually sent. It is 0 before any search and is stepped back
     * on failure.
     */
    private int currentPage;
    private final int pageSize = 20;
    /**
     * Set when a page comes back short and reset to false by each new keyword search. Load-more
     * does nothing while it is true.
     */
    private boolean noMoreData = false;

    private View coverView;
    private TextView shopButton, cityButton;
    private View switchLayout;
    private TextView switchText;
    private int searchScope; // 实际搜索范围，0：本店，1：城市
    private boolean isCanSwitch; // 是否可以切换

    /**
     * Shared by the shop and city search requests, so it handles first pages, pull refreshes and
     * load-more pages alike.
     */
    private JsonResponseCallback requestCallback = new JsonResponseCallback(this) {
        @Override
        public void onSuccess(ResponseEntity response) {
            // Ends the refresh spinner and turns pull-to-refresh back on, undoing the
            // setEnabled(false) in loadHistory.
            refreshLayout.refreshComplete();
            refreshLayout.setEnabled(true);
            refreshLayout.setPullToRefresh(true); // 只有刷新完之后才能重新启用下拉刷新
            progressLayout.hideProgress();

            // The footer is shown again here and hidden at the end of this method when no rows
            // exist.
            listView.setFooterVisible(true);
            listView.onLoadMoreComplete();

            if (response.getReturnCode() == 1) {
                List<MedicineInfoBean> drugList = (List<MedicineInfoBean>) response.getList();

                // Page 1 replaces the list, and later pages append to it. Example: page 2 with 20
                // rows after page 1 leaves 40 rows.
                if(currentPage <= 1){
                    medicineList.clear();
                }

                medicineList.addAll(drugList);
                // Example with pageSize 20: 20 rows keeps load-more on, while 13 rows sets
                // noMoreData and turns it off. An exactly full last page keeps it on, and the
                // following empty page (0 < 20) turns it off.
                if(drugList.size() < pageSize){
                    noMoreData = true;
                    listView.setCanLoadMore(false);
                }else{
                    listView.setCanLoadMore(true);
                }
                // Switches the adapter to result mode even when the result is empty, so later
                // touches on the edit box reload history.
                adapter.setMode(100);
                adapter.notifyDataSetChanged();

                // When the activity is not visible, an empty result still takes the else branch
                // and shows the (empty) list instead of the empty page.
                if (medicineList.size() <= 0 && isVisible) { // activity运行中才提示，后台搜索不提示
                    makeToast("抱歉，未查找到相关药品信息");

                    refreshLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                    String key = searchEdit.getText().toString().trim();
                    // The keyword is HTML-encoded before going into the markup for Html.fromHtml,
                    // so characters such as < or & show as text inside the highlighted span.
                    String txt = "抱歉，未找到您需要的<font color=\"#d13e0f\">\"" + TextUtils.htmlEncode(key) + "\"</font>药品，您可以提交药品信息，药店药师将会给您回复";
                    emptyLabel.setText(Html.fromHtml(txt));
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }

            } else {
                // Example: a load-more sends page 3 and the server returns a failure code.
                // currentPage drops to 2, so the next load-more asks for page 3 again. Page 1 is
                // never rolled back to 0.
                if (currentPage > 1) {
                    currentPage--;
                }
                // A failure message is shown only when it is non-empty and the activity is
                // visible.
                if (!StringUtil2.isEmpty(response.getReturnMsg()))
                    if (isVisible) { // activity运行中才提示，后台搜索不提示
                        makeToast(response.getReturnMsg());
                    }
            }

            // Runs for both return codes, so an empty list never shows the footer.
            if (medicineList.size() <= 0) {
                // 如果首页搜不到药品，列表没数据，不显示添加更多提示
                listView.setFooterVisible(false);
            }
        }

        @Override
        public void onError(VolleyError error) {
            super.onError(error);
            // Applies the same page rollback as the failure-code branch, after the base callback's
            // own error handling.
            if (currentPage > 1) {
                currentPage--;
            }
            refreshLayout.refreshComplete();
            listView.onLoadMoreComplete();
            progressLayout.hideProgress();

            if (medicineList.size() <= 0) {
                listView.setFooterVisible(false);
            }
        }
    };
    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1003 is handled. Its msg.obj carries the history list, as the cast shows.
            switch (msg.what) {
                case 1003:
                    // This local shadows the field. Its items are copied into the field list in
                    // place, so the adapter sees them.
                    List<SearchHistoryBean> historyList = (List<SearchHistoryBean>) msg.obj;
                    MedicineSearchActivity.this.historyList.clear();
                    MedicineSearchActivity.this.historyList.addAll(historyList);
                    // In history mode the footer is hidden, and pull-to-refresh ends itself at
                    // once (see onRefreshBegin).
                    listView.setFooterVisible(false);
                    adapter.setMode(101);
                    adapter.notifyDataSetChanged();

                    // Both branches set the same visibility, so the history list is shown even
                    // when it is empty.
                    if (MedicineSearchActivity.this.historyList.size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        // 如果历史记录有数据，不显示空白页
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    public static void enterActivity(Context context, String autoSearchName) {
        Intent intent = new Intent(context,MedicineSearchActivity.class);
        intent.putExtra("autoSearchName", autoSearchName);
        context.startActivity(intent);
    }

    /**
     * Without extras, initParams reads shopId 0 and isCanSwitch false, so searches go city-wide
     * and the scope switch stays hidden.
     */
    public static void enterActivity(Context context){
        Intent intent = new Intent(context, MedicineSearchActivity.class);
        context.startActivity(intent);
    }

    public static void enterActivity(Context context, ShopInfoBean shop, boolean isCanSwitch) {
        enterActivity(context, shop, isCanSwitch, null);
    }

    /**
     * A null shop leaves the shop extras out, which makes initParams fall back to 0. The
     * auto-search name is put only when non-empty.
     */
    public static void enterActivity(Context context, ShopInfoBean shop, boolean isCanSwitch, String autoSearchName) {
        Intent intent = new Intent(context, MedicineSearchActivity.class);
        if (shop != null) {
            intent.putExtra("shopInfoId", shop.getDrugstoreInfoId());
            intent.putExtra("shopType", shop.getDrugstoreTypeCode());
        }
        intent.putExtra("isCanSwitch", isCanSwitch);
        if (!StringUtil2.isEmpty(autoSearchName)) {
            intent.putExtra("autoSearchName", autoSearchName);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_search);

        // initViews must run before initListeners, which binds the views. setupListView creates
        // the adapter that the history handler and loadHistory rely on.
        initParams();
        initViews();
        initListeners();

        loadHistory();
        startLocation();
        if (!StringUtil2.isEmpty(autoSearchName)) {
            // Setting the text fires the TextWatcher, which shows the clear controls. The actual
            // auto search waits for onLocated in startLocation.
            searchEdit.setText(autoSearchName);

            lastKeyword = autoSearchName;
            noMoreData = false;
        }
    }

    /**
     * Missing extras default to shopId 0, shopType 0, isCanSwitch false and a null autoSearchName.
     */
    private void initParams() {
        shopId = getIntent().getLongExtra("shopInfoId", 0);
        shopType = getIntent().getIntExtra("shopType", 0);
        isCanSwitch = getIntent().getBooleanExtra("isCanSwitch", false);
        autoSearchName = getIntent().getStringExtra("autoSearchName");
    }

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.llyt_empty);
        emptyLabel = (TextView) findViewById(R.id.tv_emptylabel);
        // Stays empty until a search returns no rows, when the keyword message is put here.
        emptyLabel.setText("");
        emptyButton = (UIButton) findViewById(R.id.btn_empty);

        searchBar = findViewById(R.id.include_word_search_bar);
        backButton = searchBar.findViewById(R.id.top_left_value);
        searchEdit = (EditText) searchBar.findViewById(R.id.module_edit_title);
        searchEdit.setHint("请输入药品名称");
        clearButton = (ImageView) searchBar.findViewById(R.id.top_right_two_btn);
        scanButton = (ImageView) searchBar.findViewById(R.id.top_right_scan);
        scanButton.setVisibility(View.VISIBLE);
        clearLayout = searchBar.findViewById(R.id.top_right_layout);
        // The clear area starts hidden, and the TextWatcher shows it once the box holds text.
        clearLayout.setVisibility(View.GONE);
        clearLayout.findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.prv_word_search);
        listView = (EndlessListView) findViewById(R.id.lv_word_search);
        coverView = findViewById(R.id.lay_cover);
        shopButton = (TextView) findViewById(R.id.btn_shop);
        cityButton = (TextView) findViewById(R.id.btn_city);
        switchLayout = findViewById(R.id.lay_switch);
        switchText = (TextView) findViewById(R.id.tv_switch);
        // The scope switch is offered only when the caller allowed it. searchScope starts at 0.
        if (isCanSwitch) {
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            switchLayout.setVisibility(View.GONE);
        }


        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    private void initListeners() {
        bindListeners();
        setupListView();
    }

    private void bindListeners() {
        // Each view gets its own ClickListener instance, which dispatches by view id, so one class
        // serves every button.
        emptyButton.setOnClickListener(new ClickListener());
        backButton.setOnClickListener(new ClickListener());
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // && binds tighter than ||, so an Enter key-down is one alternative alongside the
                // send and done actions. Any of the three starts a page-1 search.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || null != event
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String key = searchEdit.getText().toString().trim();
                    if (StringUtil2.isEmpty(key)) {
                        makeToast("请输入药品名称");
                    } else {

                        lastKeyword = key;
                        noMoreData = false;
                        search(key, 1, false);
                    }

                    //隐藏EditView对应的虚拟键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden even when the keyword was empty.
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                // Returning false leaves the event to the default editor handling.
                return false;
            }

        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 如果页面显示的不是历史记录，点击输入框后，切换成历史记录
                if (adapter.getMode() == 100) {
                    loadHistory();
                }
                // Returning false lets the touch still reach the edit box for focus and cursor
                // placement.
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear controls follow whether the text is empty. Emptying the box reloads
                // history with the same arguments as loadHistory, but leaves pull-to-refresh
                // enabled.
                if (searchEdit.getText().length() > 0) {
                    clearLayout.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearLayout.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    SearchHistoryHelper.loadHistoryByType(handler, 0, 0, 20);
                }
            }
        });
        clearButton.setOnClickListener(new ClickListener());
        scanButton.setOnClickListener(new ClickListener());
        searchBar.findViewById(R.id.top_right_btn).setOnClickListener(new ClickListener());
        switchLayout.setOnClickListener(new ClickListener());
        coverView.setOnClickListener(new ClickListener());
        shopButton.setOnClickListener(new ClickListener());
        cityButton.setOnClickListener(new ClickListener());
    }

    private void setupListView() {
        adapter = new MedicineSearchAdapter(this, medicineList, historyList);
        // Only the starting display flags are set here. search() sets the shop-count flag again
        // for each request.
        adapter.setShowShopNum(shopId <= 0);
        // Prices show only when a shop is set and its type code is 102.
        adapter.setShowPrice(shopId > 0 && shopType == 102);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In result mode, position indexes medicineList directly.
                if (adapter.getMode() == 100) {
                    MedicineInfoBean model = medicineList.get(position);
                    if (model != null) {
                        // Examples: shopId 5 with searchScope 0 opens that shop's item by
                        // shopMedicineId, and does nothing when that id is null. shopId 5 with
                        // searchScope 1, or shopId 0, takes the else branch.
                        if(shopId != 0 && searchScope != 1){
                            if(model.getShopMedicineId()!=null){
                                ShopMedicineDetailActivity.enterActivity(MedicineSearchActivity.this, shopId, model.getShopMedicineId());
                            }
                        } else {
                            // A medicine added by any shop opens the shop picker. Otherwise the
                            // detail page opens by plain medicine id.
                            if(model.getShopAddedNums()>0 || model.getSyjAddedNums()>0){
                                MedicineSearchSelectShopActivity.enterActivity(MedicineSearchActivity.this, model);
                            }else{
                                ShopMedicineDetailActivity.enterActivity(MedicineSearchActivity.this, model.getMedicineId());
                            }
                        }
                    }
                } else { // 搜索历史
                    // Position 0 is the header and is ignored. Example: position 1 maps to
                    // historyList.get(0).
                    if (position > 0 && position <= historyList.size()) { // listView有个header
                        SearchHistoryBean bean = historyList.get(position - 1);
                        String key = bean.getContent().trim();
                        if (StringUtil2.isEmpty(key)) {
                            makeToast("请输入药品名称");
                        } else {
                            lastKeyword = key;
                            searchEdit.setText(key);
                            noMoreData = false;
                            search(key, 1, false);
                        }
                    }
                }
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Loads only in result mode, with more data and a keyword. Example: currentPage 2
                // asks for page 3. Any other case ends the load-more at once.
                if (adapter.getMode() == 100 && !noMoreData) {
                    if (!StringUtil2.isEmpty(lastKeyword)) {
                        int pageIndex = currentPage + 1;
                        // 加载下一页数据
                        search(lastKeyword, pageIndex, true);
                    }
                } else {
                    listView.onLoadMoreComplete();
                }
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A refresh re-runs page 1 from the current box text (not lastKeyword) with isHide
                // true. In history mode it ends immediately.
                if (adapter.getMode() == 100) {
                    String key = searchEdit.getText().toString().trim();
                    if (StringUtil2.isEmpty(key)) {
                        makeToast("请输入药品名称");
                    } else {
                        lastKeyword = key;
                        noMoreData = false;
                        search(key, 1, true);
                    }
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first row's top reaches 0, the refresh layout is allowed to intercept
                // touches again, so a pull at the top can refresh.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        // 如果是第一个可见，则进行事件处理
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });
    }

    /**
     * The keyword is stored as history before the location check, so it is saved even when no
     * request goes out.
     */
    private void search(String key, int pageIndex, boolean isHide) {
        // 保存搜索记录
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setContent(key);
        bean.setType(0);
        SearchHistoryHelper.saveHistory(bean);
        // Any coordinate below 0.001, negative values included, stops the request with a toast and
        // leaves currentPage unchanged.
        if (location == null || location.latitude < 0.001 || location.longitude < 0.001) {
            makeToast("获取当前位置失败，无法查找");
        } else {
            Map<String, Object> inMap = new HashMap<>();
            // The keyword is sent under both medicineName and queryText.
            inMap.put("medicineName", key);
            inMap.put("queryText", key);
            inMap.put("lat", location.latitude);
            inMap.put("lng", location.longitude);

            // currentPage changes only when a request is actually sent, and steps back if that
            // request fails, so load-more asks for the page after the last one that did not fail.
            // For example, after page 2 it requests page 3.
            currentPage = pageIndex;

            inMap.put("page", currentPage);
            inMap.put("limit", pageSize);
            // With switching allowed, searchScope picks the endpoint. Without it, shopId > 0 does.
            // The shop search sends drugstoreInfoId and the city search sends cityName from the
            // location callback.
            if (isCanSwitch) {
                if (searchScope == 0) {
                    inMap.put("drugstoreInfoId", shopId);
                    adapter.setShowShopNum(false);
                    MedicineRequests.searchShopMedicines(inMap, requestCallback, isHide);
                } else {
                    inMap.put("cityName", city);
                    adapter.setShowShopNum(true);
                    MedicineRequests.searchMedicines(inMap, requestCallback, isHide);
                }
            } else {
                if (shopId > 0) {
                    inMap.put("drugstoreInfoId", shopId);
                    adapter.setShowShopNum(false);
                    MedicineRequests.searchShopMedicines(inMap, requestCallback, isHide);
                } else {
                    inMap.put("cityName", city);
                    adapter.setShowShopNum(true);
                    MedicineRequests.searchMedicines(inMap, requestCallback, isHide);
                }
            }
        }
    }

    private void loadHistory() {
        // Pull-to-refresh stays off until a successful search turns it back on in requestCallback.
        refreshLayout.setEnabled(false);
        SearchHistoryHelper.loadHistoryByType(handler, 0, 0, 20);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before any result can arrive while the screen is showing, so those results may
        // toast.
        isVisible = true;
    }

    @Override
    public void onStop() {
        isVisible = false;
        super.onStop();
    }

    private void startLocation() {
        // The spinner shows only for an auto search. It is hidden once location arrives without
        // one, or on failure.
        if (!StringUtil2.isEmpty(autoSearchName)) {
            progressLayout.showProgress();
        }
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(LatLng latLng, String cityName, String address) {
                // City and location are stored together, so a city search always has the city from
                // this fix.
                location = latLng;
                city = cityName;
                if (!StringUtil2.isEmpty(autoSearchName)) {
                    // The auto search runs page 1 with isHide true, after a location exists.
                    search(autoSearchName, 1, true);
                } else {
                    progressLayout.hideProgress();
                }
            }

            @Override
            public void onError(String msg) {
                // On failure, location stays null, so every later search shows the location toast
                // instead of sending.
                makeToast("定位失败");

                progressLayout.hideProgress();
            }
        });
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_empty:
                    // 去添加药品信息
                    MedicineInfoBean medicine = new MedicineInfoBean();
                    // The add page is prefilled with lastKeyword, the last searched term, which
                    // may differ from the current box text.
                    medicine.setMedicineName(lastKeyword);
                    FindMedicineAddActivity.enterActivity(MedicineSearchActivity.this, medicine);
                    break;
                case R.id.top_left_value:
                    finish();
                    break;
                case R.id.top_right_two_btn:
                    // 清空查询框
                    searchEdit.setText("");
                    break;
                case R.id.top_right_btn:
                    // Follows the same flow as the keyboard search action.
                    String key = searchEdit.getText().toString().trim();
                    if (StringUtil2.isEmpty(key)) {
                        makeToast("请输入药品名称");
                    } else {
                        lastKeyword = key;
                        noMoreData = false;
                        search(key, 1, false);
                    }
                    break;
                case R.id.top_right_scan:
                    ScanActivity.enterActivity(MedicineSearchActivity.this, new ScanActivity.ScanResultListener() {
                        @Override
                        public void onScanResult(ScanResultModel result) {

                            if(result.getScanType() == 0){ //扫描到药品
                                 MedicineInfoBean medicine = result.getMedicine();
                                if( medicine != null ){
                                    if(!StringUtil2.isEmpty( medicine.getMedicineName())){
                                        // The search runs 500 ms later on the main-thread handler.
                                        // The name is set in the box, then read back trimmed, so
                                        // the search uses the box text.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                String name = medicine.getMedicineName();
                                                searchEdit.setText(name);

                                                String key = MedicineSearchActivity.this.searchEdit.getText().toString().trim();
                                                if (StringUtil2.isEmpty(key)) {
                                                    MedicineSearchActivity.this.makeToast("请输入药品名称");
                                                } else {
                                                    MedicineSearchActivity.this.lastKeyword = key;
                                                    MedicineSearchActivity.this.noMoreData = false;
                                                    search( key ,1 , false);
                                                }
                                            }
                                        } ,500);

                                    }
                                }
                            }else if(result.getScanType() == 1){ //扫描到药店
                                ShopDetailActivity.actionStart(MedicineSearchActivity.this , result.getShopInfoId());
                            }
                        }
                    });
                    break;
                case R.id.lay_switch:
                    // Toggles the scope-choice cover. Tapping the cover itself also closes it.
                    if (coverView.getVisibility() == View.VISIBLE) {
                        coverView.setVisibility(View.GONE);
                    } else {
                        coverView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btn_shop:
                    // Changing scope does not search again; search() reads searchScope only when
                    // isCanSwitch, on its next call. Item clicks also read it.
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
                case R.id.lay_cover:
                    coverView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The location callback from startLocation refers to this activity's views and search. Its
        // callbacks are cleared before super.onDestroy().
        LocationHelper.getInstance().clearCallbacks();

        super.onDestroy();
    }
}
