/*
 * Lists one pharmacy's medicines in pages, narrowed by a two-level category picker and a feature
 * filter panel. The shop comes from the Intent, and onCreate then requests page 1 of medicines and
 * the shop's category list together. Category and feature choices are kept in typeFilterMap and
 * featureFilterMap and merged into a fresh map for each query. That map is stored in requestParams
 * so that pull-to-refresh and load-more repeat the current filter with a new page number. Every
 * medicine request shares drugListCallback, which replaces or appends rows depending on
 * currentPage.
 */
package com.fenbetor.egodrug.purchaser.module.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.volley.VolleyErrorHelper;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.listview.TwoListLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrDefaultHandler;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeModel;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.search.adapter.MedicineSearchAdapter;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.fenbetor.egodrug.purchaser.widget.DrugFeatureLayout;
import com.fenbetor.egodrug.purchaser.widget.RightTopMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 药店药品分类搜索
 */
public class MedicineTypeFilterSearchActivity extends BaseActivity
{
    private ShopInfoBean shop;
    private long shopInfoId;

    private TextView searchView;
    private ImageView backButton;
    private RightTopMoreView moreView;

    private View leftLayout;    //分类布局
    private View rightLayout;   //筛选布局
    private TextView leftTypeText;
    private ImageView leftArrow;
    private TextView rightFeatureText;
    private ImageView rightArrow;

    private PtrClassicFrameLayout refreshLayout;
    private EndlessListView listView;
    private MedicineSearchAdapter medicineAdapter;
    private List<MedicineInfoBean> drugList = new ArrayList<>();    //药品列表数据源
    /**
     * currentPage is the 1-based page of the last medicine request. It is raised before a
     * load-more request and lowered again when that request fails.
     */
    private int currentPage;
    private boolean noMoreData; //是否已经加载完全部数据

    private TwoListLayout twoListLayout;  //分类
    private List<MedicineTypeModel> typeList = new ArrayList<>();   //药品全部分类列表

    private DrugFeatureLayout featureLayout;  //筛选
    private Map typeFilterMap = new HashMap<>();    //分类的筛选参数map，由分类选择监听得到
    private Map featureFilterMap = new HashMap<>(); //特征筛选参数map，由筛选确认监听得到
    /**
     * requestParams holds the merged filter plus drugstoreInfoId, page and limit. requestDrugPage
     * reuses it and overwrites only page.
     */
    private Map requestParams = new HashMap<>();    //当前药品列表的请求参数
    private String selectedTypeName;    //已选的分类名
    private String parentTypeName;  //父分类名

    private final int pageSize = 20;    //药品列表页大小
    private final String logTag = "ShopDrugTypeChoose";

    private ProgressLayout progressLayout;

    /**
     * The shop travels as a Serializable extra under the key "shop", which loadIntentData reads
     * back with the same key.
     */
    public static void enterActivity(Context context, ShopInfoBean shop)
    {
        Intent intent = new Intent(context, MedicineTypeFilterSearchActivity.class);
        intent.putExtra("shop", shop);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_drug_type_choose);
        // This registration is paired with the unregister in onDestroy, and it must be in place
        // for onEventMainThread to receive TypeHolder events.
        EventBus.getDefault().register(this);

        // The order matters: shop and shopInfoId must be set before initViews reads the shop's
        // type code and before reloadAll puts shopInfoId into the requests.
        loadIntentData();
        initViews();
        initListeners();
        reloadAll();
    }

    private void loadIntentData()
    {
        shop = (ShopInfoBean) getIntent().getSerializableExtra("shop");
        shopInfoId = shop.getShopInfoId();
    }

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.iv_left_back);
        moreView = (RightTopMoreView) findViewById(R.id.v_more);
        searchView = (TextView) findViewById(R.id.tv_search);

        leftLayout = findViewById(R.id.lay_type_left);
        rightLayout = findViewById(R.id.lay_type_right);
        leftTypeText = (TextView) findViewById(R.id.tv_type_left);
        rightFeatureText = (TextView) findViewById(R.id.tv_type_right);
        leftArrow = (ImageView) findViewById(R.id.iv_type_left);
        rightArrow = (ImageView) findViewById(R.id.iv_type_right);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrv_search);
        listView = (EndlessListView) findViewById(R.id.lv_search);

        twoListLayout = (TwoListLayout) findViewById(R.id.two_list_layout);

        // The adapter shares drugList, so the callbacks only change drugList and then call
        // notifyDataSetChanged. Prices are shown only when the shop's drugstore type code is 102.
        medicineAdapter = new MedicineSearchAdapter(MedicineTypeFilterSearchActivity.this, drugList, null);
        medicineAdapter.setMode(100);
        if (shop != null && shop.getDrugstoreTypeCode() == 102) {
            medicineAdapter.setShowPrice(true);
        } else {
            medicineAdapter.setShowPrice(false);
        }
        listView.setAdapter(medicineAdapter);

        featureLayout = (DrugFeatureLayout) findViewById(R.id.drug_feature_layout);

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    private void initListeners()
    {
        backButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        // A pull refresh restarts at page 1 with the current requestParams, so the active filters
        // survive a refresh.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestDrugPage(true);
            }
        });

        listView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                requestDrugPage(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MedicineInfoBean model = drugList.get(position);
                ShopMedicineDetailActivity.enterActivity(MedicineTypeFilterSearchActivity.this, shop.getShopInfoId(), model.getShopMedicineId());
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only when the list is scrolled fully to the top (first row at index 0 with its
                // top edge at 0) may the refresh layout intercept touches again. Anywhere else in
                // the list, scrolling stays with the list.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        // 刷新可用
                        refreshLayout.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        });

        //左侧分类点击监听
        twoListLayout.setOnSelectListener(new TwoListLayout.OnSelectListener() {
            @Override
            public void onGroupSelected(TwoListLayout.ListItem item) {
                // Code 0 marks the all-categories group, which buildTypeTree gives no children, so
                // picking it queries at once with only the feature filters. Any other group only
                // records its name and waits for a child to be picked.
                if (item.getCode() == 0) {
                    //如果选择的是0项，即“全部分类”，则清除分类条件后查询药品
                    Map allMap = new HashMap<>();
                    allMap.putAll(featureFilterMap);
                    // typeFilterMap is reset to a new empty map so that a later feature confirm no
                    // longer merges the old category id.
                    typeFilterMap = new HashMap<>();
                    requestDrugsWithFilter(allMap);

                    parentTypeName = item.getText();        //设置parentName
                    selectedTypeName = item.getText();      //设置selectedName
                    twoListLayout.hide();
                } else {
                    parentTypeName = item.getText();    //设置parentName
                }
            }

            @Override
            public void onChildSelected(TwoListLayout.ListItem item) {
                Map map = new HashMap<>();
                // Child codes are category ids. The "全部" child carries its group's own id, so
                // picking it filters by the parent category.
                map.put("shopMedicineCustomClassId", item.getCode());
                // allMap is a separate map so that the drugstoreInfoId, page and limit keys added
                // by requestDrugsWithFilter land there and not in the stored typeFilterMap.
                Map allMap = new HashMap<>();
                allMap.putAll(map);
                allMap.putAll(featureFilterMap);
                typeFilterMap = map;
                requestDrugsWithFilter(allMap);

                if (item.getText().equals("全部")) {
                    selectedTypeName = parentTypeName;  //设置selectedName
                } else {
                    selectedTypeName = item.getText();
                }
                twoListLayout.hide();
            }

            @Override
            public void onHidden() {
                //图标变为向下的箭头
                leftArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chose_down));

                // This runs on every hide, so after a pick the left label shows the chosen name.
                // The label is grey when nothing is chosen or when the choice is 全部分类, and green
                // otherwise.
                if (StringUtil2.isEmpty(selectedTypeName)) {
                    //如果没有选择的项，颜色恢复默认颜色
                    leftTypeText.setTextColor(getResources().getColor(R.color.app_text_gray_9b));
                } else {
                    leftTypeText.setText(selectedTypeName);
                    if (selectedTypeName.equals("全部分类")) {
                        leftTypeText.setTextColor(getResources().getColor(R.color.app_text_gray_9b));
                    } else {
                        leftTypeText.setTextColor(getResources().getColor(R.color.app_bg_green));
                    }
                }
            }
        });

        //药品筛选特征选项点击监听
        featureLayout.setOnSelectListener(new DrugFeatureLayout.OnSelectListener() {
            @Override
            public void onConfirm(Map outMap) {
                Map allMap = new HashMap<>();
                // The category map is copied first and the features second, so on a shared key the
                // feature value wins. outMap itself is kept, unchanged, as featureFilterMap.
                allMap.putAll(typeFilterMap);
                allMap.putAll(outMap);
                featureFilterMap = outMap;

                // An empty outMap means every feature was cleared, so the label goes back to grey.
                if (featureFilterMap.size() > 0) {
                    rightFeatureText.setTextColor(getResources().getColor(R.color.app_bg_green));
                } else {
                    rightFeatureText.setTextColor(getResources().getColor(R.color.app_text_gray_9b));
                }

                requestDrugsWithFilter(allMap);
            }

            @Override
            public void onHidden() {
                rightArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chose_down));
            }
        });

        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // A retry repeats both initial loads, the unfiltered medicine page 1 and the
                // category list.
                reloadAll();
            }
        });
    }

    private void reloadAll()
    {
        // The page is reset before loadDrugs, which puts currentPage into its request.
        currentPage = 1;
        loadDrugs();
        // Both requests run at the same time. Only the category request drives progressLayout.
        loadTypes();
    }

    /**
     * Example: after pages 1 and 2 are shown, a load-more sets currentPage to 3 and sends
     * requestParams with page 3. A pull refresh sends page 1 with the same filters.
     */
    private void requestDrugPage(boolean refreshList)
    {
        if (refreshList) {
            currentPage = 1;
        } else {
            currentPage++;
        }
        requestParams.put("page", currentPage);

        Log.d(logTag, requestParams.toString());

        MedicineRequests.searchShopMedicines(requestParams, drugListCallback, true);
    }

    private JsonResponseCallback drugListCallback = new JsonResponseCallback(this) {
        @Override
        public void onSuccess(ResponseEntity responseEntity) {
            if (responseEntity.getReturnCode() == 1) {
                List<MedicineInfoBean> tempList = (List<MedicineInfoBean>) responseEntity.getList();

                if (tempList != null) {
                    //返回数量不足一页时，不再加载更多
                    if (tempList.size() < pageSize) {
                        noMoreData = true;
                        listView.setCanLoadMore(false);
                    } else {
                        noMoreData = false;
                        listView.setCanLoadMore(true);
                    }

                    // Page 1 (the first load, a refresh or a new filter) replaces the rows; later
                    // pages append to them.
                    if (currentPage <= 1) {
                        drugList.clear();
                    }
                    drugList.addAll(tempList);

                    medicineAdapter.notifyDataSetChanged();

                    if (drugList.size() <= 0) {
                        makeToast("没有找到相应的药品");
                    }
                }
            } else {
                if (!StringUtil2.isEmpty(responseEntity.getReturnMsg())) {
                    makeToast(responseEntity.getReturnMsg());
                }
                // A failed load-more steps currentPage back. If page 3 fails, it returns to 2, and
                // the next load-more asks for page 3 again. Page 1 is left as it is.
                if (currentPage > 1) {
                    currentPage--;
                }
            }

            // Both spinners are stopped on every outcome, because this one callback serves
            // refresh, load-more and filter queries.
            refreshLayout.refreshComplete();
            listView.onLoadMoreComplete();

            // The list footer is hidden while there are no rows at all.
            if (drugList.size() <= 0) {
                listView.setFooterVisible(false);
            } else {
                listView.setFooterVisible(true);
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            if (currentPage > 1) {
                currentPage--;
            }
            refreshLayout.refreshComplete();
            listView.onLoadMoreComplete();

            if (drugList.size() <= 0) {
                listView.setFooterVisible(false);
            } else {
                listView.setFooterVisible(true);
            }

            makeToast(VolleyErrorHelper.getMessage(volleyError));
        }
    };

    private void loadDrugs()
    {
        // This is the unfiltered query. It also replaces requestParams, so any earlier filter is
        // dropped for later refreshes and load-mores.
        Map map = new HashMap<>();
        map.put("drugstoreInfoId", shopInfoId);
        map.put("page", currentPage);
        map.put("limit", pageSize);
        requestParams = map;

        Log.d(logTag, requestParams.toString());

        MedicineRequests.searchShopMedicines(map, drugListCallback, false);
    }

    private void requestDrugsWithFilter(Map map)
    {
        // Every new filter starts from page 1.
        currentPage = 1;
        // These puts write into the caller's map, so callers pass a freshly merged map and never
        // typeFilterMap or featureFilterMap themselves.
        map.put("drugstoreInfoId", shopInfoId);
        map.put("page", currentPage);
        map.put("limit", pageSize);
        requestParams = map;

        Log.d(logTag, requestParams.toString());

        MedicineRequests.searchShopMedicines(map, drugListCallback, false);
    }

    private JsonResponseCallback typeListCallback = new JsonResponseCallback(this) {
        @Override
        public void onSuccess(ResponseEntity responseEntity) {
            if (responseEntity.getReturnCode() == 1) {
                // Categories are read from getData, while medicines come from getList.
                List<MedicineTypeModel> tempList = (List<MedicineTypeModel>) responseEntity.getData();
                if (tempList != null)
                {
                    // The new entries are appended to typeList, which is not cleared first.
                    typeList.addAll(tempList);

                    for (MedicineTypeModel model : typeList) {
                        // An entry with no medicineClassId but with a shopMedicineCustomClassId
                        // takes the latter as its id, so buildTypeTree can key every entry by
                        // medicineClassId.
                        if (model.getMedicineClassId() == null && model.getShopMedicineCustomClassId() != null) {
                            model.setMedicineClassId(model.getShopMedicineCustomClassId());
                        }
                    }

                    buildTypeTree();
                }
                // Content is shown even when the returned list is null, which leaves the picker
                // empty.
                progressLayout.showContent();
            } else {
                if (!StringUtil2.isEmpty(responseEntity.getReturnMsg())) {
                    makeToast(responseEntity.getReturnMsg());
                }
                progressLayout.showError();
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            super.onError(volleyError);
            // The base error handling runs first, and then the error view offers a retry.
            progressLayout.showError();
        }
    };

    private void loadTypes()
    {
        progressLayout.showProgress();

        Map<String, Object> map = new HashMap<>();
        map.put("drugstoreInfoId", shopInfoId);

        ShopApi.findMedicineTypes(map, typeListCallback);
    }

    /**
     * The tree is built in two passes. First, each entry with parentId 0 becomes a group keyed by
     * its medicineClassId, and a group whose id is above 0 gets a leading "全部" child with that
     * same id. Second, each entry whose parentId equals a nonzero group id, other than the group
     * itself, is added as a child. Example: a group with id 5 and entries (parent 5, id 8) and
     * (parent 5, id 9) yields the children 全部(5), 8 and 9.
     */
    private void buildTypeTree()
    {
        List<TwoListLayout.GroupItem> groupItems = new ArrayList<TwoListLayout.GroupItem>();

        int i;
        for (i = 0; i < typeList.size(); i++) {
            MedicineTypeModel model = typeList.get(i);
            if (model.getParentId() == 0) {
                long code = model.getMedicineClassId();

                List<TwoListLayout.ListItem> childList = new ArrayList<TwoListLayout.ListItem>();
                if (model.getMedicineClassId() > 0)
                {
                    childList.add(twoListLayout.new ListItem("全部", code));
                }
                TwoListLayout.GroupItem fatherItem = twoListLayout.new GroupItem(model.getMedicineClassName(), code, childList);
                groupItems.add(fatherItem);
            }
        }

        for (i = 0; i < groupItems.size(); i++) {
            TwoListLayout.GroupItem fatherItem = groupItems.get(i);
            long code = fatherItem.getCode();
            //0为全部分类项，不需要添加子分类
            if (code != 0) {
                for (int j = 0; j < typeList.size(); j++) {
                    MedicineTypeModel model = typeList.get(j);
                    if (model.getParentId() == code)
                    {
                        if (model.getMedicineClassId() != code)
                        {
                            TwoListLayout.ListItem item = twoListLayout.new ListItem(model.getMedicineClassName(), model.getMedicineClassId());
                            fatherItem.getChildren().add(item);
                        }
                    }
                }
            }
        }

        twoListLayout.setData(groupItems);
    }

    @Override
    public void onClick(View v)
    {
        // Opening either panel first hides the other, so at most one is visible at a time. Tapping
        // the bar of the panel that is already open closes it and greys its label.
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            case R.id.lay_type_left:
                if (featureLayout.isShowing()) {
                    featureLayout.hide();
                }

                if (twoListLayout.isShowing()) {
                    leftArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chose_down));
                    leftTypeText.setTextColor(getResources().getColor(R.color.app_text_gray_9b));
                    twoListLayout.hide();
                } else {
                    leftTypeText.setTextColor(getResources().getColor(R.color.app_bg_green));
                    leftArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chose_up));
                    twoListLayout.show();
                }
                break;
            case R.id.lay_type_right:
                if (twoListLayout.isShowing()) {
                    twoListLayout.hide();
                }

                if (featureLayout.isShowing()) {
                    rightArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chose_down));
                    rightFeatureText.setTextColor(getResources().getColor(R.color.app_text_gray_9b));
                    featureLayout.hide();
                } else {
                    rightArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_chose_up));
                    rightFeatureText.setTextColor(getResources().getColor(R.color.app_bg_green));
                    featureLayout.show();
                }
                break;
            case R.id.tv_search:
                MedicineSearchActivity.enterActivity(MedicineTypeFilterSearchActivity.this, shop, false);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // moreView is refreshed on every resume, as well as on the TypeHolder event below.
        moreView.refresh();
    }

    /**
     * This value is used as a case label in handler, so it must stay a final field with a constant
     * initialiser.
     */
    private final int refreshMessageWhat = 100;

    @Subscribe
    public void onEventMainThread(TypeHolder event)
    {
        // Only TypeHolder type 100 is acted on, and other types are ignored. The refresh is passed
        // to handler rather than run here directly.
        switch (event.getType()) {
            case 100:
                handler.sendEmptyMessage(refreshMessageWhat);
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        // The unregister happens before super.onDestroy, which matches the register call made
        // right after super.onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case refreshMessageWhat:
                {
                    moreView.refresh();
                }
                break;
            }
        }
    };

}
