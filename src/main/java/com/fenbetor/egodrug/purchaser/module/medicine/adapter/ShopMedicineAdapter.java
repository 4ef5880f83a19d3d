/*
 * Shows the cart grouped by shop, with nested item lists bound through MedicineDrugAdapter. Each
 * row also has the shop name, delivery fee text, opening status, total of checked items and
 * checkout button. Selection lives on the shared ShopInfoBean and MedicineInfoBean objects, which
 * this adapter and the nested adapters both change. Any change triggers a full redraw that
 * recomputes every total. The owning screen hears through the Handler: what 30 with the shop
 * position on checkout, and what 11 with a Boolean saying whether every shop is checked after an
 * item change.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.widget.button.UIButton;
import com.fenbetor.android.widget.listview.ListViewForScrollView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 购物车适配器
 */
public class ShopMedicineAdapter extends BaseAdapter {

    private Context context;
    /**
     * Cart shops, each carrying its item list. The same list is handed to every nested
     * MedicineDrugAdapter.
     */
    public List<ShopInfoBean> shops;
    private LayoutInflater inflater = null;
    private boolean editMode;
    /**
     * Holds only the nested adapter built by the latest bindDrugs call; each row's list keeps its
     * own adapter.
     */
    private MedicineDrugAdapter drugAdapter = null;
    /**
     * 向父控件发送消息
     */
    private Handler handler;

    /**
     * The handler may be null, in which case no messages are sent.
     */
    public ShopMedicineAdapter(Context mContext, List<ShopInfoBean> data, Handler mHandler) {
        this.context = mContext;
        this.handler = mHandler;
        this.shops = data;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return shops == null ? 0 : shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ShopViewHolder taskHolder;
        // New rows inflate the layout and cache their views. Recycled rows reuse the holder, so
        // listeners and view states below are set again on each bind.
        if (contentView == null) {
            taskHolder = new ShopViewHolder();
            contentView = inflater.inflate(R.layout.medicine_chest_adapter, null);
            taskHolder.selectImage = (ImageView) contentView.findViewById(R.id.chest_select);
            taskHolder.nameText = (TextView) contentView.findViewById(R.id.chest_name);
            taskHolder.drugsList = (ListViewForScrollView) contentView.findViewById(R.id.chest_drugs_list);
            taskHolder.blankView = contentView.findViewById(R.id.blank_view);
            taskHolder.totalPriceText = (TextView) contentView.findViewById(R.id.medicine_total_price);
            taskHolder.feeSpecText = (TextView) contentView.findViewById(R.id.tv_fee_spec);
            taskHolder.orderButton = (UIButton) contentView.findViewById(R.id.order_check);
            taskHolder.shopLayout = contentView.findViewById(R.id.lay_shop);
            taskHolder.statusText = (TextView) contentView.findViewById(R.id.tv_shop_status);
            contentView.setTag(taskHolder);
        } else {
            taskHolder = (ShopViewHolder) contentView.getTag();
        }
        //去结账
        taskHolder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout clicks do nothing in edit mode. Otherwise the boxed shop position goes
                // to the handler as msg.obj with what 30.
                if (!editMode) {
                    if (handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 30;
                        msg.obj = position;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        //商家选中按钮点击监听器
        taskHolder.selectImage.setOnClickListener(new CheckClickListener(position, taskHolder));
        //进入商家详情页
        taskHolder.shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop is read at click time through the captured position.
                ShopDetailActivity.actionStart(context, shops.get(position).getDrugstoreInfoId());
            }
        });
        //编辑模式下，最后一项显示空白视图
        if (editMode && position == shops.size() - 1) {
            taskHolder.blankView.setVisibility(View.VISIBLE);
        } else {
            taskHolder.blankView.setVisibility(View.GONE);
        }
        ShopInfoBean data = shops.get(position);
        if (data != null) {
            taskHolder.nameText.setText(data.getName());
            ShopAdapter.bindDelivery(data, taskHolder.feeSpecText);
            // Recomputed on every bind. Each selection or quantity change reaches here through
            // notifyDataSetChanged.
            String total = getTotalPrice(position);
            taskHolder.totalPriceText.setText(total);
            //选中按钮状态
            if (editMode) {
                if (data.isCheck()) {
                    taskHolder.selectImage.setImageResource(R.drawable.red_selected);
                } else {
                    taskHolder.selectImage.setImageResource(R.drawable.select);
                }
                //去结算按钮状态
                taskHolder.orderButton.setUnPressedColor(context.getResources().getColor(R.color.app_text_gray_c8));
                taskHolder.orderButton.setPressedColor(context.getResources().getColor(R.color.app_text_gray_c8));
            } else {
                if (data.isCheck()) {
                    taskHolder.selectImage.setImageResource(R.drawable.selected);
                } else {
                    taskHolder.selectImage.setImageResource(R.drawable.select);
                }
                //去结算按钮状态
                taskHolder.orderButton.setUnPressedColor(context.getResources().getColor(R.color.app_bg_green));
                taskHolder.orderButton.setPressedColor(context.getResources().getColor(R.color.app_text_black_66));
            }
            //显示商家下的商品
            if (data.getShopMedicineDTOList() != null && data.getShopMedicineDTOList().size() > 0) {
                bindDrugs(position, taskHolder);
            }
            //显示药店营业状态
            switch (data.getOpenStatus()) {
                case 0://休息中
                    taskHolder.statusText.setVisibility(View.VISIBLE);
                    taskHolder.statusText.setText("药店休息中");
                    //去结算停止点击
                    taskHolder.orderButton.setUnPressedColor(context.getResources().getColor(R.color.app_text_gray_c8));
                    taskHolder.orderButton.setPressedColor(context.getResources().getColor(R.color.app_text_gray_c8));
                    taskHolder.orderButton.setEnabled(false);
                    break;
                case 9://停营
                    taskHolder.statusText.setVisibility(View.VISIBLE);
                    taskHolder.statusText.setText("该药店已暂停营业");
                    //去结算停止点击
                    taskHolder.orderButton.setUnPressedColor(context.getResources().getColor(R.color.app_text_gray_c8));
                    taskHolder.orderButton.setPressedColor(context.getResources().getColor(R.color.app_text_gray_c8));
                    taskHolder.orderButton.setEnabled(false);
                    break;
                default:
                    taskHolder.statusText.setVisibility(View.GONE);
                    taskHolder.orderButton.setEnabled(true);
                    break;
            }
        }
        return contentView;
    }

    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
    }

    /**
     * 显示商家下药品列表
     *
     * @param position
     */
    private void bindDrugs(final int position, ShopViewHolder holder) {
        // The refresh listener first redraws all shop rows so totals and shop icons follow the
        // item change. It then reports whether every shop is now checked; an empty shop list
        // reports true.
        drugAdapter = new MedicineDrugAdapter(context, shops.get(position).getShopMedicineDTOList(), shops, new MedicineDrugAdapter.RefreshListener() {
            @Override
            public void onRefresh() {
                ShopMedicineAdapter.this.notifyDataSetChanged();
                //当更新商品选中状态后判断是否需要全选购物车所有商品
                Boolean isAll = true;
                for (ShopInfoBean shop : shops) {
                    if (!shop.isCheck()) {
                        isAll = false;
                        break;
                    }
                }
                if (handler != null) {
                    Message msg = new Message();
                    msg.obj = isAll;
                    msg.what = 11; // 表示点勾的消息
                    handler.sendMessage(msg);
                }
            }
        });
        holder.drugsList.setAdapter(drugAdapter);
        // Passes this adapter's current mode on to the nested list.
        drugAdapter.setEditMode(editMode);
        //进入药品详情页
        holder.drugsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int drugPosition, long id) {
                // The list is read at click time, so index drugPosition must still be valid in the
                // current data.
                List<MedicineInfoBean> drugList = shops.get(position).getShopMedicineDTOList();
                MedicineInfoBean shopMedicine = drugList.get(drugPosition);
                long shopMedicineId = shopMedicine.getShopMedicineId();
                ShopMedicineDetailActivity.enterActivity(context, shops.get(position).getDrugstoreInfoId(), shopMedicineId);
            }
        });
    }

    /**
     * Sums price times quantity over checked items. For example, checked items at 12.5 × 2 and 3 ×
     * 1 give 28.0, formatted by StringUtil2.formatPrice. An out-of-range position gives an empty
     * string, and a null item list is formatted as a total of 0.
     */
    private String getTotalPrice(int position) {
        String total = "";
        if (position >= 0 && position < shops.size()) {
            double totalPrice = 0;
            List<MedicineInfoBean> drugList = shops.get(position).getShopMedicineDTOList();
            if (drugList == null) {
                drugList = new ArrayList<>();
            }
            for (MedicineInfoBean medicine : drugList) {
                if (medicine.isCheck()) {
                    totalPrice += medicine.getPrice() * medicine.getQuantity();
                }
            }
            total = StringUtil2.formatPrice(totalPrice);
        }
        return total;
    }

    /**
     * 商家选中按钮点击监听器
     */
    class CheckClickListener implements View.OnClickListener {

        private int shopIndex;
        private ShopViewHolder holder;

        public CheckClickListener(int shopIndex, ShopViewHolder holder) {
            this.shopIndex = shopIndex;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            ShopInfoBean shop = shops.get(shopIndex);
            List<MedicineInfoBean> medicineList = shop.getShopMedicineDTOList();
            if (medicineList == null) {
                medicineList = new ArrayList<>();
            }
            // In edit mode every item simply follows the new shop flag.
            if (editMode) {
                boolean check = !shop.isCheck();
                shop.setCheck(check);
                for (MedicineInfoBean medicine : medicineList) {
                    medicine.setCheck(check);
                }
            } else {
                // In purchase mode, unchecking clears every item. Checking selects only items that
                // are not deleted, are on shelf and have stock, and leaves the others as they
                // were.
                if (shop.isCheck()) {
                    shop.setCheck(false);
                    for (MedicineInfoBean medicine : medicineList) {
                        medicine.setCheck(false);
                    }
                } else {
                    shop.setCheck(true);
                    for (MedicineInfoBean medicine : medicineList) {
                        if (medicine.getIsDelete() == 0 && medicine.getIsAdded() == 1 && medicine.getStockNum() > 0) {
                            medicine.setCheck(true);
                        }
                    }
                }
            }
            // Redraws the rows so icons and totals follow the new flags.
            notifyDataSetChanged();
        }
    }

    /**
     * Cached views of one shop row.
     */
    class ShopViewHolder {
        ImageView selectImage;//选中按钮
        TextView nameText;//店铺名称
        ListViewForScrollView drugsList;
        TextView totalPriceText;//总价
        TextView feeSpecText;//起送费、配送费
        UIButton orderButton;//结算按钮
        View shopLayout;//店名布局
        View blankView;
        TextView statusText;//状态
    }
}
