/*
 * Edits an existing consignee address or creates a new one, then saves or deletes it on the server
 * and announces the change over EventBus. onCreate takes the bean to edit from the "key" extra and
 * the store id from "drugStoreInfoId". With no bean, the current location pre-fills the area text,
 * and tapping that text opens AddressPickActivity to choose a place. Saving goes through
 * validateInput, then confirmSave, which with a store id first asks the server whether the point
 * lies in that store's delivery range, then saveAddress. The address field carries coordinates and
 * city between these steps, and isMatch carries the range result into the posted event.
 */
package com.fenbetor.egodrug.purchaser.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 添加收货地址界面
 */
public class AddressAddActivity extends BaseActivity {
    // 是否设为默认地址
    int isDefault;
    // View
    EditText nameEdit;
    EditText phoneEdit;
    /**
     * An ImageView used as a checkbox: its selected state is the checked state, and that state is
     * mirrored into isDefault as 1 or 0.
     */
    ImageView defaultCheck;
    TextView componentText;
    EditText streetEdit;
    TextView deleteText;
    Button saveButton;
    LinearLayout backLayout;
    // Data
    private AddressBean address;
    /**
     * 0 when no store id was passed. A positive value turns on the delivery-range check before
     * saving.
     */
    private long drugStoreId;
    private AlertView alertView;

    /**
     * Set by confirmSave from the range check and read by saveAddress's callback. It stays false
     * when the user chooses to save an out-of-range address anyway.
     */
    private boolean isMatch = false;
    // 未使用的复选框监听
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    /**
     * 初始化控件
     */
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.tv_address_name);
        phoneEdit = (EditText) findViewById(R.id.tv_address_phone);
        defaultCheck = (ImageView) findViewById(R.id.imageView_selector);
        componentText = (TextView) findViewById(R.id.tv_address_component);
        streetEdit = (EditText) findViewById(R.id.tv_address_street);
        deleteText = (TextView) findViewById(R.id.textview_add_delete);
        saveButton = (Button) findViewById(R.id.button_top_right_btn_modify);
        backLayout = (LinearLayout) findViewById(R.id.linea_tiaoz_layouts);
        //添加点击事件
        nameEdit.setOnClickListener(this);
        phoneEdit.setOnClickListener(this);
        componentText.setOnClickListener(this);
        streetEdit.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        defaultCheck.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        //当前被点击的控件的ID
        switch (v.getId()) {
            //当被点击的控件id为保存修改
            case R.id.button_top_right_btn_modify:
                // Nothing is sent unless every field passes validation.
                if (validateInput()) {
                    confirmSave();
                }
                break;
            case R.id.imageView_selector:
                //当点击的控件id为选择为默认的复选框
                defaultCheck.setSelected(!defaultCheck.isSelected());
                if (defaultCheck.isSelected()) {
                    isDefault = 1;
                } else {
                    isDefault = 0;
                }
                break;
            case R.id.linea_tiaoz_layouts:
                //左上角的点击事件
                finish();
                break;
            case R.id.textview_add_delete:
                //点击删除收货地址
                showDeleteDialog();
                break;
            default:
                break;
        }
    }
    /** 校验输入的姓名、手机号码和地址 */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, so only one toast shows: name, phone
        // present, phone format, area, then street. Every value is trimmed first, so a field of
        // only spaces counts as empty.
        boolean result = false;
        //姓名是否为空
        if (StringUtil2.isEmpty(nameEdit.getText().toString().trim())) {
            Toast.makeText(mContext, "请输入姓名！", Toast.LENGTH_SHORT).show();
            //手机是否为空
        } else if (StringUtil2.isEmpty(phoneEdit.getText().toString().trim())) {
            Toast.makeText(mContext, "请输入手机号码！", Toast.LENGTH_SHORT).show();
            //手机格式是否匹配
        } else if (!StringUtil2.isMobileNumber(phoneEdit.getText().toString().trim())) {
            Toast.makeText(mContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();

        } else if (StringUtil2.isEmpty(componentText.getText().toString().trim())) {
            Toast.makeText(mContext, "请选择地址！", Toast.LENGTH_SHORT).show();
            //详细地址是否为空
        } else if (StringUtil2.isEmpty(streetEdit.getText().toString().trim())) {
            Toast.makeText(mContext, "请输入详细地址！", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        initViews();
        // A passed bean means edit mode and null means a new address. initViews must run before
        // setupViews, because setupViews fills the views that initViews looks up.
        address = (AddressBean) getIntent().getSerializableExtra("key");
        drugStoreId = getIntent().getLongExtra("drugStoreInfoId", 0);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        LocationHelper.getInstance().clearCallbacks();
        super.onDestroy();
    }

    private void setupViews() {
        // Each of these listeners returns true, consuming the action, both for IME actions that
        // arrive without a key event and for the Enter key. The field's default editor action is
        // then skipped; other keys return false and keep it.
        streetEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        saveButton.setText("保存");
        // isDefaultAddr is a string, so only "1" starts the box checked; a new address starts
        // unchecked.
        if (address != null && address.getIsDefaultAddr().equals("1")) {
            isDefault = 1;
            defaultCheck.setSelected(true);
        } else {
            defaultCheck.setSelected(false);
            isDefault = 0;
        }
        if (address != null) {
            nameEdit.setText(address.getConsigneeName());
            phoneEdit.setText(address.getConsigneePhone());
            componentText.setText(address.getComponentAddr());
            streetEdit.setText(address.getStreetAddr());
        } else {
            // Delete is hidden for a new address, so deleteAddress only runs on a bean that was
            // passed in.
            deleteText.setVisibility(View.GONE);
            // 定位
            LocationHelper.getInstance().locateOrUseCached(new LocationHelper.LocationCallback() {
                @Override
                public void onLocated(LatLng latLng, String city, String address) {
                    // The callback's address parameter is the location text and shadows the field,
                    // hence AddressAddActivity.this.address for the bean. The bean is created on
                    // demand to hold coordinates and city, with district blanked.
                    componentText.setText(address);
                    if (AddressAddActivity.this.address == null) {
                        AddressAddActivity.this.address = new AddressBean();
                    }
                    AddressAddActivity.this.address.setLat(latLng.latitude);
                    AddressAddActivity.this.address.setLng(latLng.longitude);
                    AddressAddActivity.this.address.setCityName(city);
                    AddressAddActivity.this.address.setDistrictName("");
                    AddressAddActivity.this.address.setComponentAddr(address);
                }

                @Override
                public void onError(String msg) {

                }
            });
        }
        componentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, AddressPickActivity.class);
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    ReverseGeoCodeResult.AddressComponent addressComponent = data.getParcelableExtra("di");
                    PoiInfo poi = data.getParcelableExtra("poi");
                    if (address == null) {
                        address = new AddressBean();
                    }
                    // The picked place overwrites the location data. Its name fills the area text
                    // and componentAddr, its address goes to streetAddr, its city to cityName, and
                    // province and district are blanked. The street edit box is left as is, and
                    // saveAddress sends that box's text.
                    componentText.setText(poi.name);
                    address.setLat(poi.location.latitude);
                    address.setLng(poi.location.longitude);
                    address.setProvinceName("");
                    address.setCityName(poi.city);
                    address.setDistrictName("");
                    address.setComponentAddr(poi.name);
                    address.setStreetAddr(poi.address);
                }
                break;
        }
    }


    public static String removeNum(String str) {
        // Strips every digit 0-9 and trims; for example, "Room 12B " becomes "Room B".
        String regEx = "[0-9]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("").trim();
    }


    /**
     * 保存地址
     */
    private void saveAddress() {
        JsonObject param = new JsonObject();
        // address must be non-null here, set by the extra, the location callback or the picker.
        // For a new address the id is null, which Gson's addProperty writes as JSON null. Name,
        // phone, street and area come from the views, while province, city, district and
        // coordinates come from the bean.
        param.addProperty("consigneeAddrId", address.getConsigneeAddrId());
        param.addProperty("provinceName", address.getProvinceName());
        param.addProperty("cityName", address.getCityName());
        param.addProperty("districtName", address.getDistrictName());
        param.addProperty("streetAddr", streetEdit.getText().toString());
        param.addProperty("consigneeName", nameEdit.getText().toString());
        param.addProperty("consigneePhone", phoneEdit.getText().toString());
        param.addProperty("isDefaultAddr", isDefault);// 是否默认
        param.addProperty("lat", address.getLat()); // 纬度
        param.addProperty("lng", address.getLng()); // 经度
        param.addProperty("componentAddr", componentText.getText().toString());

        UserApi.saveAddress(param, new JsonResponseCallback(AddressAddActivity.this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                //返回码为1时，跳转界面
                if (response.getReturnCode() == 1) {
                    makeToast("修改成功");
                    EventMessage event = new EventMessage();
                    // The event type follows the original bean: a null id means ADD, anything else
                    // MODIFY. From the next line on, address is the saved bean from the response,
                    // shadowing the field.
                    if (address.getConsigneeAddrId() == null) {
                        event.setEventType("EVENT_ADDRESS_ADD");
                    } else {
                        event.setEventType("EVENT_ADDRESS_MODIFY");
                    }
                    AddressBean address = (AddressBean) response.getData();
                    if (address != null) {
                        // With a store, the deliverable flag sent to AddressActivity comes from
                        // the local range check. An address saved despite being out of range
                        // therefore arrives with 0 and does not become the selection there.
                        if (drugStoreId > 0) {
                            address.setIsMatchShopDispatching(isMatch ? 1 : 0);
                        }
                        event.setMessage(address);
                    }
                    // Posted before finish, so AddressActivity updates its selection before it
                    // resumes and reloads.
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    makeToast(response.getReturnMsg());
                }
            }
        });
    }

    private void deleteAddress() {
        // The id is read once and captured, so the delete event carries this value when the
        // request completes.
        final long addressId = address.getConsigneeAddrId();
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("consigneeAddrId", addressId);
        UserApi.deleteAddress(inMap, new JsonResponseCallback(AddressAddActivity.this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    makeToast("删除成功");
                    EventMessage event = new EventMessage();
                    event.setEventType("EVENT_ADDRESS_DELETE");
                    event.setMessage(addressId);
                    EventBus.getDefault().post(event);
                    finish();
                } else {
                    makeToast(response.getReturnMsg());
                }
            }
        });
    }

    private void showDeleteDialog() {
        alertView = new AlertView(null, null, "取消", null, new String[]{"删除"}, mContext, AlertView.Style.Alert,
                new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // A negative position is the cancel button. Any other choice dismisses the
                        // dialog and runs deleteAddress 500 ms later through a Handler on the
                        // current thread's looper.
                        if (position < 0) {
                            alertView.dismiss();
                        } else {
                            alertView.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deleteAddress();
                                }
                            }, 500);
                        }
                    }
                });
        // The prompt is added as a centered custom view, with no title passed to the AlertView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line, null);
        TextView tv = (TextView) view.findViewById(R.id.alert_title);
        tv.setGravity(Gravity.CENTER);
        tv.setText("您确定删除地址吗？");
        alertView.addExtView(view);
        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }

    private void confirmSave() {
        // Without a store id there is no range check and isMatch stays false, which saveAddress
        // only reads when a store id is set.
        if (drugStoreId <= 0) {
            this.saveAddress();
        } else {
            Map<String, Object> inMap = new HashMap<>();
            // Sends the bean's city and coordinates, set by the passed address, the location
            // callback or the picker, together with the store id.
            inMap.put("cityName", address.getCityName());
            inMap.put("lat", address.getLat());
            inMap.put("lng", address.getLng());
            inMap.put("drugstoreInfoId", drugStoreId);

            UserApi.getMatchShopDispatching(inMap, new JsonResponseCallback(this) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.isSuccess()) {
                        // The entity is cast to an Integer. 1 means in range and saves at once;
                        // any other value asks whether to save anyway.
                        int isMatch = (Integer) response.getEntity();
                        AddressAddActivity.this.isMatch = isMatch == 1;
                        if (isMatch == 1) {
                            saveAddress();
                        } else {
                            showOverRangeDialog();
                        }
                    } else {
                        // A server message, when present, replaces this fallback text; nothing is
                        // saved on this path.
                        String msg = "操作失败，请重试";
                        if (!StringUtil2.isEmpty(response.getMessage())) {
                            msg = response.getMessage();
                        }
                        makeToast(msg);
                    }
                }
            });
        }
    }

    private void showOverRangeDialog() {
        alertView = new AlertView(null, null, "取消", null, new String[]{"保存"}, mContext, AlertView.Style.Alert,
                new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Confirming saves 500 ms after the dismissal, with isMatch still false,
                        // so the posted address is marked not deliverable.
                        if (position < 0) {
                            alertView.dismiss();
                        } else {
                            alertView.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    saveAddress();
                                }
                            }, 500);
                        }
                    }
                });
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_title_much_line, null);
        TextView tv = (TextView) view.findViewById(R.id.alert_title);
        tv.setGravity(Gravity.CENTER);
        tv.setText("超过药店配送范围，\n是否仍要保存？");
        alertView.addExtView(view);
        if (alertView != null && !alertView.isShowing()) {
            alertView.show();
        }
    }
}
