/*
 * Shows one medicine-finding demand, fetched by id, with its name, remark, time, up to three
 * images and the replies received for it. enterActivity checks the login and puts the id into the
 * "findMedicineId" extra, and onCreate reads that extra before the first request. loadDetail runs
 * on open, on pull-to-refresh and on retry. Each successful load goes through showDetail, which
 * fills the text views and image slots and refills two lists in place. The reply list is shared
 * with the adapter, and the URL list is read by the image click listener.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.velbera.yfhyd.activity.ImgPreviewActivity;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrDefaultHandler;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.FindMedicineModel;
import com.fenbetor.egodrug.purchaser.model.FindMedicineReplyModel;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.FindMedicineReplyAdapter;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找药详情
 */
public class FindMedicineDetailActivity extends BaseActivity {

    private TextView medicineView;
    private TextView remarkView;
    private View imageLayout;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private TextView timeView;
    private TextView replyCountView;
    private EndlessListView replyList;
    private FindMedicineReplyAdapter replyAdapter;
    private View emptyView;
    private PtrClassicFrameLayout refreshLayout;
    private ProgressLayout progressLayout;

    /**
     * Holds 0 when the intent has no "findMedicineId" extra, because 0 is the default passed to
     * getLongExtra.
     */
    private long demandId;
    private FindMedicineModel medicine;
    /**
     * This same list instance is handed to the adapter in initViews, so it is only ever cleared
     * and refilled; assigning a new list here would leave the adapter showing the old rows.
     */
    private List<FindMedicineReplyModel> replies = new ArrayList<>();
    /**
     * Entry i is the URL shown in image slot i (0 to 2); the click listener reads it by index to
     * open the preview.
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * A user who is not logged in gets a toast and the login screen instead. A logged-in user with
     * an id of 0 or below is not navigated anywhere, and no message is shown.
     */
    public static void enterActivity(Context context, long findMedicineId) {
        if (!EgoDrugApplication.getInstance().isLogined()) {
            ToastUtil.showToastResId(R.string.please_login_hint);
            context.startActivity(new Intent(context, LoginActivity.class));
        } else if (findMedicineId > 0) {
            Intent intent = new Intent(context, FindMedicineDetailActivity.class);
            intent.putExtra("findMedicineId", findMedicineId);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_find_medicine_detail);

        // Order matters: demandId must be read before loadDetail sends it, and the views must be
        // bound before bindListeners attaches listeners to those fields.
        readIntentExtras();
        initViews();
        bindListeners();

        loadDetail();
    }

    private void readIntentExtras(){
        demandId = this.getIntent().getLongExtra("findMedicineId", 0);
    }

    private void initViews() {
        this.showModuleTitle("找药详情");

        medicineView = (TextView) findViewById(R.id.tv_medicine);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        imageLayout = findViewById(R.id.lay_img);
        firstImage = (ImageView) findViewById(R.id.iv_find_1);
        secondImage = (ImageView) findViewById(R.id.iv_find_2);
        thirdImage = (ImageView) findViewById(R.id.iv_find_3);
        timeView = (TextView) findViewById(R.id.tv_time);
        replyCountView = (TextView) findViewById(R.id.tv_reply_num);
        replyList = (EndlessListView) findViewById(R.id.lv_reply);
        // The adapter keeps a reference to replies, so showDetail only has to refill that list and
        // call notifyDataSetChanged.
        replyAdapter = new FindMedicineReplyAdapter(FindMedicineDetailActivity.this, replies);
        replyList.setAdapter(replyAdapter);
        emptyView = findViewById(R.id.lay_empty);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
    }

    private void bindListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadDetail();
            }
        });

        firstImage.setOnClickListener(imageClickListener);
        secondImage.setOnClickListener(imageClickListener);
        thirdImage.setOnClickListener(imageClickListener);

        // Every reply arrives with the detail response, so the list never pages.
        replyList.setCanLoadMore(false);
        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into replies. A shop page opens only for a reply
                // whose drugstore id is positive.
                FindMedicineReplyModel data = replies.get(position);
                if (data != null && data.getDrugstoreInfoId() > 0) {
                    ShopDetailActivity.actionStart(FindMedicineDetailActivity.this, data.getDrugstoreInfoId());
                }
            }
        });
        replyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list counts as being at its very top when it has no rows yet, or when the
                // first row is visible and its top edge sits at offset 0. That case passes false
                // to refreshLayout, and every other position passes true.
                if (firstVisibleItem == 0) {
                    View topChildView = replyList.getChildAt(0);
                    if (topChildView == null || topChildView.getTop() == 0) {
                        refreshLayout.setPullDisabled(false);
                        return;
                    }
                }
                refreshLayout.setPullDisabled(true);
            }
        });

        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
    }

    /**
     * Shows the progress view on every call, including a pull-to-refresh, then requests the demand
     * keyed by "userMedicineDemandId".
     */
    private void loadDetail() {
        progressLayout.showProgress();

        Map<String, Object> inMap = new HashMap<String, Object>();
        inMap.put("userMedicineDemandId", demandId);

        MedicineRequests.getMedicineDemandDetail(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Ends the pull-to-refresh animation first, so it stops whether or not the
                // response can be shown.
                refreshLayout.refreshComplete();

                // Content is shown only when the response reports success and carries a non-null
                // entity. Every other case falls through to the message and error view below.
                if (response.isSuccess()) {
                    medicine = (FindMedicineModel) response.getEntity();
                    if (medicine != null) {
                        showDetail();
                        progressLayout.showContent();
                        return;
                    }
                }
                // The server's message is preferred when it is non-empty; otherwise this default
                // text is toasted, and the error view offers a retry.
                String msg = "获取详情失败，请重试";
                if (!StringUtil2.isEmpty(response.getMessage())) {
                    msg = response.getMessage();
                }
                makeToast(msg);
                progressLayout.showError();
            }

            @Override
            public void onError(VolleyError error) {
                // The base callback handles the failure first, then the error view is shown and
                // the refresh header is closed.
                super.onError(error);
                progressLayout.showError();
                refreshLayout.refreshComplete();
            }
        }, true);
    }

    /**
     * Shows either the empty view or the list, never both. For example, 0 replies make the empty
     * view visible and hide the list.
     */
    private void refreshReplyList() {
        emptyView.setVisibility(replies.size() > 0 ? View.GONE : View.VISIBLE);
        replyList.setVisibility(replies.size() > 0 ? View.VISIBLE : View.GONE);

        replyAdapter.notifyDataSetChanged();
    }

    private void showDetail() {
        if (medicine != null) {
            String name = medicine.getMedicineName();
            // The specification follows the name after two spaces, so "A" with "10mg" gives "A
            // 10mg".
            if (!StringUtil2.isEmpty(medicine.getSpecification())) {
                name += "  " + medicine.getSpecification();
            }
            medicineView.setText(name);

            // A null manufacturer contributes nothing; otherwise it is followed by two spaces. The
            // labelled remark is appended only when it is non-empty, and the remark row is hidden
            // when the combined text is empty.
            String txt = medicine.getManufacturerName() == null ? "" : (medicine.getManufacturerName() + "  ");
            if (!StringUtil2.isEmpty(medicine.getRemark())) {
                txt += ("备注：" + medicine.getRemark());
            }

            if (StringUtil2.isEmpty(txt)) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setVisibility(View.VISIBLE);
                remarkView.setText(txt);
            }

            timeView.setText(medicine.getCreateDate());
            // The reply count is the size of the offer list, or "0" when that list is null.
            replyCountView.setText(medicine.getCusUserMedicineDemandOfferDTOList() == null ? "0" : (medicine.getCusUserMedicineDemandOfferDTOList().size() + ""));

            // The image field holds URLs separated by ';', so "a;b" yields two entries and makes
            // the first two slots visible.
            List<String> urlList = StringUtil2.splitToList(medicine.getImgUrls(), ";");
            imageUrls.clear();
            // Refilled in place, so the click listener always indexes the URLs of the latest load.
            imageUrls.addAll(urlList);

            // The number of URLs decides how many slots are shown, and slot i loads
            // urlList.get(i). Hidden slots are never clickable, so every visible slot has a
            // matching URL.
            if (urlList.size() <= 0) {
                firstImage.setVisibility(View.GONE);
                secondImage.setVisibility(View.GONE);
                thirdImage.setVisibility(View.GONE);
            } else if (urlList.size() == 1) {
                firstImage.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), firstImage, ImageOptions.consultOptions());

                secondImage.setVisibility(View.GONE);
                thirdImage.setVisibility(View.GONE);
            } else if (urlList.size() == 2) {
                firstImage.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), firstImage, ImageOptions.consultOptions());

                secondImage.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(1), secondImage, ImageOptions.consultOptions());

                thirdImage.setVisibility(View.GONE);
            } else if (urlList.size() == 3) {
                firstImage.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), firstImage, ImageOptions.consultOptions());

                secondImage.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(1), secondImage, ImageOptions.consultOptions());

                thirdImage.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(2), thirdImage, ImageOptions.consultOptions());
            }

            // A null offer list is treated as empty, so a reload with no replies clears the old
            // rows and shows the empty view.
            List<FindMedicineReplyModel> tempList = medicine.getCusUserMedicineDemandOfferDTOList();
            if (tempList == null) {
                tempList = new ArrayList<>();
            }
            replies.clear();
            replies.addAll(tempList);

            refreshReplyList();
        }
    }

    /**
     * Maps each image view's id to its slot index and opens a preview of the URL at that index in
     * imageUrls.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_find_1:
                    ImgPreviewActivity.showImagePreview(FindMedicineDetailActivity.this, imageUrls.get(0));
                    break;
                case R.id.iv_find_2:
                    ImgPreviewActivity.showImagePreview(FindMedicineDetailActivity.this, imageUrls.get(1));
                    break;
                case R.id.iv_find_3:
                    ImgPreviewActivity.showImagePreview(FindMedicineDetailActivity.this, imageUrls.get(2));
                    break;
            }
        }
    };

}
