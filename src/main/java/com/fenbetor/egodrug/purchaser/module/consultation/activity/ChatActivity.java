/*
 * Opens and hosts a one-to-one chat screen built on the Hyphenate EaseUI library. Every
 * enterActivity overload funnels into startChat. startChat checks the IM login, packs the peer id,
 * the shop info, the session user's profile and at most one medicine, order or offer into the
 * intent, and then starts the screen. onCreate passes all the extras unchanged to a
 * ShopChatFragment as its arguments. It also sets the title to the shop's nickname and makes the
 * right icon open the shop page.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.manager.ActivityStack;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.ActivityTracker;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.ease.ShopChatFragment;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;

/**
 * 聊天页面
 */
public class ChatActivity extends EaseBaseActivity {

    String chatUserId;
    /**
     * Holds the most recently created instance; onDestroy clears it only while it still points at
     * the instance being destroyed.
     */
    public static ChatActivity activityInstance;
    private ShopChatFragment chatFragment;
    private View topLeftView;
    private TextView titleView;
    private ImageView rightImageView;

    /**
     * Nothing starts when the IM client has never logged in, which shows a network toast, or when
     * the session has no user, which shows nothing; null medicine, order and offer arguments are
     * simply left out of the intent.
     */
    private static void startChat(Context context, String hxId, ExtChatShopInfo shopInfo, MedicineInfoBean medicineInfoBean, OrderInfoBean orderInfoBean, ShopOfferBean shopOfferBean) {

        Intent intent = new Intent(context, ChatActivity.class);
        //需要chat的ID
        intent.putExtra("userId", hxId);
        intent.putExtra("shopInfo", shopInfo);

        UserInfo user = UserSession.getInstance().getUserInfo();


        // loginIM is only requested here; the next check gates the chat on whether a login has
        // ever happened, not on the current connection.
        if (!EMClient.getInstance().isConnected()){
            EgoDrugApplication.getInstance().loginIM();
        }

        if(!EMClient.getInstance().isLoggedInBefore()) {
            ToastUtil.showToastMessage("当前网络状况不佳,请稍后再试");
            return;
        }


        if (user != null){
            ExtChatCustomInfo customInfo = new ExtChatCustomInfo();
            customInfo.setIMGURL(user.getHeadimg());
            customInfo.setNICKNAME(user.getNickname());
            customInfo.setPHONE(user.getUsername());
            // The numeric user id is turned into a string before it is stored in the custom info
            // extra.
            customInfo.setUserid(user.getUserid() + "");
            intent.putExtra("customInfo", customInfo);
            if (medicineInfoBean != null){
                intent.putExtra("medicineInfo", medicineInfoBean);
            }
            if (orderInfoBean != null){
                intent.putExtra("orderInfo", orderInfoBean);
            }
            if (shopOfferBean != null){
                intent.putExtra("consultInfo", shopOfferBean);
            }
            context.startActivity(intent);
        }

    }

    public static void enterActivity(Context context, String hxId, ExtChatShopInfo shopInfo, MedicineInfoBean medicineInfoBean){
        startChat(context, hxId, shopInfo, medicineInfoBean, null, null);
    }
    public static void enterActivity(Context context, String hxId, ExtChatShopInfo shopInfo, OrderInfoBean orderInfoBean){
        startChat(context, hxId, shopInfo, null, orderInfoBean, null);
    }
    public static void enterActivity(Context context, String hxId, ExtChatShopInfo shopInfo, ShopOfferBean shopOfferBean){
        if (shopOfferBean.getShopOfferDetVOList() != null){
            for(ShopOfferMedicineBean medicineInfoBean : shopOfferBean.getShopOfferDetVOList()){
            }
        }
        startChat(context, hxId, shopInfo, null, null, shopOfferBean);
    }
    public static void enterActivity(Context context, String hxId, ExtChatShopInfo shopInfo){
        startChat(context, hxId, shopInfo, null, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_the_chat);
        ActivityStack.getInstance().addActivity(this);
        activityInstance = this;
        String title = "";
        final ExtChatShopInfo finalShop;

        //get user id and shop info
        if (getIntent() != null && getIntent().getExtras() != null) {
            chatUserId = getIntent().getExtras().getString("userId");
            finalShop = (ExtChatShopInfo) (getIntent().getExtras().getSerializable("shopInfo"));
            if (finalShop != null){
                title = finalShop.getNICKNAME();
            }
        }else{
            finalShop = null;
        }

        // After a configuration change the fragment manager has already put the old fragment back
        // in the container, so a new fragment is created and added only when none is found; adding
        // another would stack two chat fragments.
        chatFragment = (ShopChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        boolean restoredFragment = chatFragment != null;
        if (chatFragment == null){

            chatFragment = new ShopChatFragment();
        }
        // The fragment receives the whole extras bundle, so every key set in startChat reaches it;
        // an empty bundle is used when the activity had no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null){
            bundle = new Bundle();
        }
        if (!restoredFragment){
            chatFragment.setArguments(bundle);
            //show chat fragment
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        }

        titleView = (TextView) findViewById(R.id.module_title);
        titleView.setText(title);
        topLeftView = findViewById(R.id.top_left_value);
        topLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightImageView = (ImageView) findViewById(R.id.iv_right);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop page opens only when the shop info carries a non-empty id, and that id
                // must be a decimal number for Long.parseLong.
                if (finalShop != null && !StringUtil2.isEmpty(finalShop.getSHOPINFOID())){
                    long shopId = Long.parseLong(finalShop.getSHOPINFOID());
                    ShopDetailActivity.actionStart(ChatActivity.this, shopId);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        // A newer chat instance can already exist when this one is destroyed, as after the
        // finish-and-restart in onNewIntent, so clearing the field unconditionally would drop the
        // live instance.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity per user
        String username = intent.getStringExtra("userId");
        // An intent for the same peer goes to the running screen; an intent for another peer
        // finishes this screen and starts a fresh one, so each screen shows one conversation.
        if (chatUserId.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether the screen closes depends on the fragment.
        chatFragment.onBackPressed();
    }

    public String getToChatUsername(){
        return chatUserId;
    }


    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.setCurrentActivity(this);
        ActivityTracker.getInstance().record(this);
    }

    @Override
    public void onPause() {
        // The shared current activity is cleared only while it still names this screen, so a value
        // another screen has already set is kept.
        if (BaseApplication.getCurrentActivity() != null
                && BaseApplication.getCurrentActivity().equals(this)) {
            BaseApplication.setCurrentActivity(null);
        }
        super.onPause();
    }


}
