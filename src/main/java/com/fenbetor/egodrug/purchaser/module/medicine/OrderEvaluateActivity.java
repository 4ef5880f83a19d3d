/*
 * Lets the user rate an order on two whole-star bars, write a review, attach photos through up to
 * three image slots, and submit it all. onCreate reads the order from the intent and only sets up
 * views, listeners and the first medicine's header when the order is present. imagePaths is the
 * shared state: camera and gallery results append to it, delete buttons remove from it, and
 * refreshImages redraws the three slots after every change. submitEvaluate sends the text, both
 * ratings and the photo paths, and on success posts an EventMessage that OrderHistoryActivity
 * turns into a list refresh before this screen finishes.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.photo.GalleryGridActivity;
import com.fenbetor.egodrug.purchaser.photo.GalleryImageAdapter;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单评价
 */
public class OrderEvaluateActivity extends BaseActivity {
    /**
     * Created with the activity on the UI thread, so the delayed chooser launches and the
     * post-submit finish all run there.
     */
    private Handler handler = new Handler();
    private ImageView medicineImage;
    private TextView medicineNameText;
    private TextView medicineNumText;
    private EditText contentInput;

    private List<String> imagePaths = new ArrayList<>();
    /**
     * Slot n's image, container and delete button share the same number n, which clickListener
     * passes to handleImageAction.
     */
    private ImageView image1, image2, image3;
    private View imgLayout1, imgLayout2, imgLayout3;
    private View deleteButton1, deleteButton2, deleteButton3;

    private SimpleRatingBar descRatingBar;
    private TextView descResultText;
    private SimpleRatingBar serviceRatingBar;
    private TextView serviceResultText;

    private Button topRightButton;
    /**
     * Sent as is if the user never touches the bar; only user-driven bar changes overwrite it.
     */
    private int descRating = 4; // 评分
    private int serviceRating = 4; // 评分

    /**
     * Set in onCreate; every later method can rely on it being non-null, because setup is skipped
     * when it is missing.
     */
    private OrderInfoBean order;

    /**
     * The order goes in as a Serializable extra under "orderInfo", the key loadOrderFromIntent
     * reads back.
     */
    public static void enterActivity(Context context, OrderInfoBean order) {
        Intent intent = new Intent(context, OrderEvaluateActivity.class);
        intent.putExtra("orderInfo", order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_evaluate);
        // When the extra is missing, finish has already been called, and views and listeners are
        // left unbound.
        if (loadOrderFromIntent()) {
            initViews();
            bindListeners();
            showMedicines();
        }
    }

    /**
     * Returns false after a toast and finish when the intent carries no order, so the caller must
     * skip all view setup.
     */
    private boolean loadOrderFromIntent() {
        order = (OrderInfoBean) getIntent().getSerializableExtra("orderInfo");
        boolean isValid = true;
        if (order == null) {
            makeToast("");
            finish();
            isValid = false;
        }
        return isValid;
    }

    /**
     * The top-right button is the submit button; clickListener routes its id to submitEvaluate.
     */
    private void initViews() {
        showModuleTitle("");
        topRightButton = (Button) findViewById(R.id.top_right_btn);
        topRightButton.setText("");
        topRightButton.setVisibility(View.VISIBLE);

        medicineImage = (ImageView) findViewById(R.id.iv_medicine);
        medicineNameText = (TextView) findViewById(R.id.tv_medicine_name);
        medicineNumText = (TextView) findViewById(R.id.tv_medicine_num);
        contentInput = (EditText) findViewById(R.id.et_content);
        image1 = (ImageView) findViewById(R.id.iv_img_1);
        image2 = (ImageView) findViewById(R.id.iv_img_2);
        image3 = (ImageView) findViewById(R.id.iv_img_3);
        imgLayout1 = findViewById(R.id.lay_img_1);
        imgLayout2 = findViewById(R.id.lay_img_2);
        imgLayout3 = findViewById(R.id.lay_img_3);
        deleteButton1 = findViewById(R.id.iv_delete_1);
        deleteButton2 = findViewById(R.id.iv_delete_2);
        deleteButton3 = findViewById(R.id.iv_delete_3);
        descRatingBar = (SimpleRatingBar) findViewById(R.id.rb_desc);
        descResultText = (TextView) findViewById(R.id.tv_result_desc);
        serviceRatingBar = (SimpleRatingBar) findViewById(R.id.rb_service);
        serviceResultText = (TextView) findViewById(R.id.tv_result_service);
    }

    /**
     * A single clickListener serves all seven views and tells them apart by view id.
     */
    private void bindListeners() {
        topRightButton.setOnClickListener(clickListener);
        image1.setOnClickListener(clickListener);
        image2.setOnClickListener(clickListener);
        image3.setOnClickListener(clickListener);
        deleteButton1.setOnClickListener(clickListener);
        deleteButton2.setOnClickListener(clickListener);
        deleteButton3.setOnClickListener(clickListener);

        // 评分处理事件
        descRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rate,
                               boolean fromUser) {
                // Only user touches change the stored rating; ratings set from code are ignored
                // here.
                if (fromUser) {
                    if (rate < 1.0f) {
                        rate = 1.0f;
                    }
                    // Rounds a partial star up to the next whole one: 3.2 truncates to 3, and 3.2
                    // > 3 gives 4; 3.0 stays 3; anything below 1 becomes 1. The bar is then
                    // snapped to that value and the label is updated.
                    descRating = (int) rate;
                    if (rate > descRating) {
                        descRating = descRating + 1;
                    }
                    descRatingBar.setRating(descRating);
                    setRateResult(descRating, descResultText);
                }
            }
        });
        serviceRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rate,
                                 boolean fromUser) {
                if (fromUser) {
                    if (rate < 1.0f) {
                        rate = 1.0f;
                    }
                    // Same round-up rule as the description bar, e.g. 0.5 is clamped to 1 and 4.1
                    // becomes 5.
                    serviceRating = (int) rate;
                    if (rate > serviceRating) {
                        serviceRating = serviceRating + 1;
                    }
                    serviceRatingBar.setRating(serviceRating);
                    setRateResult(serviceRating, serviceResultText);
                }
            }
        });
    }

    /**
     * Shows only the first medicine's image and name, plus the list size as the count. A null or
     * empty list shows a toast and finishes, and the photo slots are never drawn.
     */
    private void showMedicines() {
        List<MedicineInfoBean> medicineList = order.getMedicines();
        if (medicineList != null && medicineList.size() > 0) {
            MedicineInfoBean medicine = medicineList.get(0);
            // A null first element leaves the header blank but still draws the photo slots.
            if (medicine != null) {
                CachedImageLoader.getInstance().displayImage(medicine.getImgUrl(),
                        medicineImage, ImageOptions.loadingOptions());
                medicineNameText.setText(medicine.getMedicineName());
                medicineNumText.setText("" + medicineList.size() + "");
            }
            refreshImages();
        } else {
            makeToast("");
            finish();
        }
    }

    /**
     * Example with one photo: slot 1 shows it with its delete button, slot 2 shows the add icon
     * without a delete button, and slot 3 is hidden. With three or more entries all slots show
     * photos and there is no add slot; entries past the third are not drawn.
     */
    private void refreshImages() {
        if (imagePaths.size() <= 0) {
            imgLayout1.setVisibility(View.VISIBLE);
            image1.setImageResource(R.drawable.icon_evaluate);
            deleteButton1.setVisibility(View.GONE);
            imgLayout2.setVisibility(View.GONE);
            imgLayout3.setVisibility(View.GONE);
        } else if (imagePaths.size() == 1) {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), image1,
                    ImageOptions.consultOptions());
            deleteButton1.setVisibility(View.VISIBLE);
            imgLayout2.setVisibility(View.VISIBLE);
            image2.setImageResource(R.drawable.icon_evaluate);
            deleteButton2.setVisibility(View.GONE);
            imgLayout3.setVisibility(View.GONE);
        } else if (imagePaths.size() == 2) {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), image1,
                    ImageOptions.consultOptions());
            deleteButton1.setVisibility(View.VISIBLE);
            imgLayout2.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(1), image2,
                    ImageOptions.consultOptions());
            deleteButton2.setVisibility(View.VISIBLE);
            imgLayout3.setVisibility(View.VISIBLE);
            image3.setImageResource(R.drawable.icon_evaluate);
            deleteButton3.setVisibility(View.GONE);
        } else {
            imgLayout1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), image1,
                    ImageOptions.consultOptions());
            deleteButton1.setVisibility(View.VISIBLE);
            imgLayout2.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(1), image2,
                    ImageOptions.consultOptions());
            deleteButton2.setVisibility(View.VISIBLE);
            imgLayout3.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(2), image3,
                    ImageOptions.consultOptions());
            deleteButton3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * actionType 1 is a tap on a slot image and 2 is its delete button; index is the 1-based slot
     * number.
     */
    private void handleImageAction(int index, int actionType) {
        if (actionType == 1) { // 点击图片位置
            // Only the add slot, numbered size+1, opens the chooser: with two photos only slot 3
            // does. Tapping a slot that already holds a photo does nothing, and with three photos
            // no slot number matches.
            if (index == imagePaths.size() + 1) {
                // 添加图片
                showPhotoChooser();
            }
        } else if (actionType == 2) { // 删除图片
            // Ignores slots without a photo. Deleting slot 1 of two removes entry 0, so the second
            // photo moves into slot 1 on redraw.
            if (index <= 0 || index > imagePaths.size()) {
                return;
            }
            imagePaths.remove(index - 1);
            refreshImages();
        }
    }

    //评分级别
    private void setRateResult(int score, TextView tvResult) {
        // Scores 5 down to 2 each get their own label; any other score, including 1, falls to the
        // default.
        switch (score) {
            case 5:
                tvResult.setText("");
                break;
            case 4:
                tvResult.setText("");
                break;
            case 3:
                tvResult.setText("");
                break;
            case 2:
                tvResult.setText("");
                break;
            default:
                tvResult.setText("");
                break;
        }
    }

    /**
     * Camera output location, set just before the camera launches and read back when the 10001
     * result arrives; if it is null, that result is ignored.
     */
    private Uri photoUri;
    private AlertView alertView;

    /**
     * Action sheet position 0 opens the camera and position 1 the gallery; each launch runs 500 ms
     * later through handler, after the sheet has been dismissed.
     */
    private void showPhotoChooser() {
        alertView = new AlertView(null, null, "",
                null, new String[]{"", "从手机相册中选择"},
                mContext, AlertView.Style.ActionSheet, new AlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                alertView.dismiss();
                switch (position) {
                    case 0:
                        // 拍照获取相片
                        SimpleDateFormat df = new SimpleDateFormat("");
                        // The time in ms keeps each shot in its own file.
                        String name = df.format(new Date()) + System.currentTimeMillis();
                        // The photo file goes in the app's external files directory, and its uri
                        // is stored in photoUri before the camera starts so onActivityResult can
                        // find it.
                        Uri uri = Uri.fromFile(new File(EgoDrugApplication
                                .getInstance().getExternalFilesDir(null), name + ".jpg"));
                        photoUri = uri;
                        final Intent intentPhoto = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                .putExtra("outputFormat",
                                        Bitmap.CompressFormat.JPEG.toString())
                                .putExtra("scale", true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContext.startActivityForResult(intentPhoto, 10001);
                            }
                        }, 500);

                        break;
                    case 1:
                        // The static selection list is emptied before the gallery opens, and
                        // "count" carries the number of free slots.
                        GalleryImageAdapter.selectedPaths.clear();
                        // 从相册选择照片
                        final Intent intentPic = new Intent(mContext,
                                GalleryGridActivity.class);
                        // Free slots left, e.g. with one photo attached this is 2.
                        int _count = 3 - imagePaths.size();
                        intentPic.putExtra("count", _count);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContext.startActivityForResult(intentPic, 10000);
                            }
                        }, 500);
                        break;
                }
            }
        });
        // Shows the sheet only if it is not already visible.
        if (!alertView.isShowing()) {
            alertView.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave imagePaths and the slots unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) { // 从相册中选图片
                if (data == null || data.getExtras() == null) {
                    return;
                }
                List<String> _selectedPaths = (List<String>) data.getExtras()
                        .getSerializable("data");
                for (int i = 0; i < _selectedPaths.size(); i++) {
                    imagePaths.add("file://" + _selectedPaths.get(i));
                }
            } else if (requestCode == 10001) { // 拍照取图片
                if (photoUri == null) {
                    return;
                }
                // The camera wrote its image to photoUri, so its path is added with the same
                // prefix.
                imagePaths.add("file://" + photoUri.getPath());
            }
            // Redraws after either source so the new photos and the next add slot appear.
            refreshImages();
        }
    }

    /**
     * 联网提交评价
     */
    private void submitEvaluate() {
        // Text is required after trimming; whitespace-only input shows a toast, focuses the field
        // and sends nothing.
        String content = contentInput.getText().toString().trim();
        if (StringUtil2.isEmpty(content)) {
            makeToast("");
            contentInput.requestFocus();
            return;
        }

        HashMap<String, String> tmap = new HashMap<>();
        List<HashMap<String, String>> list = new ArrayList<>();
        if (imagePaths.size() > 0) {
            for (String s : imagePaths) {
                HashMap<String, String> pathParams = new HashMap<>();
                pathParams.put("files", s.replace("file://", ""));
                list.add(pathParams);
            }
        }
        // Order id and both ratings are sent as strings, e.g. a 4-star rating becomes "4".
        tmap.put("orderId", "" + order.getOrderId());
        tmap.put("commentContent", content);
        tmap.put("describeVal", "" + descRating);
        tmap.put("customServiceVal", "" + serviceRating);

        OrderRequests.releaseOrderComment(list, tmap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Return code 1 means success; any other code shows the server's returnMsg when it
                // is not empty.
                if (response.getReturnCode() == 1) {
                    makeToast("");

                    // The event is posted before finish; OrderHistoryActivity handles
                    // "EVENT_ORDER_EVALUATE" by refreshing its visible tab.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 通知前面一个页面刷新列表数据
                            EventMessage eve = new EventMessage<>();
                            eve.setEventType("EVENT_ORDER_EVALUATE");
                            EventBus.getDefault().post(eve);

                            finish();
                        }
                    });
                } else {
                    String msg = "";
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        msg = response.getReturnMsg();
                    }
                    makeToast(msg);
                }
            }
        });
    }

    /**
     * Maps each slot's image and delete button to handleImageAction(slot, action); ids that match
     * no case are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_right_btn:
                    submitEvaluate();
                    break;
                case R.id.iv_img_1:
                    handleImageAction(1, 1);
                    break;
                case R.id.iv_img_2:
                    handleImageAction(2, 1);
                    break;
                case R.id.iv_img_3:
                    handleImageAction(3, 1);
                    break;
                case R.id.iv_delete_1:
                    handleImageAction(1, 2);
                    break;
                case R.id.iv_delete_2:
                    handleImageAction(2, 2);
                    break;
                case R.id.iv_delete_3:
                    handleImageAction(3, 2);
                    break;
            }
        }
    };
}
