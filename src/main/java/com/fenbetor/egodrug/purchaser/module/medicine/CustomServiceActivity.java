/*
 * Offers two phone-dial actions for after-sales service: calling the shop passed in through
 * enterActivity, and calling a fixed platform number. onCreate reads the shop from the intent,
 * finds both views and binds them to one shared listener that dispatches on view id. Dialing uses
 * ACTION_DIAL, which opens the dialer with the number filled in instead of placing the call.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

public class CustomServiceActivity extends BaseActivity {

    private View shopLayout;
    private View platformView;
    private ShopInfoBean shop;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lay_shop: {
                    // The shop is null when the activity was started without the "shop" extra; a
                    // toast is shown and no dialer opens.
                    if (shop == null) {
                        makeToast("未获取到药店信息");
                        return;
                    }
                    String phone = shop.getFixNumber();
                    // A shop without a fixed number gets a toast instead of an empty "tel:"
                    // intent.
                    if (StringUtil2.isEmpty(phone)) {
                        makeToast("药店未留下联系方式");
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone));
                    // FLAG_ACTIVITY_NEW_TASK lets the dialer start even when the context is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
                case R.id.tv_platform: {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:4001234567"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 进入本页
     */
    public static void enterActivity(Context context, ShopInfoBean shop) {
        Intent intent = new Intent(context, CustomServiceActivity.class);
        // Read back in loadShop with getSerializableExtra, so the bean travels as a Serializable
        // extra.
        intent.putExtra("shop", shop);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);

        // loadShop always returns true, so the views are always set up; a missing shop is handled
        // at click time instead.
        if (loadShop()) {
            initViews();
            bindClicks();
            onReady();
        }
    }

    /**
     * 加载数据
     */
    private boolean loadShop(){
        // This is null when the "shop" extra is absent.
        shop = (ShopInfoBean)getIntent().getSerializableExtra("shop");

        return true;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        showModuleTitle("售后服务");
        shopLayout = findViewById(R.id.lay_shop);
        platformView = findViewById(R.id.tv_platform);
    }

    /**
     * 绑定事件
     */
    private void bindClicks(){
        shopLayout.setOnClickListener(clickListener);
        platformView.setOnClickListener(clickListener);
    }

    /**
     * 页面初始化完成
     */
    private void onReady(){

    }
}
