/*
 * A screen where a signed-in user asks for help finding a medicine by entering its name,
 * manufacturer, specification, a remark and up to three photos, then sends these with a city and
 * coordinates. On create it reads an optional medicine extra, binds the views, pre-fills the
 * fields, draws the photo slots and starts a silent location lookup. Photo slots are drawn only
 * from the imagePaths list, which the camera and gallery results add to and the delete buttons
 * remove from. Sending needs a resolved city name, so a send without one waits for the location
 * callback, which then submits. A successful submission broadcasts an EventBus event, opens the
 * detail screen and closes this one.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.FindMedicineModel;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.ScanResultModel;
import com.fenbetor.egodrug.purchaser.module.barcode.ScanActivity;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.photo.GalleryGridActivity;
import com.fenbetor.egodrug.purchaser.photo.GalleryImageAdapter;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FindMedicineAddActivity extends BaseActivity {

    private EditText etMedicineName;
    private View ivScan;
    private EditText etManufacturer;
    private EditText etSpecification;
    private EditText etRemark;
    private View tvSend;
    private View layImg1;
    private View layImg2;
    private View layImg3;
    private ImageView ivImg1;
    private ImageView ivImg2;
    private ImageView ivImg3;
    private View ivDelete1;
    private View ivDelete2;
    private View ivDelete3;
    private AlertView photoSheet;
    /**
     * File URI for the camera shot, set before the camera is launched so that the result for
     * request 10001 knows where the picture was written.
     */
    private Uri takenPhotoUri;
    private MedicineInfoBean medicine;
    /**
     * Filled by onAddressResolved; while it is empty, tapping send starts a location lookup
     * instead of submitting.
     */
    private String cityName;
    /**
     * Optional coordinates; lng and lat are sent only when this is non-null.
     */
    private LatLng location;

    /**
     * Posts the delayed picker launches from the photo sheet.
     */
    private Handler handler = new Handler();
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Sends a user who is not logged in to LoginActivity with a hint toast instead of opening this
     * screen; medicine may be null, and the "medicine" key must match the one read in
     * loadIntentMedicine.
     */
    public static void enterActivity(Context context, MedicineInfoBean medicine) {
        if (!EgoDrugApplication.getInstance().isLogined()) {
            ToastUtil.showToastResId(R.string.please_login_hint);
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent = new Intent(context, FindMedicineAddActivity.class);
            intent.putExtra("medicine", medicine);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_medicine_add);

        // The views must be found before listeners are bound and fields filled, and the extra must
        // be read before fillFields uses it.
        loadIntentMedicine();
        initViews();
        bindListeners();
        fillFields();
    }

    private void loadIntentMedicine() {
        // Null when started without the extra, in which case fillFields leaves the text fields
        // empty.
        medicine = (MedicineInfoBean) getIntent().getSerializableExtra("medicine");
    }

    private void initViews() {
        showModuleTitle("帮您找药");

        etMedicineName = (EditText) findViewById(R.id.et_medicine_name);
        ivScan = findViewById(R.id.iv_scan);
        etManufacturer = (EditText) findViewById(R.id.et_manufacturer);
        etSpecification = (EditText) findViewById(R.id.et_specification);
        etRemark = (EditText) findViewById(R.id.et_remark);
        tvSend = findViewById(R.id.tv_send);
        ivImg1 = (ImageView) findViewById(R.id.iv_img_1);
        ivImg2 = (ImageView) findViewById(R.id.iv_img_2);
        ivImg3 = (ImageView) findViewById(R.id.iv_img_3);
        layImg1 = findViewById(R.id.lay_img_1);
        layImg2 = findViewById(R.id.lay_img_2);
        layImg3 = findViewById(R.id.lay_img_3);
        ivDelete1 = findViewById(R.id.iv_delete_1);
        ivDelete2 = findViewById(R.id.iv_delete_2);
        ivDelete3 = findViewById(R.id.iv_delete_3);
    }

    private void bindListeners() {
        ivScan.setOnClickListener(clickListener);
        tvSend.setOnClickListener(clickListener);
        ivImg1.setOnClickListener(clickListener);
        ivImg2.setOnClickListener(clickListener);
        ivImg3.setOnClickListener(clickListener);
        ivDelete1.setOnClickListener(clickListener);
        ivDelete2.setOnClickListener(clickListener);
        ivDelete3.setOnClickListener(clickListener);
        // Caps the remark at 100 characters: pasting 120 characters leaves the first 100 and shows
        // a toast. The setText call fires this watcher again, but the text is then exactly 100
        // long, so it does not loop; the cursor is moved to the end because setText resets it.
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (input.length() > 100) {
                    makeToast("最多只能输入100个字哦");
                    etRemark.setText(input.substring(0, 100));
                    etRemark.setSelection(etRemark.getText().toString().length());
                }
            }
        });
    }

    /**
     * Image taps map to handleImageAction(slot, 1) and delete taps to handleImageAction(slot, 2),
     * with slots numbered 1 to 3.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_scan:
                    ScanActivity.enterActivity(FindMedicineAddActivity.this, new ScanActivity.ScanResultListener() {
                        @Override
                        public void onScanResult(ScanResultModel data) {
                            // Only a scan result of type 0 that carries a medicine fills the three
                            // fields; any other result leaves the form unchanged.
                            if (data != null && data.getScanType() == 0 && data.getMedicine() != null) {
                                etMedicineName.setText(data.getMedicine().getMedicineName());
                                etManufacturer.setText(data.getMedicine().getManufacturer());
                                etSpecification.setText(data.getMedicine().getSpecification());
                            }
                        }
                    });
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
                case R.id.tv_send:// 点击发送按钮
                    if (StringUtil2.isEmpty(cityName)) { // 如果没有获取城市信息，先获取
                        requestLocation(true);
                    } else {
                        submitDemand();
                    }
                    break;
            }
        }
    };

    /**
     * The location request here passes false, so a resolved city is only stored for a later send
     * and failures raise no toast.
     */
    private void fillFields() {
        if (medicine != null) {
            etMedicineName.setText(medicine.getMedicineName());
            etManufacturer.setText(medicine.getManufacturer());
            etSpecification.setText(medicine.getSpecification());
        }
        refreshImages();
        requestLocation(false);
    }

    /**
     * Shows every filled slot with its delete button plus one empty slot with the placeholder
     * icon. For example, with one path slot 1 shows the image and a delete button, slot 2 shows
     * the placeholder with no delete button, and slot 3 is hidden. With three or more paths the
     * first three are shown with no placeholder, but submitDemand still uploads every path in the
     * list.
     */
    private void refreshImages() {
        if (imagePaths.size() <= 0) {
            layImg1.setVisibility(View.VISIBLE);
            ivImg1.setImageResource(R.drawable.icon_evaluate);
            ivDelete1.setVisibility(View.GONE);
            layImg2.setVisibility(View.GONE);
            layImg3.setVisibility(View.GONE);
        } else if (imagePaths.size() == 1) {
            layImg1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), ivImg1, ImageOptions.consultOptions());
            ivDelete1.setVisibility(View.VISIBLE);
            layImg2.setVisibility(View.VISIBLE);
            ivImg2.setImageResource(R.drawable.icon_evaluate);
            ivDelete2.setVisibility(View.GONE);
            layImg3.setVisibility(View.GONE);
        } else if (imagePaths.size() == 2) {
            layImg1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), ivImg1, ImageOptions.consultOptions());
            ivDelete1.setVisibility(View.VISIBLE);
            layImg2.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(1), ivImg2, ImageOptions.consultOptions());
            ivDelete2.setVisibility(View.VISIBLE);
            layImg3.setVisibility(View.VISIBLE);
            ivImg3.setImageResource(R.drawable.icon_evaluate);
            ivDelete3.setVisibility(View.GONE);
        } else {
            layImg1.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(0), ivImg1, ImageOptions.consultOptions());
            ivDelete1.setVisibility(View.VISIBLE);
            layImg2.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(1), ivImg2, ImageOptions.consultOptions());
            ivDelete2.setVisibility(View.VISIBLE);
            layImg3.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(imagePaths.get(2), ivImg3, ImageOptions.consultOptions());
            ivDelete3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * index is the 1-based slot. Action 1 picks a photo and action 2 deletes one.
     */
    private void handleImageAction(int index, int action) {
        // Only the first empty slot, numbered imagePaths.size() + 1, opens the chooser. With one
        // image, tapping slot 2 opens it, while tapping slot 1 does nothing.
        if (action == 1) {// 选择照片
            if (index == (imagePaths.size() + 1)) {
                showPhotoChooser();
            }
        } else if (action == 2) {// 删除照片
            // The index must point at a filled slot. Removing shifts the later paths down, so
            // deleting slot 2 of three moves the third image into slot 2 on refresh.
            if (index > 0 && index <= imagePaths.size()) {
                imagePaths.remove(index - 1);
                refreshImages();
            }
        }
    }

    /**
     * Builds a new action sheet on each call; item 0 takes a photo with the camera and item 1
     * picks from the gallery.
     */
    private void showPhotoChooser() {
        photoSheet = new AlertView(null, null, "取消", null, new String[]{
                "拍照", "从手机相册中选择"
        }, mContext, AlertView.Style.ActionSheet, new AlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                photoSheet.dismiss();
                switch (position) {
                    case 0:
                        // The timestamp, to the second, names a JPEG in the app's external files
                        // directory, and its URI is saved to takenPhotoUri before the capture
                        // intent is built.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        String fileName = dateFormat.format(new Date());
                        final Uri takeUri = Uri.fromFile(new File(EgoDrugApplication.getInstance().getExternalFilesDir(null), fileName + ".jpg"));
                        takenPhotoUri = takeUri;
                        final Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                .putExtra(MediaStore.EXTRA_OUTPUT, takeUri)
                                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                                .putExtra("scale", true);
                        // The camera is started 500 ms after the sheet is dismissed, with request
                        // code 10001, which onActivityResult checks.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mContext.startActivityForResult(intentPhoto, 10001);
                            }
                        }, 500);
                        break;
                    case 1:// 从相册选择
                        // Clears the gallery adapter's shared static selection before opening it.
                        // The count passed is the number of free slots, so with one image it is 2.
                        GalleryImageAdapter.selectedPaths.clear();
                        final Intent intentPic = new Intent(mContext, GalleryGridActivity.class);
                        int count = 3 - imagePaths.size();
                        intentPic.putExtra("count", count);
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
        if (!photoSheet.isShowing()) {
            photoSheet.show();
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancel, leave imagePaths unchanged and do not
     * refresh. Any OK result refreshes the slots, including request codes this screen did not
     * start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10000) {//选择图片
                if (data == null || data.getExtras() == null) {
                    return;
                }
                List<String> paths = (List<String>) data.getExtras().getSerializable("data");
                for (int i = 0; i < paths.size(); i++) {
                    imagePaths.add("file://" + paths.get(i));
                }
            } else if (requestCode == 10001) {//拍照
                // If takenPhotoUri is null, nothing is added and the method returns before the
                // refresh.
                if (takenPhotoUri == null) {
                    return;
                }
                imagePaths.add("file://" + takenPhotoUri.getPath());
            }
            refreshImages();
        }
    }

    /**
     * isSend decides whether a resolved address goes on to submit and whether a failure shows a
     * toast. A resolved address stores the city and coordinates in either case, while onLocated
     * stores nothing.
     */
    private void requestLocation(final boolean isSend) {
        LocationHelper.getInstance().requestLocationDetail(new LocationHelper.FullLocationListener() {
            @Override
            public void onLocated(LatLng latLng) {

            }

            @Override
            public void onAddressResolved(LatLng latLng, String cityName, String addressDetail) {
                location = latLng;
                FindMedicineAddActivity.this.cityName = cityName;
                // From a send, submission waits for the address to resolve, so the cityName it
                // sends is the one just stored.
                if (isSend) {
                    submitDemand();
                }
            }

            @Override
            public void onLocateError(String error) {
                if (isSend) {
                    makeToast("获取地址失败，请重试");
                }
            }

            @Override
            public void onCityError(String errorMsg) {
                if (isSend) {
                    makeToast("获取地址失败，请重试");
                }
            }
        });
    }

    /**
     * Reads and trims all four fields; only the medicine name is required, and when it is empty
     * the method focuses that field and sends nothing.
     */
    private void submitDemand() {
        String medicineName = etMedicineName.getText().toString().trim();
        String manufacturer = etManufacturer.getText().toString().trim();
        String specification = etSpecification.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();
        if (StringUtil2.isEmpty(medicineName)) {
            makeToast("请先填写药品名称");
            etMedicineName.requestFocus();
            return;
        }
        HashMap<String, String> inMap = new HashMap<>();
        inMap.put("medicineName", medicineName);
        // cityName is put without an emptiness check, unlike the optional fields below, which are
        // added only when non-empty after trimming.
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
        List<HashMap<String, String>> files = new ArrayList<>();
        if (imagePaths.size() > 0) {
            for (String path : imagePaths) {
                HashMap<String, String> map = new HashMap<>();
                map.put("files", path.replace("file://", ""));
                files.add(map);
            }
        }
        if (location != null) {
            // Coordinates are turned into strings by concatenation with an empty string.
            inMap.put("lng", "" + location.longitude);
            inMap.put("lat", "" + location.latitude);
        }
        MedicineRequests.saveMedicineDemand(files, inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Success needs both a success flag and a non-null FindMedicineModel entity. Only
                // then are the event posted, the detail screen opened with the demand id and this
                // screen finished; the return skips the error toast.
                if (response.isSuccess()) {
                    FindMedicineModel result = (FindMedicineModel) response.getEntity();
                    if (result != null) {
                        EventMessage<String> msg = new EventMessage<>();
                        msg.setEventType("EVENT_ADD_FIND_MEDICINE");
                        EventBus.getDefault().post(msg);
                        makeToast("发送成功");
                        FindMedicineDetailActivity.enterActivity(FindMedicineAddActivity.this, result.getUserMedicineDemandId());
                        FindMedicineAddActivity.this.finish();
                        return;
                    }
                }
                // Any other outcome shows the server's message when it has one, or else the
                // default failure text.
                String errorMsg = "发送失败，请重试";
                if (!StringUtil2.isEmpty(response.getMessage())) {
                    errorMsg = response.getMessage();
                }
                makeToast(errorMsg);
            }
        });
    }
}
