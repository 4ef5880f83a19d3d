package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.pickerview.OptionsPickerView;
import com.velbera.yfhyd.activity.ImgPreviewActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderRefundModel;
import com.fenbetor.egodrug.purchaser.photo.GalleryGridActivity;
import com.fenbetor.egodrug.purchaser.photo.GalleryImageAdapter;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderRefundActivity extends BaseActivity{
    private View commitButton;
    private TextView refundPriceView;
    private TextView refundMoneyView;
    private TextView statusView;
    private TextView medicineView;
    private View reasonLayout;
    private TextView reasonView;
    private EditText remarkEdit;
    private OptionsPickerView reasonPicker;

    private ImageView img1View;
    private ImageView img2View;
    private ImageView img3View;
    private View imgLayout1;
    private View imgLayout2;
    private View imgLayout3;
    private View deleteButton1;
    private View deleteButton2;
    private View deleteButton3;

    private AlertView actionSheet;
    /**
     * Set when the camera option is chosen and read back in onActivityResult for request 10001,
     * because the photo location comes from this field and not from the result Intent.
     */
    private Uri cameraUri;

    private OrderInfoBean order;
    /**
     * Copied from the order and sent as orderRefundId only when it is greater than zero.
     */
    private long orderRefundId;

    /**
     * Used only to launch the camera or gallery 500 ms after the action sheet item is clicked.
     */
    private Handler handler = new Handler();

    /**
     * The order travels as a Serializable extra under "orderInfo", the same key
     * readOrderFromIntent reads back.
     */
    public static void enterActivity(Context ctx, OrderInfoBean order) {
        Intent intent = new Intent(ctx, OrderRefundActivity.class);
        intent.putExtra("orderInfo", order);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund);

        // Returning here skips view setup, so nothing else runs on an activity that has already
        // been asked to finish.
        if (!readOrderFromIntent()){
            return;
        }

        initViews();
        bindListeners();
        fillOrderInfo();
    }

    /**
     * Returns false after a toast and finish() when the extra is absent; every later method
     * assumes order is non-null.
     */
    private boolean readOrderFromIntent(){
        order = (OrderInfoBean) getIntent().getSerializableExtra("orderInfo");
        if (order == null){
            makeToast("数据有误");
            finish();
            return false;
        }

        orderRefundId = order.getOrderRefundId();

        return true;
    }

    private void initViews(){
        showModuleTitle("退款申请");

        commitButton = findViewById(R.id.tv_commit);
        refundPriceView = (TextView) findViewById(R.id.tv_refund_price);
        refundMoneyView = (TextView) findViewById(R.id.tv_refund_money);
        statusView = (TextView) findViewById(R.id.tv_status);
        medicineView = (TextView) findViewById(R.id.tv_medicine);
        reasonLayout = findViewById(R.id.lay_reason);
        reasonView = (TextView) findViewById(R.id.tv_reason);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        img1View = (ImageView) findViewById(R.id.iv_img_1);
        img2View = (ImageView) findViewById(R.id.iv_img_2);
        img3View = (ImageView) findViewById(R.id.iv_img_3);
        imgLayout1 = findViewById(R.id.lay_img_1);
        imgLayout2 = findViewById(R.id.lay_img_2);
        imgLayout3 = findViewById(R.id.lay_img_3);
        deleteButton1 = findViewById(R.id.iv_delete_1);
        deleteButton2 = findViewById(R.id.iv_delete_2);
        deleteButton3 = findViewById(R.id.iv_delete_3);
    }

    /**
     * All clickable views share clickListener, which dispatches on the view id.
     */
    private void bindListeners(){
        commitButton.setOnClickListener(clickListener);
        reasonLayout.setOnClickListener(clickListener);
        img1View.setOnClickListener(clickListener);
        img2View.setOnClickListener(clickListener);
        img3View.setOnClickListener(clickListener);
        deleteButton1.setOnClickListener(clickListener);
        deleteButton2.setOnClickListener(clickListener);
        deleteButton3.setOnClickListener(clickListener);
    }

    private void fillOrderInfo(){
        // The refund amount is the total fee, minus the delivery fee unless status is 1 or the fee
        // is 0.001 or less. Example: total 25.00 and delivery 5.00 give 20.00 with status 2, but
        // 25.00 with status 1.
        double refundPrice = order.getTotalFee();
        if (order.getStatus() != 1 && order.getDeliveryFee() > 0.001) {
            refundPrice = order.getTotalFee() - order.getDeliveryFee();
        }
        StringUtil2.setPriceText(refundPriceView, refundPrice);
        String orderPrice="";
        // The total line stays empty when the total is below 0.01. The freight part is appended
        // only for delivery method codes "2" or "3" with a fee of at least 0.01, e.g.
        // "¥25.00,其中运费¥5.00".
        if (order.getTotalFee() >= 0.01) {
            String total = String.format("¥%.2f", order.getTotalFee());
            orderPrice += total;
            if (order.getDeliveryMethodCode() != null && (order.getDeliveryMethodCode().equals("2") || order.getDeliveryMethodCode().equals("3"))
                    && order.getDeliveryFee() >= 0.01) {
                String delivery = String.format("¥%.2f", order.getDeliveryFee());
                orderPrice += ",其中运费" + delivery;
            }
        }
        refundMoneyView.setText(orderPrice);
        statusView.setText(order.getStatusName());
        // Shows the first medicine name plus the count, e.g. two medicines give "<name>等2种". With
        // no medicines the view keeps its layout text.
        if (order.getMedicines() != null && order.getMedicines().size() > 0){
            String medicineName = order.getMedicines().get(0).getMedicineName();
            medicineName += "等" + order.getMedicines().size() + "种";
            medicineView.setText(medicineName);
        }

        // With photoPaths still empty, this shows only the first slot as an add button.
        refreshImages();
    }

    /**
     * Replaced with a fresh list when the picker is first built; options are read from it by
     * position.
     */
    private ArrayList<String> reasonList=new ArrayList<>();
    /**
     * One-based reason code: 0 means nothing chosen yet, and picker position i stores i + 1.
     * Example: "缺货" at position 2 becomes 3, which submitRefund sends as refundReasonCode.
     */
    private int refundReasonIndex = 0;
    private void showReasonPicker(){
        // The picker and its options are built once and reused on later taps.
        if (reasonPicker == null) {
            reasonPicker = new OptionsPickerView(mContext);
            reasonList = new ArrayList<>();
            reasonList.add("多拍/错拍/不想要");
            reasonList.add("协商一致退货");
            reasonList.add("缺货");
            reasonList.add("过期");
            reasonList.add("其他");

            reasonPicker.setPicker(reasonList);

            reasonPicker.setTitle("退款原因");
            reasonPicker.setCyclic(false);

            reasonPicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    refundReasonIndex = options1 + 1;
                    reasonView.setText(reasonList.get(options1));
                }
            });

        }

        // Converts the stored one-based code back to a zero-based position so the picker reopens
        // on the last choice.
        if (!reasonPicker.isShowing()){
            if (refundReasonIndex > 0){
                reasonPicker.setSelectOptions(refundReasonIndex - 1);
            }
            else{
                reasonPicker.setSelectOptions(0);
            }

            reasonPicker.show();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Image taps pass type 1 (view or add) and delete buttons pass type 2. The first
            // argument is the one-based slot number.
            switch (v.getId()){
                case R.id.tv_commit:
                    submitRefund();
                    break;
                case R.id.lay_reason:
                    showReasonPicker();
                    break;
                case R.id.iv_img_1:
                    handlePhotoAction(1, 1);
                    break;
                case R.id.iv_img_2:
                    handlePhotoAction(2, 1);
                    break;
                case R.id.iv_img_3:
                    handlePhotoAction(3, 1);
                    break;
                case R.id.iv_delete_1:
                    handlePhotoAction(1, 2);
                    break;
                case R.id.iv_delete_2:
                    handlePhotoAction(2, 2);
                    break;
                case R.id.iv_delete_3:
                    handlePhotoAction(3, 2);
                    break;
                default:
                    break;
            }
        }
    };

    private List<String> photoPaths = new ArrayList<String>();

    // 刷新图片
    private void refreshImages() {
        // With n photos, slots 1 to n show photos with delete buttons, slot n + 1 (if n < 3) shows
        // the add icon without a delete button, and later slots are hidden. The last branch covers
        // three or more entries but displays only the first three.
        if (photoPaths.size() <= 0) {
            imgLayout1.setVisibility(View.VISIBLE);
            img1View.setImageResource(R.drawable.icon_evaluate);
            deleteButton1.setVisibility(View.GONE);

            imgLayout2.setVisibility(View.GONE);
            imgLayout3.setVisibility(View.GONE);
        }
        else if (photoPaths.size() == 1) {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(photoPaths.get(0), img1View,
                    ImageOptions.consultOptions());
            deleteButton1.setVisibility(View.VISIBLE);

            imgLayout2.setVisibility(View.VISIBLE);
            img2View.setImageResource(R.drawable.icon_evaluate);
            deleteButton2.setVisibility(View.GONE);

            imgLayout3.setVisibility(View.GONE);
        }
        else if (photoPaths.size() == 2) {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(photoPaths.get(0), img1View,
                    ImageOptions.consultOptions());
            deleteButton1.setVisibility(View.VISIBLE);

            imgLayout2.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(photoPaths.get(1), img2View,
                    ImageOptions.consultOptions());
            deleteButton2.setVisibility(View.VISIBLE);

            imgLayout3.setVisibility(View.VISIBLE);
            img3View.setImageResource(R.drawable.icon_evaluate);
            deleteButton3.setVisibility(View.GONE);
        }
        else {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(photoPaths.get(0), img1View,
                    ImageOptions.consultOptions());
            deleteButton1.setVisibility(View.VISIBLE);

            imgLayout2.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(photoPaths.get(1), img2View,
                    ImageOptions.consultOptions());
            deleteButton2.setVisibility(View.VISIBLE);

            imgLayout3.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(photoPaths.get(2), img3View,
                    ImageOptions.consultOptions());
            deleteButton3.setVisibility(View.VISIBLE);
        }
    }

    // 处理图片的浏览，添加和删除操作
    private void handlePhotoAction(int index, int type) {
        // A tap on slot photoPaths.size() + 1 is the add slot. Example: with one photo, slot 2
        // opens the chooser and slot 1 opens the preview. Slot numbers outside 1..size are ignored
        // for preview and delete.
        if (type == 1) {// 浏览或添加
            if (index == photoPaths.size() + 1) {// 添加图片
                showPhotoChooser();
            } else {// 浏览
                if (index > 0 && index <= photoPaths.size()) {
                    ImgPreviewActivity.showImagePreview(this, photoPaths.get(index - 1));
                }
            }
        } else if (type == 2) {// 删除
            if (index > 0 && index <= photoPaths.size()) {
                // Removing shifts later photos down one slot, and the refresh redraws all three
                // slots to match.
                photoPaths.remove(index - 1);
                refreshImages();
            }

        }
    }

    private void showPhotoChooser() {
        // Action sheet positions are 0 for the camera and 1 for the gallery. The sheet is
        // dismissed before either launch.
        actionSheet = new AlertView(null, null, "取消", null, new String[]{"拍照", "从手机相册中选择"},
                mContext, AlertView.Style.ActionSheet, new AlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                actionSheet.dismiss();
                switch (position) {
                    case 0:
                        // The file name is the current time to the second, and the file goes in
                        // the app's external files directory.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String name = dateFormat.format(new Date());
                        final Uri takeUri = Uri.fromFile(new File(
                                EgoDrugApplication.getInstance().getExternalFilesDir(null), name + ".jpg"));
                        cameraUri = takeUri;
                        final Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                                MediaStore.EXTRA_OUTPUT, takeUri).putExtra("outputFormat",
                                Bitmap.CompressFormat.JPEG.toString()).putExtra("scale", true);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Request code 10001 selects the camera branch of
                                // onActivityResult.
                                mContext.startActivityForResult(intentPhoto, 10001);// 采用ForResult打开
                            }
                        }, 500);

                        break;
                    case 1:
                        // The shared selection is cleared first. count is the number of free
                        // slots, e.g. 3 - 1 = 2 with one photo already attached.
                        GalleryImageAdapter.selectedPaths.clear();
                        final Intent intentPic = new Intent(mContext, GalleryGridActivity.class);
                        int count = 3 - photoPaths.size();
                        intentPic.putExtra("count", count);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Request code 10000 selects the gallery branch of
                                // onActivityResult.
                                mContext.startActivityForResult(intentPic, 10000);// 采用ForResult打开
                            }
                        }, 500);

                        break;
                    default:
                        break;
                }
            }
        });
        if (!actionSheet.isShowing()){
            actionSheet.show();
        }
    }

    //获取活动结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave photoPaths unchanged and skip the refresh.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10001) {
                if (cameraUri == null) {
                    return;
                } else {
                    // Adds the path of the file written by the camera app, prefixed so the image
                    // loader can display it.
                    photoPaths.add("file://" + cameraUri.getPath());
                }
            } else if (requestCode == 10000) {
                if (data == null || data.getExtras() == null) {
                    return;
                }
                // The gallery screen returns its chosen paths as a serializable list under "data";
                // each path is prefixed and appended in order.
                List<String> paths = (List<String>) data.getExtras().getSerializable("data");
                for (int i = 0; i < paths.size(); i++) {
                    photoPaths.add("file://" + paths.get(i));
                }
            }
            refreshImages();
        }
    }

    private void submitRefund(){
        // A reason must be chosen before anything is sent; the remark and photos are optional.
        if (refundReasonIndex <= 0){
            makeToast("请先选择退款原因");
            return;
        }

        HashMap<String, String> inMap = new HashMap<String, String>();
        List<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
        if (photoPaths.size() > 0) {
            for (String imgPath : photoPaths) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("files", imgPath.replace("file://", ""));
                files.add(map);
            }
        }

        inMap.put("orderId", "" + order.getOrderId());
        inMap.put("refundReasonCode", "" + refundReasonIndex);
        // The remark is trimmed and sent only when something remains after trimming.
        if (remarkEdit.getText().toString().trim().length() > 0){
            inMap.put("refundApplyDesc",  remarkEdit.getText().toString().trim());
        }
        // The goods name is the first medicine's name, or "<name>等N件商品" when there are several.
        // Example: three medicines give "<name>等3件商品".
        if (order.getMedicines() != null && order.getMedicines().size() > 0 && order.getMedicines().get(0) != null) {
            String goodsName = order.getMedicines().get(0).getMedicineName();
            if (order.getMedicines().size() > 1) {
                goodsName = String.format("%s等%d件商品", goodsName, order.getMedicines().size());
            }
            inMap.put("refundGoodsName",  goodsName);
        }
        if (orderRefundId > 0){
            inMap.put("orderRefundId", "" + orderRefundId);
        }

        // Only returnCode 1 with non-null data counts as success. Any other response falls through
        // to a toast showing the server's message, or the default retry text if that message is
        // empty.
        OrderRequests.refundOrder(files, inMap, new JsonResponseCallback(OrderRefundActivity.this){
            @Override
            public void onSuccess(ResponseEntity response) {
                String msg = "申请退款失败，请重试";
                if (response.getReturnCode() == 1) {
                    OrderRefundModel result = (OrderRefundModel) response.getData();
                    if (result != null) {
                        // The refresh event carries the tab index for the order's status, which is
                        // -1 for statuses other than 1 and 2. A second event of type
                        // "EVENT_SET_REFUND" follows it.
                        RefreshEvent orderEvent = new RefreshEvent(statusToTabIndex(order.getStatus()));
                        EventBus.getDefault().post(orderEvent);
                        EventMessage refundEvent = new EventMessage();
                        refundEvent.setEventType("EVENT_SET_REFUND");
                        EventBus.getDefault().post(refundEvent);

                        OrderRefundActivity.this.makeToast("申请退款成功");
                        // Opens the detail screen with the refund id from the response, then
                        // closes this screen so back navigation skips the form.
                        OrderRefundDetailActivity.enterActivity(OrderRefundActivity.this, result.getOrderRefundId());
                        OrderRefundActivity.this.finish();
                        return;
                    }
                }

                if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                    msg = response.getReturnMsg();
                }
                OrderRefundActivity.this.makeToast(msg);
            }
        });
    }

    /**
     * Maps order status to a list tab index: 1 and 2 give the refund tab 2, and any other status
     * gives -1.
     */
    private int statusToTabIndex(int status){
        int fragIndex = -1;
        switch (status){
            case 1:
                fragIndex = 2;
                break;
            case 2:
                fragIndex = 2;
                break;
        }
        return fragIndex;
    }
}
