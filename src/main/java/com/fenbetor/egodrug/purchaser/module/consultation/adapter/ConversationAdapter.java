package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ConversationModel;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表的适配器
 */
public class ConversationAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ConversationModel> conversations;

    public ConversationAdapter(Context context, List<ConversationModel> conversationList) {
        inflater = LayoutInflater.from(context);
        conversations = conversationList;
    }

    @Override
    public int getCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public final class ConversationViewHolder {
        public CircleImageView avatar; // 用户头像
        public TextView unread; // 未读消息数
        public TextView name; // 用户名
        public TextView lastMsg; // 最后的消息
        public TextView time; // 发送时间
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationViewHolder holder;
        if (convertView == null) {
            holder = new ConversationViewHolder();
            // Inflated with no parent, so the root's layout params from XML are not applied.
            convertView = inflater.inflate(R.layout.tablerow_chat_list, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.imageView_userimage);
            holder.unread = (TextView) convertView.findViewById(R.id.View_unread);
            holder.name = (TextView) convertView.findViewById(R.id.textView_name);
            holder.lastMsg = (TextView) convertView.findViewById(R.id.textView_last_msg);
            holder.time = (TextView) convertView.findViewById(R.id.textView_last_time);
            convertView.setTag(holder);
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }

        //get conversation
        ConversationModel conversationModel = conversations.get(position);
        EMConversation conversation = conversationModel.getConversation();

        // Uses INVISIBLE rather than GONE so the badge keeps its space and the row layout does not
        // shift.
        if (conversationModel.getUnReadCount() > 0) { //显示有未读数
            holder.unread.setText(conversationModel.getUnReadCount() + "");
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.INVISIBLE);
        }

        //判断是否是系统账号发来的消息
        if (conversation.getUserName().equals("admin")) {
            EMMessage shoppingmsg = conversation.getLastMessage();
            // The default "" keeps equals() from failing when the attribute is absent.
            if (shoppingmsg.getStringAttribute("msgType", "").equals("ssid")) {
                holder.avatar.setImageResource(R.drawable.icon_shopping_msg);
                holder.name.setText("医保实时交易提醒");
                String title = shoppingmsg.getStringAttribute("extMsg", "");
                holder.lastMsg.setText(title);
                String stamp = DateUtils.getTimestampString(new Date(shoppingmsg.getMsgTime()));
                holder.time.setText(stamp);
            } else if (shoppingmsg.getStringAttribute("msgType", "").equals("shop_reply_user_medicine")) {//帮你找药回复消息
                holder.avatar.setImageResource(R.drawable.icon_home_consult);
                holder.name.setText("帮你找药");
                holder.lastMsg.setText("您有新回复");
                String stamp = DateUtils.getTimestampString(new Date(shoppingmsg.getMsgTime()));
                holder.time.setText(stamp);
            }
            return convertView;
        }

        //最后一条带药店信息的消息
        EMMessage lastmsg = null;
        List<EMMessage> allMsg = conversation.getAllMessages();
        int  size = allMsg.size();
        // Walks from newest to oldest: with 5 messages the index goes 4, 3, 2, 1, 0. The first
        // message carrying ShopInfo wins.
        for (int i = 0;i < allMsg.size();i++) {
            EMMessage message = allMsg.get(size-1-i);
            if (message != null) {
                try {
                    JSONObject obj = message.getJSONObjectAttribute("ShopInfo");
                    if (obj != null) {
                        lastmsg = message;
                        break;
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }

        // If no message carries ShopInfo, the name, avatar, time and summary are not set for this
        // row.
        if (lastmsg != null) {
            //匹配最后一条药店消息的名称
            try {
                JSONObject obj = lastmsg.getJSONObjectAttribute("ShopInfo");
                try {
                    // getString throws JSONException when a key is missing. A missing NICKNAME
                    // also skips the avatar.
                    String nickName = obj.getString("NICKNAME");
                    holder.name.setText(nickName);
                    String imageUrl = obj.getString("IMGURL");
                    CachedImageLoader.getInstance().displayImage(imageUrl, holder.avatar,ImageOptions.noShopLogoOptions());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }

            String stamp = DateUtils.getTimestampString(new Date(lastmsg.getMsgTime()));
            holder.time.setText(stamp);

            String title = ConsultationManager.getInstance().getMessageSummary(lastmsg);
            holder.lastMsg.setText(title);
        }
        return convertView;
    }
}
