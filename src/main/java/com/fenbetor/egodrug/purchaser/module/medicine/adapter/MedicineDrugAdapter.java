/*
 * Binds one shop's cart items to rows and handles each row's select, plus and minus buttons. A row
 * shows the item's status, selection icon, quantity, name, spec, image and price. Every click
 * changes the MedicineInfoBean in drugs in place, and a selection click also sets the check flag
 * of the matching ShopInfoBean in shops. It then calls notifyDataSetChanged and the
 * RefreshListener so the owner can redraw totals and shop state. Quantity clicks also send the new
 * count to the server through changeQuantity. In editMode every item can be selected; in purchase
 * mode only sellable items can.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CartRequests;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description 购物车商品列表适配器
 */
public class MedicineDrugAdapter extends BaseAdapter {

    /**
     * Items of one shop. Beans are read and changed in place, so any holder of the same list
     * objects sees each change.
     */
    public List<MedicineInfoBean> drugs;
    /**
     * All shops in the cart. They are searched by drugstoreInfoId to keep the owning shop's check
     * flag in step with its items.
     */
    private List<ShopInfoBean> shops;
    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Read both in getView and in the click handlers. setEditMode only stores it, so a new value
     * takes effect at the next bind.
     */
    private boolean editMode;
    /**
     * 刷新监听器
     */
    private RefreshListener refreshListener;

    /**
     * The listener may be null; every call to it is guarded.
     */
    public MedicineDrugAdapter(Context mContext, List<MedicineInfoBean> data, List<ShopInfoBean> mShopList, RefreshListener listener) {
        this.context = mContext;
        this.drugs = data;
        this.shops = mShopList;
        this.refreshListener = listener;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return drugs == null ? 0 : drugs.size();
    }

    @Override
    public Object getItem(int position) {
        return drugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id changes when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        DrugViewHolder taskHolder;
        // Only a new row is inflated and gets its views looked up. Recycled rows reuse the holder
        // stored in the tag, so every view state below must be set again on each bind.
        if (contentView == null) {
            taskHolder = new DrugViewHolder();
            contentView = inflater.inflate(R.layout.medicine_drugs_adapter, null);
            taskHolder.selectImage = (ImageView) contentView.findViewById(R.id.drug_select_btn);
            taskHolder.drugImage = (ImageView) contentView.findViewById(R.id.drugs_img);
            taskHolder.stockText = (TextView) contentView.findViewById(R.id.tv_medicine_num);
            taskHolder.nameText = (TextView) contentView.findViewById(R.id.drugs_name);
            taskHolder.priceText = (TextView) contentView.findViewById(R.id.drug_price);
            taskHolder.specText = (TextView) contentView.findViewById(R.id.drugs_content);
            taskHolder.addButton = (ImageView) contentView.findViewById(R.id.add_drugs);
            taskHolder.removeButton = (ImageView) contentView.findViewById(R.id.del_drugs);
            taskHolder.quantityText = (RoundTextView) contentView.findViewById(R.id.drug_num);
            taskHolder.disabledLayout = contentView.findViewById(R.id.lay_disable);
            contentView.setTag(taskHolder);
        } else {
            taskHolder = (DrugViewHolder) contentView.getTag();
        }
        MedicineInfoBean data = drugs.get(position);
        if (data != null) {
            //状态显示绑定
            if (data.getIsDelete() == 1) {//删除
                taskHolder.stockText.setVisibility(View.VISIBLE);
                taskHolder.stockText.setText("商品已失效");
                taskHolder.disabledLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
            } else if (data.getIsAdded() == 1) {//上架
                taskHolder.disabledLayout.setVisibility(View.GONE);
                // Stock from 1 to 5 shows a low-stock count; for example, stock 3 puts 3 in the
                // text. Stock 0 shows sold out plus the overlay. Any other stock, above 5 or
                // negative, hides the stock text.
                if (data.getStockNum() > 0 && data.getStockNum() <= 5) {//可售并且不超过5
                    taskHolder.stockText.setVisibility(View.VISIBLE);
                    taskHolder.stockText.setText("仅剩" + data.getStockNum() + "件");
                } else if (data.getStockNum() == 0) {//已售罄
                    taskHolder.stockText.setVisibility(View.VISIBLE);
                    taskHolder.stockText.setText("已售罄");
                    taskHolder.disabledLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
                } else {
                    taskHolder.stockText.setVisibility(View.GONE);
                }
            } else {//下架
                taskHolder.stockText.setVisibility(View.VISIBLE);
                taskHolder.stockText.setText("商品已失效");
                taskHolder.disabledLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
            }
            //选中按钮状态绑定
            if (editMode) {
                if (data.isCheck()) {
                    taskHolder.selectImage.setImageResource(R.drawable.red_selected);
                } else {
                    taskHolder.selectImage.setImageResource(R.drawable.select);
                }
            } else {
                if (data.isCheck()) {
                    taskHolder.selectImage.setImageResource(R.drawable.selected);
                } else {
                    taskHolder.selectImage.setImageResource(R.drawable.select);
                }
            }
            // Appending an empty string turns the int quantity into text. Passing the int itself
            // to setText would be taken as a string resource id.
            taskHolder.quantityText.setText(data.getQuantity() + "");
            taskHolder.nameText.setText(data.getMedicineName());
            taskHolder.specText.setText(data.getSpecification());
            CachedImageLoader.getInstance().displayImage(data.getImgUrl(), taskHolder.drugImage, ImageOptions.loadingOptions());
            // A price is shown only when it is positive and the item is neither deleted nor off
            // shelf. Otherwise the text is emptied and greyed.
            if (data.getPrice() > 0 && data.getIsDelete() == 0 && data.getIsAdded() == 1) {
                taskHolder.priceText.setText(StringUtil2.formatPrice(data.getPrice()));
                taskHolder.priceText.setTextColor(context.getResources().getColor(R.color.app_text_price_red));
            } else {
                taskHolder.priceText.setText("");
                taskHolder.priceText.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
            }
        }
        //选中按钮点击事件监听器
        taskHolder.selectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isAllSelected starts true and is cleared by the first item that counts toward
                // the shop but is unchecked.
                MedicineInfoBean medicine = drugs.get(position);
                boolean isAllSelected = true;//该商家内全部药品都已选中
                // In edit mode every item in the list counts toward the shop being fully selected.
                if (editMode) {
                    if (medicine.isCheck()) {
                        medicine.setCheck(false);
                    } else {
                        medicine.setCheck(true);
                    }
                    for (int j = 0; j < drugs.size(); j++) {
                        MedicineInfoBean data = drugs.get(j);
                        if (!data.isCheck()) {
                            isAllSelected = false;
                            break;
                        }
                    }
                } else {
                    // In purchase mode, deleted, off-shelf and sold-out items cannot be toggled; a
                    // toast is shown and nothing changes.
                    if (medicine.getIsDelete() == 1) {
                        ToastUtil.showToastMessage("该药品已删除");
                        return;
                    }
                    if (medicine.getIsAdded() == 0) {
                        ToastUtil.showToastMessage("该药品已下架");
                        return;
                    }
                    if (medicine.getStockNum() <= 0) {
                        ToastUtil.showToastMessage("该药品已售罄");
                        return;
                    }
                    if (medicine.isCheck()) {
                        medicine.setCheck(false);
                    } else {
                        medicine.setCheck(true);
                    }
                    // The empty branches skip unsellable items. So two checked items plus one
                    // unchecked sold-out item still count as all selected here, while edit mode
                    // would say not all.
                    for (int j = 0; j < drugs.size(); j++) {
                        MedicineInfoBean data = drugs.get(j);
                        if (data.getIsDelete() == 1) {
                        } else if (data.getIsAdded() == 0) {
                        } else if (data.getStockNum() <= 0) {
                        } else {
                            if (!data.isCheck()) {
                                isAllSelected = false;
                                break;
                            }
                        }
                    }
                }
                // Only the first shop whose drugstoreInfoId matches the item's is updated. If no
                // shop matches, no shop flag changes.
                if (isAllSelected) {
                    for (int j = 0; j < shops.size(); j++) {
                        if (shops.get(j).getDrugstoreInfoId() == medicine.getDrugstoreInfoId()) {
                            shops.get(j).setCheck(true);
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < shops.size(); j++) {
                        if (shops.get(j).getDrugstoreInfoId() == medicine.getDrugstoreInfoId()) {
                            shops.get(j).setCheck(false);
                            break;
                        }
                    }
                }
                // Redraws this list first, then lets the owner redraw its shop rows.
                notifyDataSetChanged();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        //加号按钮点击监听器
        taskHolder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Quantity can only grow up to stockNum. For example, quantity 5 with stock 5
                // ignores the click.
                int oldNum = drugs.get(position).getQuantity();
                int stockNum = drugs.get(position).getStockNum();
                if (oldNum < stockNum) {
                    int newNum = oldNum + 1;
                    // The server update is sent before the local change. Its onSuccess is empty,
                    // so the shown count comes from the local bean set on the next line.
                    changeQuantity(newNum, drugs.get(position).getUserCartId());
                    drugs.get(position).setNumber(newNum);
                    notifyDataSetChanged();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        });
        //减号按钮点击监听器
        taskHolder.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int oldNum = drugs.get(position).getQuantity();
                // Quantity is never lowered below 1 here; at 1 the click does nothing.
                if (oldNum > 1) {
                    int newNum = oldNum - 1;
                    changeQuantity(newNum, drugs.get(position).getUserCartId());
                    drugs.get(position).setNumber(newNum);
                    notifyDataSetChanged();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        });
        return contentView;
    }

    /**
     * Only stores the flag. Call notifyDataSetChanged afterwards to redraw the rows.
     */
    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
    }

    /**
     * 改变购物车的数量
     *
     * @param number
     * @param cartId
     */
    private void changeQuantity(int number, final long cartId) {
        // Request parameters are keyed userCartId and number for CartRequests.updateCartNumber.
        Map<String, Object> params = new HashMap<>();
        params.put("userCartId", cartId);
        params.put("number", number);
        CartRequests.updateCartNumber(params, new JsonResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
            }
        }, true);
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class DrugViewHolder {
        ImageView selectImage; //选中按钮
        ImageView drugImage;
        TextView stockText; //库存
        TextView nameText;
        TextView specText;
        TextView priceText;
        ImageView addButton;
        ImageView removeButton;
        RoundTextView quantityText;
        View disabledLayout;
    }

    /**
     * Called after every selection or quantity change so the owner can refresh its own views.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
