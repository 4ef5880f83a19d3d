/*
 * Chat screen with a shop, built on the EaseUI chat fragment. Fragment arguments supply the shop
 * and customer profiles, whose avatar URLs go to the shared ChatImageLoader. They also supply up
 * to three optional cards (medicine, order and quote), each shown only when its bean is present. A
 * card's send button turns its bean into JSON with Gson and sends it as the egData attribute of a
 * text message tagged with egMessageType. Messages passed to sendMessage get the shop and customer
 * info attached before the base class sends them.
 */
package com.fenbetor.egodrug.purchaser.ease;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.ease.chatrow.ChatImageLoader;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 药店聊天界面
 */
public class ShopChatFragment extends EaseChatFragment {

    private ExtChatShopInfo shopInfo;

    private MedicineInfoBean medicineInfo;

    private OrderInfoBean orderInfo;

    private ShopOfferBean consultInfo;

    private ExtChatCustomInfo customInfo;

    /**
     * Card containers found in onCreateView. onActivityCreated uses them, which works because the
     * fragment lifecycle calls onCreateView first.
     */
    private View medicineLayout, orderLayout, consultLayout;

    /**
     * These codes are the switch keys in sendInfoMessage and also the egMessageType value written
     * into the sent message, so changing a number changes what receivers read.
     */
    private final int SEND_MEDICINE = 1;

    private final int SEND_ORDER = 2;

    private final int SEND_CONSULT = 3;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleBar.setVisibility(View.GONE);
        // Without arguments nothing below runs: the cards keep their layout's own visibility and
        // no avatar URLs are set.
        if (getArguments() != null) {
            shopInfo = (ExtChatShopInfo) getArguments().getSerializable("shopInfo");
            customInfo = (ExtChatCustomInfo) getArguments().getSerializable("customInfo");

            if (shopInfo != null) {
                titleBar.setTitle(shopInfo.getNICKNAME());
                // The avatar URLs are stored on the ChatImageLoader singleton, not on this
                // fragment.
                ChatImageLoader.getInstance().setShopAvatarUrl(shopInfo.getIMGURL());
            }

            titleBar.setRightLayoutVisibility(View.GONE);

            if (customInfo != null)
                ChatImageLoader.getInstance().setCustomAvatarUrl(customInfo.getIMGURL());

            medicineInfo = (MedicineInfoBean) getArguments().getSerializable("medicineInfo");
            orderInfo = (OrderInfoBean) getArguments().getSerializable("orderInfo");
            consultInfo = (ShopOfferBean) getArguments().getSerializable("consultInfo");

            // bindMedicineView and bindOrderView read their bean without a null check, so they may
            // only run in the else branches.
            if (medicineInfo == null) {
                medicineLayout.setVisibility(View.GONE);
            } else {
                medicineLayout.setVisibility(View.VISIBLE);
                bindMedicineView();
            }

            if (orderInfo == null) {
                orderLayout.setVisibility(View.GONE);
            } else {
                orderLayout.setVisibility(View.VISIBLE);
                bindOrderView();
            }

            if (consultInfo == null) {
                consultLayout.setVisibility(View.GONE);
            } else {
                consultLayout.setVisibility(View.VISIBLE);
                bindConsultView();
            }


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        medicineLayout = view.findViewById(R.id.lay_medicine);
        orderLayout = view.findViewById(R.id.lay_order);
        consultLayout = view.findViewById(R.id.lay_consult);

        return view;

    }

    @Override
    protected void setUpView() {
        super.setUpView();

    }

    @Override
    protected void sendMessage(EMMessage message) {
        // Runs before the base send, so each message passed here carries the shop and customer
        // info when it goes out.
        ConsultationManager.getInstance().attachShopAndCustomInfo(message,shopInfo,customInfo);
        super.sendMessage(message);
    }

    @Override
    protected void initView() {
        super.initView();
        // Replaces the base class's message list with the custom subclass, so the layout's
        // message_list view must be a YlzEaseChatMessageList or this cast throws.
        messageList = (YlzEaseChatMessageList) getView().findViewById(R.id.message_list);
    }

    @Override
    protected void onConversationInit() {
       // getConversation is called with create set to true, and the base initialisation runs only
       // when a conversation comes back.
       EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        if (conversation != null) {
            super.onConversationInit();
        }
    }


    private void bindMedicineView() {
        ImageView ivMedicine = (ImageView) medicineLayout.findViewById(R.id.iv_medicine);
        TextView tvMedicineName = (TextView) medicineLayout.findViewById(R.id.tv_medicine_name);
        TextView tvMedicineSpec = (TextView) medicineLayout.findViewById(R.id.tv_medicine_specification);
        TextView tvMedicineManufacturer = (TextView) medicineLayout.findViewById(R.id.tv_medicine_manufacture);
        TextView tvSendMedicine = (TextView) medicineLayout.findViewById(R.id.tv_send_medicine);

        CachedImageLoader.getInstance().displayImage(medicineInfo.getImgUrl(), ivMedicine, ImageOptions.loadingOptions());
        tvMedicineName.setText(medicineInfo.getMedicineName());
        tvMedicineSpec.setText(medicineInfo.getSpecification());
        tvMedicineManufacturer.setText(medicineInfo.getManufacturer());

        tvSendMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInfoMessage(SEND_MEDICINE);
            }
        });
    }

    private void bindOrderView() {
        ImageView ivOrder = (ImageView) orderLayout.findViewById(R.id.iv_order);
        TextView tvOrderNo = (TextView) orderLayout.findViewById(R.id.tv_order_no_value);
        TextView tvOrderPrice = (TextView) orderLayout.findViewById(R.id.tv_order_price_value);
        TextView tvOrderTime = (TextView) orderLayout.findViewById(R.id.tv_order_time_value);
        TextView tvSendOrder = (TextView) orderLayout.findViewById(R.id.tv_send_order);
        TextView tvOrderNum = (TextView) orderLayout.findViewById(R.id.tv_order_num);

        // The order image comes from the first medicine; with a null or empty list, an empty URL
        // is passed to the loader.
        String imgUrl = "";
        if (orderInfo.getMedicines() != null && orderInfo.getMedicines().size() > 0) {
            imgUrl = orderInfo.getMedicines().get(0).getImgUrl();
        }
        CachedImageLoader.getInstance().displayImage(imgUrl, ivOrder, ImageOptions.loadingOptions());

        // Three medicines put 3 into the count text; a null or empty list shows 0.
        if (orderInfo.getMedicines() != null && orderInfo.getMedicines().size() > 0) {
            tvOrderNum.setText("共"+orderInfo.getMedicines().size()+"件药品");
        }else{
            tvOrderNum.setText("共0件药品");
        }

        tvOrderNo.setText(orderInfo.getOrderNo());

        // A price at or below 0.001 counts as zero, so rounding noise in the double keeps the
        // placeholder. Above it, the formatted total fee is shown; a price of 0 leaves the
        // placeholder text.
        String price = "¥0(待协商改价)";
        if (orderInfo.getPrice() > 0.001)
            price = StringUtil2.formatPrice(orderInfo.getTotalFee());

        tvOrderPrice.setText(price);
        tvOrderTime.setText(orderInfo.getCreateDate());

        tvSendOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInfoMessage(SEND_ORDER);
            }
        });
    }

    private void bindConsultView() {
        ImageView ivConsult = (ImageView) consultLayout.findViewById(R.id.iv_consult);
        TextView tvConsultName = (TextView) consultLayout.findViewById(R.id.tv_consult_name);
        TextView tvConsultSpec = (TextView) consultLayout.findViewById(R.id.tv_consult_specification);
        TextView tvConsultManufacturer = (TextView) consultLayout.findViewById(R.id.tv_consult_manufacturer);
        RoundTextView tvConsultSend = (RoundTextView) consultLayout.findViewById(R.id.tv_send_consult);
        TextView tvConsultNum = (TextView) consultLayout.findViewById(R.id.tv_consult_num);

        // The card is bound only when the quote has at least one item. Otherwise its views stay as
        // laid out and the send button gets no listener.
        if (consultInfo != null && consultInfo.getShopOfferDetVOList() != null && consultInfo.getShopOfferDetVOList().size() > 0) {
            ShopOfferMedicineBean firstMedicine = consultInfo.getShopOfferDetVOList().get(0);
            CachedImageLoader.getInstance().displayImage(firstMedicine.getImgUrl(), ivConsult, ImageOptions.loadingOptions());
            tvConsultName.setText(firstMedicine.getMedicineName());
            tvConsultSpec.setText(firstMedicine.getSpecification());
            tvConsultManufacturer.setText(firstMedicine.getManufacturer());

            // The count is the number of items in the quote, while the image, name, spec and
            // manufacturer come from the first item only.
            tvConsultNum.setText("" + consultInfo.getShopOfferDetVOList().size());

            // fall back to the sum of the item prices when no total is set
            if (consultInfo.getTotalPrice() < 0.001) {
                double totalPrice = 0;
                for (ShopOfferMedicineBean medicine : consultInfo.getShopOfferDetVOList()) {
                    totalPrice += medicine.getPrice();
                }
                // Writing the sum back into consultInfo means the JSON later sent from this card
                // carries it. For example, items priced 3.5 and 6.5 with no total yield 10.0.
                consultInfo.setTotalPrice(totalPrice);
            }


            tvConsultSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendInfoMessage(SEND_CONSULT);
                }
            });
        }
    }

    private void sendInfoMessage(int messageType) {
        EMMessage message = null;
        Gson gson = new Gson();
        String data = "";
        switch (messageType) {
            case SEND_MEDICINE:
                data = gson.toJson(medicineInfo);
                message = EMMessage.createTxtSendMessage("【药品信息】", toChatUsername);
                message.setAttribute("egMessageType", SEND_MEDICINE);
                break;
            case SEND_ORDER:
                data = gson.toJson(orderInfo);
                message = EMMessage.createTxtSendMessage("【订单信息】", toChatUsername);
                message.setAttribute("egMessageType", SEND_ORDER);
                break;
            case SEND_CONSULT:
                data = gson.toJson(consultInfo);
                message = EMMessage.createTxtSendMessage("【报价信息】", toChatUsername);
                message.setAttribute("egMessageType", SEND_CONSULT);
                // Only quote messages also carry typeCode.
                message.setAttribute("typeCode",consultInfo.getTypeCode());
                break;
            default:
                break;
        }
        try {
            // The Gson string is parsed into a JSONObject, so egData is stored as a JSON object
            // rather than as a string.
            message.setAttribute("egData", new JSONObject(data));
            sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
