/*
 * Shows a shop's review summary and a paged, filterable list of its reviews inside a fragment
 * whose view is built once and then reused. On first creation it reads the shop id from the
 * arguments, finds the views, wires the listeners, then requests the score summary and page 1 of
 * all reviews. Tapping a filter tab or calling setShopInfoId clears the list and restarts paging
 * at page 1, while scrolling to the end requests the next page for the same filter. Each list
 * response is checked against the current filter and page before it changes the shared list, and
 * UI follow-up runs through a Handler that onDestroy clears.
 */
package com.fenbetor.egodrug.purchaser.module.details.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.velbera.yfhyd.activity.ImgPreviewActivity;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopEvaluationApi;
import com.fenbetor.egodrug.purchaser.model.ShopEvaluateListModel;
import com.fenbetor.egodrug.purchaser.model.ShopEvaluateScoreModel;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopEvaluateAdapter;
import com.fenbetor.egodrug.purchaser.widget.ScrollDispatchLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评价的fragment
 */
public class ShopEvaluateFragment extends BaseFragment {

    private EndlessListView evaluateListView;
    private ShopEvaluateAdapter evaluateAdapter;
    /**
     * Backing rows for the list view: handed to the adapter in initViews, cleared by selectTab and
     * appended to by each successful page load.
     */
    private List<ShopEvaluateListModel> evaluates = new ArrayList<>();

    public View headerLayout;
    public TextView totalPointText;
    public SimpleRatingBar descRatingBar;
    public TextView descScoreText;
    public SimpleRatingBar serviceRatingBar;
    public TextView serviceScoreText;
    public RoundTextView allTab;
    public RoundTextView goodTab;
    public RoundTextView middleTab;
    public RoundTextView badTab;

    /**
     * Last score summary from the server; it stays null until loadScoreData succeeds, and
     * showScores reads it.
     */
    private ShopEvaluateScoreModel scoreModel;

    /**
     * Shop whose reviews are shown. It stays 0 when the fragment has no arguments and becomes -1
     * when the argument is missing; loadScoreData refuses any value at or below 0.
     */
    private long shopInfoId;

    /**
     * Page of the current filter, starting at 1: selectTab resets it to 1, load-more raises it
     * before its request, and a failed request lowers it again.
     */
    private int pageNo = 1;
    /**
     * Posts the list UI updates after each response; onDestroy nulls it, so callbacks that arrive
     * later skip their posts.
     */
    private Handler handler;
    private boolean enabled = true;
    private ScrollDispatchLayout dispatchLayout;
    private RelativeLayout emptyLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                       Bundle savedInstanceState) {
        // The view is inflated and set up only once; later calls return the same view, first
        // removed from its old parent because a view can have only one parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_shop_detail_evaluate, container, false);
            readArguments();
            initViews();
            bindListeners();
            initData();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    private void readArguments() {
        if (getArguments() != null) {
            shopInfoId = getArguments().getLong("shopInfoId", -1);
        }
    }

    /**
     * Enables all four filter tabs again. It runs after each list load, successful or not.
     */
    public void enableTabs() {
        allTab.setEnabled(true);
        goodTab.setEnabled(true);
        middleTab.setEnabled(true);
        badTab.setEnabled(true);
    }

    public void onPageShown() {

    }

    /**
     * Shows another shop's reviews: the scores and the current tab's first page load again.
     */
    public void setShopInfoId(long shopInfoId) {
        // Writing the id into the arguments keeps readArguments in step if the view is built again
        // later.
        getArguments().putLong("shopInfoId", shopInfoId);
        this.shopInfoId = shopInfoId;
        // Before the view exists only the id is stored; initData in onCreateView then loads with
        // it.
        if (contentView != null) {
            loadScoreData();
            selectTab(currentType);
        }
    }

    /**
     * Filter of the latest list request: 0 all, 1 good, 2 middle, 3 bad, matching the tab indexes.
     * loadEvaluates sets it, and responses for any other filter are dropped.
     */
    private int currentType;
    /**
     * 初始化view
     */
    private void initViews() {
        evaluateListView = (EndlessListView) contentView.findViewById(R.id.lv_evaluate);
        evaluateAdapter = new ShopEvaluateAdapter(activity,evaluates);
        evaluateListView.setAdapter(evaluateAdapter);

        handler = new Handler();

        headerLayout = contentView.findViewById(R.id.lay_header);
        totalPointText = (TextView)contentView.findViewById(R.id.tv_total_point);
        descRatingBar = (SimpleRatingBar) contentView.findViewById(R.id.rb_desc);
        // Returning true consumes every touch, so the two rating bars only display scores and the
        // user can't change them.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        descRatingBar.setOnTouchListener(touchListener);
        descScoreText = (TextView)contentView.findViewById(R.id.tv_point_desc);
        serviceRatingBar = (SimpleRatingBar) contentView.findViewById(R.id.rb_service);
        serviceRatingBar.setOnTouchListener(touchListener);
        serviceScoreText = (TextView)contentView.findViewById(R.id.tv_point_service);

        allTab = (RoundTextView)contentView.findViewById(R.id.tv_num_all);
        goodTab = (RoundTextView)contentView.findViewById(R.id.tv_num_good);
        middleTab = (RoundTextView)contentView.findViewById(R.id.tv_num_middle);
        badTab = (RoundTextView)contentView.findViewById(R.id.tv_num_bad);

        allTab.setOnClickListener(tabClickListener);
        goodTab.setOnClickListener(tabClickListener);
        middleTab.setOnClickListener(tabClickListener);
        badTab.setOnClickListener(tabClickListener);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.lay_empty);

    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each tab's view id to its filter index, so the indexes here must match the
            // values that currentType uses.
            switch (v.getId()) {
                case R.id.tv_num_all:
                    selectTab(0);
                    break;

                case R.id.tv_num_good:
                    selectTab(1);
                    break;

                case R.id.tv_num_middle:
                    selectTab(2);
                    break;

                case R.id.tv_num_bad:
                    selectTab(3);
                    break;

            }
        }
    };

    private void selectTab(int index) {
        // All tabs stay disabled while a filtered load is running. enableTabs enables them
        // again inside the runnable posted after the list response or error.
        allTab.setEnabled(false);
        goodTab.setEnabled(false);
        middleTab.setEnabled(false);
        badTab.setEnabled(false);

        // All four tabs get the unselected colours first; the switch below then colours only the
        // chosen tab.
        allTab.setTextColor(activity.getResources().getColor(R.color.app_text_black_4a));
        goodTab.setTextColor(activity.getResources().getColor(R.color.app_text_black_4a));
        middleTab.setTextColor(activity.getResources().getColor(R.color.app_text_black_4a));
        badTab.setTextColor(activity.getResources().getColor(R.color.app_text_black_4a));

        allTab.getDelegate().setBackgroundColor(activity.getResources().getColor(R.color.app_bg_green_light));
        goodTab.getDelegate().setBackgroundColor(activity.getResources().getColor(R.color.app_bg_green_light));
        middleTab.getDelegate().setBackgroundColor(activity.getResources().getColor(R.color.app_bg_green_light));
        badTab.getDelegate().setBackgroundColor(activity.getResources().getColor(R.color.app_bg_green_light));

        switch (index) {
            case 0:
                allTab.setTextColor(activity.getResources().getColor(R.color.white));
                allTab.getDelegate().setBackgroundColor(activity.getResources().getColor(R.color.app_bg_green));
                break;

            case 1:
                goodTab.setTextColor(activity.getResources().getColor(R.color.white));
                goodTab.getDelegate().setBackgroundColor(activity.getResources().getColor(R.color.app_bg_green));
                break;

            case 2:
                middleTab.setTextColor(activity.getResources().getColor(R.color.white));
                middleTab.getDelegate().setBackgroundColor(activity.getResources().getColor(R.color.app_bg_green));
                break;

            case 3:
                badTab.setTextColor(activity.getResources().getColor(R.color.white));
                badTab.getDelegate().setBackgroundColor(activity.getResources().getColor(R.color.app_bg_green));
                break;
        }
        // Starting a filter discards the rows of the previous filter and restarts at page 1, so
        // loadEvaluates appends to an empty list.
        evaluates.clear();
        evaluateAdapter.notifyDataSetChanged();
        evaluateListView.setFooterVisible(false);
        pageNo = 1;
        loadEvaluates(index, false);

    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        evaluateAdapter.setCallback(new ShopEvaluateAdapter.EvaluateImageListener() {
            @Override
            public void onEvaluateImageClick(String url) {
                // dispatchLayout must be set through setDispatchLayout before any image is tapped;
                // a preview opens only when it reports that a click is allowed.
                if (dispatchLayout.canClick()) {
                    ImgPreviewActivity.showImagePreview(activity, url);
                }
            }
        });
        evaluateListView.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The page is raised before the request, and a failed request lowers it again, so
                // the next scroll retries the same page.
                pageNo++;
                loadEvaluates(currentType, false);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Scores and the first page of all reviews are requested independently; tab 0 is loaded
        // directly, not through selectTab.
        loadScoreData();
        loadEvaluates(0, false);
    }

    /**
     * 显示评分
     */
    private void showScores() {
        // Scores show one decimal place, for example 4.66 becomes "4.7", while the rating bars
        // take the raw values.
        totalPointText.setText(String.format("%.1f", scoreModel.getOverallScore()));
        descRatingBar.setRating(scoreModel.getDescribeScore());
        descScoreText.setText(String.format("%.1f", scoreModel.getDescribeScore()));
        serviceRatingBar.setRating(scoreModel.getServiceScore());
        serviceScoreText.setText(String.format("%.1f", scoreModel.getServiceScore()));

        // Each tab label carries its count from the summary, for example "好评(12)" for 12 good
        // reviews.
        allTab.setText("全部(" + scoreModel.getAllOrderCommentNum() + ")");
        goodTab.setText("好评(" + scoreModel.getCountGood() + ")");
        middleTab.setText("中评(" + scoreModel.getCountMiddle() + ")");
        badTab.setText("差评(" + scoreModel.getCountBad() + ")");
    }

    public void setDispatchLayout(ScrollDispatchLayout dispatchLayout) {
        this.dispatchLayout = dispatchLayout;
    }

    private void loadScoreData() {
        // An id of -1 (argument missing) or 0 (no arguments) stops here with a toast, and no
        // request is sent.
        if (shopInfoId <= 0) {
            ToastUtil.showToastMessage("获取评价失败");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("drugstoreInfoId", shopInfoId);
        ShopEvaluationApi.getShopScore(map, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Only return code 1 with non-null data counts as success; otherwise the server's
                // message is shown, or the default text when that message is empty.
                if (response.getReturnCode() == 1) {
                    scoreModel = (ShopEvaluateScoreModel)response.getData();
                    if (scoreModel != null) {
                        showScores();
                        return;
                    }
                }
                String msg = "获取评价失败";
                if (!StringUtil2.isEmpty(response.getReturnMsg()))
                    msg = response.getReturnMsg();
                ToastUtil.showToastMessage(msg);
            }
        }, true);
    }

    private void loadEvaluates(int type, boolean showLoading) {
        Map<String, Object> map = new HashMap<>();
        map.put("drugstoreInfoId", shopInfoId);
        currentType = type;
        // The all tab (0) sends no commentClass, so no class filter goes out; tabs 1 to 3 send
        // their own index.
        if (type > 0)
            map.put("commentClass", type);
        map.put("page", pageNo);
        // Page size 20; the load-more check in the success runnable uses the same number.
        map.put("limit", 20);
        // Type and page are captured so the callbacks can tell whether this response still belongs
        // to the latest request.
        final int requestType = type;
        final int requestPage = pageNo;
        ShopEvaluationApi.findShopEvaluations(map, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // A response for an older filter or page is dropped. Example: page 2 of all
                // reviews is pending when the good tab is tapped; currentType becomes 1 and pageNo
                // 1, so the reply for type 0, page 2 is ignored, and the newer request enables the
                // tabs again.
                if (requestType != currentType || requestPage != pageNo)
                    return;
                if (response.getReturnCode() == 1) {
                    List<ShopEvaluateListModel> tempList =  (List<ShopEvaluateListModel>) response.getList();
                    // A missing list counts as an empty page.
                    if (tempList == null)
                        tempList = new ArrayList<>();
                    evaluates.addAll(tempList);
                    //加载成功
                    if(evaluates.size() ==0){
                        // With no rows at all, the empty view takes the list's layout params and
                        // replaces the list on screen.
                        emptyLayout.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams lp = evaluateListView.getLayoutParams();
                        emptyLayout.setLayoutParams(lp);
                        evaluateListView.setVisibility(View.GONE);
                    }else{
                        evaluateListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    // Load-more, footer and tab state are updated in a posted runnable, after the
                    // current callback has returned.
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Load-more stays on while every page so far came back full (20
                                // rows each). The footer is shown whenever any rows exist.
                                if(evaluates.size()>=pageNo*20){
                                    evaluateListView.setCanLoadMore(true);
                                }else{
                                    evaluateListView.setCanLoadMore(false);
                                }
                                // Every outcome, success, failed return code or network error,
                                // ends with onLoadMoreComplete and enableTabs.
                                evaluateListView.onLoadMoreComplete();
                                if(evaluates.size() ==0){
                                    //隐藏加载更多
                                    evaluateListView.setFooterVisible(false);
                                }else{
                                    evaluateListView.setFooterVisible(true);
                                }
                                enableTabs();
                            }
                        });
                } else {//加载失败
                    String msg = "获取评价列表失败";
                    if (!StringUtil2.isEmpty(response.getMessage()))
                        msg = response.getMessage();
                    ToastUtil.showToastMessage(msg);
                    // Rolling back keeps pageNo on the last page that loaded, for example a failed
                    // page 3 returns it to 2; page 1 never drops below 1.
                    if (pageNo > 1)
                        pageNo--;
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                evaluateListView.onLoadMoreComplete();
                                enableTabs();
                            }
                        });
                }
            }

            @Override
            public void onError(VolleyError error) {
                // super.onError runs before the stale-request check, so it runs for dropped
                // responses as well.
                super.onError(error);
                if (requestType != currentType || requestPage != pageNo)
                    return;
                // Same page rollback as for a failed return code, so the next load-more asks for
                // the same page again.
                if (pageNo > 1)
                    pageNo--;

                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            evaluateListView.onLoadMoreComplete();
                            enableTabs();
                        }
                    });
            }
        }, !showLoading);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued runnables and nulling the handler stops posted UI updates after destroy;
        // the callbacks check handler for null before they post.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

}
