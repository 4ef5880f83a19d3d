/*
 * Shows pharmacy replies to a medicine request, one row per reply, with shop name, reply text,
 * time, address and up to three images. When a reply carries drugstore info, the row's message
 * icon opens a chat screen with that shop and the phone icon opens the dialer on the shop's fixed
 * number. When the info is absent, the shop name, address and both click handlers are cleared.
 * Rows are recycled through a ViewHolder kept in the view tag, so binding resets the listeners,
 * texts and visibilities left by whichever reply the row showed before.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.FindMedicineReplyModel;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

public class FindMedicineReplyAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept as the constructor received it; getCount treats null as an empty list.
     */
    private List<FindMedicineReplyModel> replies;

    public FindMedicineReplyAdapter(Context context, List<FindMedicineReplyModel> dataList){
        this.context = context;
        this.replies = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list never calls getView for it.
        return replies==null ? 0 : replies.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, a new one is inflated with attachToRoot false and its child views
        // are cached in a holder stored as the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_find_medicine_reply,parent,false);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.msgIcon = convertView.findViewById(R.id.iv_msg);
            holder.phoneIcon = convertView.findViewById(R.id.iv_phone);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.imageLayout = convertView.findViewById(R.id.lay_img);
            holder.image1 = (ImageView) convertView.findViewById(R.id.iv_find_1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.iv_find_2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.iv_find_3);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time_reply);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the anonymous click listeners can capture it. The listeners read the
        // drugstore info again at click time rather than at bind time.
        final FindMedicineReplyModel data = replies.get(position);
        if(data != null){
            if(data.getShDrugstoreInfoDTO() != null){
                holder.shopName.setText(data.getShDrugstoreInfoDTO().getName());
                // New listeners replace the old ones on every bind with drugstore info, so the
                // icons of a recycled row act on the reply now shown.
                holder.msgIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat screen receives a shop descriptor built from the drugstore id
                        // (turned into a string), logo, name and fixed phone. The value from
                        // getHuanxinid is passed to it as a separate argument.
                        ExtChatShopInfo shopInfo = new ExtChatShopInfo();
                        shopInfo.setSHOPINFOID(data.getDrugstoreInfoId()+"");
                        shopInfo.setIMGURL(data.getShDrugstoreInfoDTO().getLogoImg());
                        shopInfo.setNICKNAME(data.getShDrugstoreInfoDTO().getName());
                        shopInfo.setPHONE(data.getShDrugstoreInfoDTO().getFixNumber());
                        ChatActivity.enterActivity(context, data.getShDrugstoreInfoDTO().getHuanxinid() , shopInfo);
                    }
                });
                holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing or empty number shows a toast instead. ACTION_DIAL only opens
                        // the dialer with the tel: URI filled in; it does not place the call.
                        String phoneNum = data.getShDrugstoreInfoDTO().getFixNumber();
                        if(!StringUtil2.isEmpty(phoneNum)){
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is
                            // not an Activity, for example an application context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }else{
                            ToastUtil.showToastMessage("对不起，店家尚未留下联系电话");
                        }
                    }
                });
            }else{
                // The listeners are set to null so that a recycled row's icons cannot open the
                // shop of a reply shown earlier.
                holder.shopName.setText("");
                holder.msgIcon.setOnClickListener(null);
                holder.phoneIcon.setOnClickListener(null);
            }
            holder.remark.setText(data.getContent());
            holder.time.setText(data.getCreateDate());
            if(data.getShDrugstoreInfoDTO() != null){
                // The street address is used first and the component address only when it is
                // empty. For example, an empty street address with a non-empty component address
                // shows the component address.
                String address = data.getShDrugstoreInfoDTO().getStreetAddr();
                if(StringUtil2.isEmpty(address)){
                    address =  data.getShDrugstoreInfoDTO().getComponentAddr();
                }
                holder.address.setText(address);
            }else{
                holder.address.setText("");
            }
            List<String> urlList = StringUtil2.splitToList(data.getImgUrls(), ";");
            // The empty case hides the container and every slot, so a recycled row keeps no old
            // images.
            if(urlList.size() <= 0){
                holder.imageLayout.setVisibility(View.GONE);
                holder.image1.setVisibility(View.GONE);
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);
            }else if(urlList.size() == 1){
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.image1.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), holder.image1, ImageOptions.consultOptions());
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);
            }else if(urlList.size() == 2){
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.image1.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), holder.image1, ImageOptions.consultOptions());
                holder.image2.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(1), holder.image2, ImageOptions.consultOptions());
                holder.image3.setVisibility(View.GONE);
            }else if(urlList.size() == 3){
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.image1.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), holder.image1, ImageOptions.consultOptions());
                holder.image2.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(1), holder.image2, ImageOptions.consultOptions());
                holder.image3.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(2), holder.image3, ImageOptions.consultOptions());
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated reply row, set as its tag so lookups run once per
     * inflated row.
     */
    class ViewHolder{
        public TextView shopName;
        public View msgIcon;
        public View phoneIcon;
        public TextView remark;
        public View imageLayout;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public TextView time;
        public TextView address;
    }
}
