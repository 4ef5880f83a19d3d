/*
 * Dialog that asks the user to confirm sending a medicine inquiry to a shop, and whether delivery
 * is wanted. The constructor takes the shop and medicine, and onCreate fills the views from them.
 * The delivery checkbox flips a needDelivery flag that starts false. Pressing confirm passes the
 * current flag to the listener set through setDeliveryConfirmListener and leaves the dialog open,
 * while the delete icon dismisses it.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

/**
 * 发送询药需求对话框
 */
public class ConsultMedicineDialog extends Dialog {

    private Context context;
    private ShopInfoBean shopInfo;
    private MedicineInfoBean medicineInfo;
    /**
     * May be null, in which case confirm clicks do nothing.
     */
    private DeliveryConfirmListener deliveryConfirmListener;

    private ImageView deleteButton;
    private TextView sendShopText;
    private ImageView medicineImage;
    private TextView medicineNameText;
    private TextView manufacturerText;
    private TextView specificationText;
    private View prescriptionView;
    private ImageView deliveryCheckBox;
    private TextView confirmButton;
    private View deliveryLayout;
    private View noDeliveryLayout;

    /**
     * Checkbox state, false until the first click; each click inverts it and swaps the icon to
     * match.
     */
    private boolean needDelivery;

    public ConsultMedicineDialog(Context context, ShopInfoBean shopInfo, MedicineInfoBean medicineInfo) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        this.shopInfo = shopInfo;
        this.medicineInfo = medicineInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_consult_medicine);

        initViews();
        bindListeners();
        fillData();
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    private void initViews(){
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        sendShopText = (TextView) findViewById(R.id.tv_send_shop);
        medicineImage = (ImageView) findViewById(R.id.iv_medicine_img);
        medicineNameText = (TextView) findViewById(R.id.tv_medicine_name);
        manufacturerText = (TextView) findViewById(R.id.tv_medicine_manufacturer);
        specificationText = (TextView) findViewById(R.id.tv_medicine_specification);
        prescriptionView = findViewById(R.id.tv_medicine_prescription);
        // Price, quantity and divider views are hidden here and are not kept in fields, so nothing
        // in this dialog shows them again.
        findViewById(R.id.tv_medicine_price).setVisibility(View.GONE);
        findViewById(R.id.tv_medicine_num).setVisibility(View.GONE);
        findViewById(R.id.v_medicine_divider).setVisibility(View.GONE);
        deliveryCheckBox = (ImageView) findViewById(R.id.iv_need_delivery);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        deliveryLayout = findViewById(R.id.lay_delivery);
        noDeliveryLayout = findViewById(R.id.lay_no_delivery);
    }

    private void bindListeners(){
        deleteButton.setOnClickListener(clickListener);
        deliveryCheckBox.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    /**
     * Must run after initViews, since it writes into the looked-up views; shopInfo and
     * medicineInfo must be non-null here or the getter calls throw.
     */
    private void fillData(){
        String shopName = shopInfo.getName();
        sendShopText.setText("发送以下询药需求至\"" + shopName + "\"");
        CachedImageLoader.getInstance().displayImage(medicineInfo.getImgUrl(), medicineImage, ImageOptions.loadingOptions());
        medicineNameText.setText(medicineInfo.getMedicineName());
        manufacturerText.setText(medicineInfo.getManufacturer());
        specificationText.setText(medicineInfo.getSpecification());

        // An attribute code of 1 shows the prescription marker; any other value, including 0,
        // hides it.
        if(medicineInfo.getMedicineAttributesCode() == 1){
            prescriptionView.setVisibility(View.VISIBLE);
        }else{
            prescriptionView.setVisibility(View.GONE);
        }

        // An isDelivery of 1 shows the delivery option and hides the no-delivery layout; any other
        // value does the reverse, so exactly one of the two is visible.
        if(shopInfo.getIsDelivery() == 1){
            deliveryLayout.setVisibility(View.VISIBLE);
            noDeliveryLayout.setVisibility(View.GONE);
        }else{
            deliveryLayout.setVisibility(View.GONE);
            noDeliveryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves all three clickable views and tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_delete:
                    dismiss();
                    break;
                case R.id.iv_need_delivery:
                    // A click while the flag is true clears it and shows the unselected icon;
                    // otherwise it sets the flag and shows the selected icon.
                    if(needDelivery){
                        needDelivery = false;
                        deliveryCheckBox.setImageResource(R.drawable.icon_toselect_squ);
                    }else{
                        needDelivery = true;
                        deliveryCheckBox.setImageResource(R.drawable.icon_selected_squ);
                    }
                    break;
                case R.id.tv_confirm:
                    if(deliveryConfirmListener != null){
                        // Passes the flag as it stands at click time, so if the checkbox was never
                        // clicked this is false.
                        deliveryConfirmListener.onConfirm(needDelivery);
                    }
                    break;
            }
        }
    };

    public void setDeliveryConfirmListener(DeliveryConfirmListener deliveryConfirmListener) {
        this.deliveryConfirmListener = deliveryConfirmListener;
    }

    public interface DeliveryConfirmListener{
        /**
         * 询药确认
         * @param needDelivery 是否需要配送
         */
        public void onConfirm(boolean needDelivery);
    }
}
