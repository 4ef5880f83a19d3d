/*
 * Shows one shop's offer passed in the starting Intent: the shop name, the formatted total and a
 * list of the offered medicines. Without the offer, the screen reports bad data and closes. For a
 * live consultation the order button opens ConsultOrderDialog with the same offer; for a history
 * entry the button is hidden.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.prescription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConsultOrderDialog;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.OfferMedicineAdapter;

/**
 * 报价详情: one shop's offer for a prescription consultation (the chat's offer card). The offer of
 * the running consultation can be ordered; one from history is only shown.
 */
public class SingledetailsAcivity extends BaseActivity {

    private ShopOfferBean shopOffer;

    /**
     * Read back with getSerializableExtra, so the offer has to go in as a Serializable extra under
     * the same key.
     */
    public static void enterActivity(Context context, ShopOfferBean shopOffer, boolean isHistory) {
        Intent intent = new Intent(context, SingledetailsAcivity.class);
        intent.putExtra("shopOffer", shopOffer);
        intent.putExtra("isHistory", isHistory);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_details);
        showModuleTitle("报价详情");

        shopOffer = (ShopOfferBean) getIntent().getSerializableExtra("shopOffer");
        if (shopOffer == null) {
            makeToast("数据有误");
            // The return stops onCreate before the views below read from the missing offer.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_shop_name)).setText(shopOffer.getShopName());
        ((TextView) findViewById(R.id.tv_total_price)).setText("合计：" + StringUtil2.formatPrice(shopOffer.getTotalPrice()));
        ((ListView) findViewById(R.id.lv_offer)).setAdapter(new OfferMedicineAdapter(this, shopOffer.getShopOfferDetVOList()));

        View orderButton = findViewById(R.id.tv_order);
        // Defaults to true, so a start without the flag shows the offer with no order button.
        if (getIntent().getBooleanExtra("isHistory", true)) {
            orderButton.setVisibility(View.GONE);
        } else {
            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ConsultOrderDialog(SingledetailsAcivity.this, shopOffer).show();
                }
            });
        }
    }
}
