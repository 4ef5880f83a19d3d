/*
 * Lets the user search nearby pharmacies by name, showing either saved search history or paged
 * results in one list whose adapter switches between the two by mode (100 for results, 101 for
 * history). A search can start from the search button, a tapped history row, pull-to-refresh or
 * scrolling to the list end. Each goes through searchShops, which saves the keyword as history,
 * needs a device location, and sends a paged request whose reply lands in responseCallback.
 * History arrives asynchronously as message 1003 on handler. The fields keyword, currentPage and
 * noMoreData carry paging state between these paths, and no search is sent until the location has
 * arrived.
 */
package com.fenbetor.egodrug.purchaser.module.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrDefaultHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.db.entity.SearchHistoryBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.search.adapter.ShopSearchAdapter;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：按药店名称搜索药店<br/>
 */
public class ShopSearchActivity extends BaseActivity {
    public static final int FLAG_DELIVERYS = 0x1E;  //可以配送的

    private View searchBar;
    private View backButton;
    private View rightLayout;
    private ImageView clearButton;
    private PtrClassicFrameLayout refreshLayout;
    private EditText searchEdit;
    private EndlessListView listView;

    private ShopSearchAdapter adapter;
    private final String tag = "ShopSearchActivity";
    private LatLng location;
    private List<ShopInfoBean> shopList = new ArrayList<>();
    /**
     * These are the same list objects passed to the adapter in setupListView. Both lists are only
     * cleared and refilled, never reassigned, so the adapter always sees their current contents.
     */
    private List<SearchHistoryBean> historyList = new ArrayList<>();

    private long shopInfoId;
    /**
     * Set only when a request is actually sent, and stepped back when a later page fails. onSuccess reads it to decide whether the page
     * replaces or extends shopList.
     */
    private int currentPage;
    /**
     * The last keyword that started a first-page search. Load-more reuses it rather than the edit
     * text, so typing without searching does not change the query for the next page.
     */
    private String keyword = "";
    /**
     * Serves as the request limit and as the threshold for detecting the last page. It is also
     * passed to every history load.
     */
    private final int pageSize = 20;
    /**
     * True between onStart and onStop. Result and error toasts from the network callback are only
     * shown while it is true.
     */
    private boolean isResumed;
    /**
     * Set when a page returns fewer than pageSize items. Each new first-page search resets it, and
     * while it is true load-more sends no request.
     */
    private boolean noMoreData = false;

    public static void enterActivity(Context context) {
        Intent intent = new Intent(context, ShopSearchActivity.class);
        context.startActivity(intent);
    }
    public static void enterActivity(Context context, long shopInfoId) {
        Intent intent = new Intent(context, ShopSearchActivity.class);
        intent.putExtra("shopInfoId", shopInfoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_search);
        readShopInfoId();
        initViews();

        setupListeners();

        loadSearchHistory();

        // Location arrives asynchronously. Any search made before it lands shows the
        // location-failure toast and sends nothing.
        requestLocation();
    }

    private void readShopInfoId() {
        shopInfoId = getIntent().getLongExtra("shopInfoId", 0);
    }

    private void initViews() {
        searchBar = findViewById(R.id.include_word_search_bar);
        searchBar.findViewById(R.id.lay_switch).setVisibility(View.GONE);
        backButton = searchBar.findViewById(R.id.top_left_value);
        searchEdit = (EditText) searchBar.findViewById(R.id.module_edit_title);
        searchEdit.setHint("请输入药店名称");
        clearButton = (ImageView) searchBar.findViewById(R.id.top_right_two_btn);
        rightLayout = searchBar.findViewById(R.id.top_right_layout);
        rightLayout.setVisibility(View.GONE);
        rightLayout.findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.prv_word_search);
        listView = (EndlessListView) findViewById(R.id.lv_word_search);
    }

    private void setupListeners() {
        bindSearchBarListeners();
        setupListView();
    }

    private void bindSearchBarListeners() {
        backButton.setOnClickListener(new SearchClickListener());
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // In result mode, touching the search box switches the list back to history.
                // Returning false lets the EditText still handle the touch normally.
                if (adapter.getMode() == 100) {
                    loadSearchHistory();
                }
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
                // The clear button shows only while there is text. Emptying the field, by typing
                // or by the clear button, reloads history without disabling pull-to-refresh.
                if (searchEdit.getText().length() > 0) {
                    rightLayout.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                } else{
                    rightLayout.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    SearchHistoryHelper.loadHistoryByType(handler, 1, 0, pageSize);
                }
            }
        });
        clearButton.setOnClickListener(new SearchClickListener());
        searchBar.findViewById(R.id.top_right_btn).setOnClickListener(new SearchClickListener());
    }

    private void setupListView() {
        adapter = new ShopSearchAdapter(this, shopList, historyList);
        adapter.setShowPrice(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In result mode the position indexes shopList directly. In history mode position
                // 0 is skipped and position n maps to historyList[n-1], so position 3 opens the
                // third entry.
                if (adapter.getMode() == 100) {
                    ShopInfoBean model = shopList.get(position);
                    if (model != null) {
                        ShopDetailActivity.actionStart(mContext, model.getShopInfoId());
                    }
                } else {
                    if (position > 0 && position <= historyList.size()) {
                        SearchHistoryBean bean = historyList.get(position - 1);
                        String key = bean.getContent().trim();
                        if (StringUtil2.isEmpty(key)) {
                            makeToast("请输入药店名称");
                        } else {
                            keyword = key;
                            searchEdit.setText(key);
                            // A new keyword starts at page 1, so an earlier last-page flag must
                            // not block its load-more.
                            noMoreData = false;
                            searchShops(key, 1, false);
                        }
                    }
                }
            }
        });
        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more only requests a page in result mode while more pages remain. Otherwise
                // the footer's loading state is ended at once.
                if (adapter.getMode() == 100 && !noMoreData) {
                    if (!StringUtil2.isEmpty(keyword)) {
                        // For example, after page 2 has loaded, this requests page 3. currentPage
                        // itself only changes once searchShops actually sends the request.
                        int pageIndex = currentPage + 1;
                        searchShops(keyword, pageIndex, true);
                    }
                } else {
                    listView.onLoadMoreComplete();
                }
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh re-reads the edit text and restarts at page 1. In history mode it simply
                // ends the pull gesture.
                if (adapter.getMode() == 100) {
                    String key = searchEdit.getText().toString().trim();
                    if (StringUtil2.isEmpty(key)) {
                        makeToast("请输入药店名称");
                    } else {
                        keyword = key;
                        noMoreData = false;
                        searchShops(key, 1, true);
                    }
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hands touch interception back to the refresh layout only when the first row sits
                // flush at the top. This way a downward pull starts a refresh only from the very
                // top of the list.
                if(firstVisibleItem == 0) {
                    View topChildView = listView.getChildAt(0);
                    int childTop = topChildView != null ? topChildView.getTop() : -1;
                    if(childTop == 0) {
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });

    }

    private void searchShops(String key, int pageIndex, boolean isHide) {
        //保存搜索历史
        SearchHistoryBean bean = new SearchHistoryBean();
        bean.setContent(key);
        bean.setType(1);
        // History is saved before the location check, so the keyword is recorded even when no
        // request is sent.
        SearchHistoryHelper.saveHistory(bean);

        // A location must exist with both latitude and longitude at least 0.001. Otherwise a toast
        // is shown and currentPage is left unchanged.
        if (location == null || location.latitude < 0.001 || location.longitude < 0.001) {
            makeToast("获取当前位置失败，无法查找");
        } else {
            Map<String, Object> inMap = new HashMap<>();
            inMap.put("shopName", key);
            inMap.put("lat", location.latitude);
            inMap.put("lng", location.longitude);
            currentPage = pageIndex;
            inMap.put("page", currentPage);
            inMap.put("limit", pageSize);
            Log.d("Tag", "请求：" + inMap);
            // isHide is true for refresh and load-more calls, and false for the button and
            // history-row searches.
            ShopApi.huntShopsNear(inMap, responseCallback, isHide);
        }
    }

    private JsonResponseCallback responseCallback = new JsonResponseCallback(this) {
        @Override
        public void onSuccess(ResponseEntity response) {
            // Spinners are stopped and refresh is re-enabled before checking the return code, so
            // neither outcome leaves the UI stuck loading.
            refreshLayout.refreshComplete();
            refreshLayout.setEnabled(true);
            refreshLayout.setPullToRefresh(true);
            listView.setFooterVisible(true);
            listView.onLoadMoreComplete();
            if (response.getReturnCode() == 1) {
                List<ShopInfoBean> newshop = (List<ShopInfoBean>) response.getList();
                // Page 1 replaces the list and later pages append to it. For example, page 3 with
                // 20 items adds them after the 40 already shown.
                if (currentPage <= 1) {
                    shopList.clear();
                }
                shopList.addAll(newshop);
                // A short page marks the end. For example, 7 items with pageSize 20 sets
                // noMoreData and disables load-more.
                if (newshop.size() < pageSize) {
                    noMoreData = true;
                    listView.setCanLoadMore(false);
                } else {
                    listView.setCanLoadMore(true);
                }
                // Any successful reply switches the adapter into result mode, even when it is
                // empty.
                adapter.setMode(100);
                adapter.notifyDataSetChanged();

                if (shopList.size() <= 0 && isResumed) {
                    makeToast("抱歉，未查找到相关药店信息");
                }
            } else {
                // Rolls back a failed later page, so the next load-more retries it. For example, a
                // failed page 3 sets currentPage back to 2, and the next request asks for 3 again.
                if (currentPage > 1) {
                    currentPage--;
                }
                if (!StringUtil2.isEmpty(response.getReturnMsg()) && isResumed) {
                    makeToast(response.getReturnMsg());
                }
            }
            // Hides the footer when there is nothing to page, on both success and failure replies.
            if (shopList.size() <= 0) {
                listView.setFooterVisible(false);
            }
        }

        @Override
        public void onError(VolleyError error) {
            super.onError(error);
            // Network errors roll back the page the same way a failed return code does.
            if (currentPage > 1) {
                currentPage--;
            }
            refreshLayout.refreshComplete();
            listView.onLoadMoreComplete();
            if (shopList.size() <= 0) {
                listView.setFooterVisible(false);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003:
                    // This local variable shadows the field, which is why the field is reached
                    // through ShopSearchActivity.this.
                    List<SearchHistoryBean> historyList = (List<SearchHistoryBean>) msg.obj;
                    ShopSearchActivity.this.historyList.clear();
                    ShopSearchActivity.this.historyList.addAll(historyList);
                    // Showing history hides the paging footer and puts the adapter into history
                    // mode.
                    listView.setFooterVisible(false);
                    adapter.setMode(101);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_left_value:
                    finish();
                    break;
                case R.id.top_right_btn:
                    String key = searchEdit.getText().toString().trim();
                    if (StringUtil2.isEmpty(key)) {
                        makeToast("请输入药店名称");
                    } else {
                        keyword = key;
                        noMoreData = false;
                        searchShops(key, 1, false);
                    }
                    break;
                case R.id.top_right_two_btn:
                    // Setting empty text fires afterTextChanged, which hides the clear button and
                    // reloads history.
                    searchEdit.setText("");
                    break;
            }
        }
    }

    /* 加载搜索历史记录 */
    private void loadSearchHistory() {
        // Pull-to-refresh stays disabled while history is shown. It is turned back on by the next
        // successful search reply.
        refreshLayout.setEnabled(false);
        SearchHistoryHelper.loadHistoryByType(handler, 1, 0, pageSize);
    }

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

    private void requestLocation() {
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(LatLng latLng, String city, String address) {
                location = latLng;
            }

            @Override
            public void onError(String msg) {
                makeToast("定位失败");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Asks the shared LocationHelper to clear its callbacks, because the one registered in
        // requestLocation writes this activity's location field.
        LocationHelper.getInstance().clearCallbacks();
        super.onDestroy();
    }
}
