/*
 * Shows a user's consultation history as swipeable rows, each binding a text, image or voice
 * record by its resource type code, with a delete button that is revealed by swiping. fillValues
 * looks up the row's views into a fresh holder and hands off to bindText, bindImage or bindVoice.
 * Voice files are downloaded into the external cache directory. The download callbacks post
 * messages to a Handler, which updates a row's progress bar only while that row's progress-bar tag
 * still names the same file, and rebinds all rows on completion so that the cached file becomes
 * playable. Deleting calls the server and removes the entry only on success.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineHistory;
import com.fenbetor.egodrug.purchaser.module.home2.OnCompleteListener;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.DownloadManager;
import com.fenbetor.egodrug.purchaser.utils.AudioDurationHelper;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.ylzpay.utils.DensityUtil;

import java.io.File;
import java.util.List;

/**
 * 咨询记录的适配器
 */
public class ConsultHistoryAdapter extends BaseSwipeAdapter {

    private Context context;

    private List<ConsultationMedicineHistory> histories;

    private int padding;

    /**
     * Created along with the adapter, so it runs messages on the looper of the thread that builds
     * the adapter; download callbacks reach the views only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message carries the row and file of its own download. Views are updated only
            // while that row still shows the same file.
            if (downloadingHolder == null) {
                return;
            }
            Object[] target = (Object[]) msg.obj;
            HistoryViewHolder row = (HistoryViewHolder) target[0];
            // The holder may have been rebound to another record since its download began;
            // matching the file path against the progress bar's tag (set in bindVoice, cleared in
            // fillValues) tells whether it still shows this file.
            boolean shown = target[1].equals(row.pbVoice.getTag());
            switch (msg.what) {
                case msgFail:
                    if (shown) {
                        row.pbVoice.setVisibility(View.GONE);
                        row.ivDown.setImageResource(R.drawable.icon_down_fail);
                    }
                    // The toast appears even when the row has moved on, so a failure is always
                    // reported.
                    ToastUtil.showToastMessage("下载失败");
                    break;
                case msgStart:
                    if (shown) {
                        row.pbVoice.setVisibility(View.VISIBLE);
                        row.pbVoice.setMax(100);
                    }
                    break;
                case msgProgress:
                    // Percent from onProgress in arg1. It fits the max of 100 set on msgStart.
                    int progress = msg.arg1;
                    if (shown) {
                        row.pbVoice.setProgress(progress);
                    }
                    break;
                case msgComplete:
                    ToastUtil.showToastMessage("文件下载完成");
                    if (shown) {
                        row.ivDown.setVisibility(View.GONE);
                        row.pbVoice.setVisibility(View.GONE);
                    }
                    // Rebinding every row makes bindVoice find the file on disk, hide the download
                    // button and attach playback.
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These are compile-time constants, so they can serve as case labels in the handler above even
     * though they are declared after it.
     */
    private final int msgFail = 100;
    private final int msgStart = 101;
    private final int msgProgress = 102;
    private final int msgComplete = 103;

    private boolean playing;

    /**
     * Holder whose download button was tapped last; while it is null, the handler drops every
     * message.
     */
    private HistoryViewHolder downloadingHolder;

    /**
     * Directory where bindVoice stores downloaded voice files and checks whether they already
     * exist.
     */
    private String cacheDir;

    private Gson gson = new Gson();

    public ConsultHistoryAdapter(Context context, List<ConsultationMedicineHistory> dataList) {
        this.context = context;
        histories = dataList;
        cacheDir = context.getExternalCacheDir().getPath();
        // Pixel padding derived from 10.0 via DensityUtil; bindText puts it around the text and
        // bindImage above the caption.
        padding = DensityUtil.dip2px(this.context, 10.0F);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_consult_history, null);
    }

    @Override
    public void fillValues(int position, View convertView) {
        // Views are looked up afresh on every bind instead of being cached in a tag.
        HistoryViewHolder holder = new HistoryViewHolder();

        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        holder.tvShopNum = (TextView) convertView.findViewById(R.id.tv_shop_num);
        holder.tvConsult = (TextView) convertView.findViewById(R.id.tv_consult);
        holder.ivConsult = (ImageView) convertView.findViewById(R.id.iv_consult);
        holder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_voice);
        holder.tvVoiceLength = (TextView) convertView.findViewById(R.id.tv_voice_length);
        holder.ivDown = (ImageView) convertView.findViewById(R.id.iv_down);
        holder.pbVoice = (ProgressBar) convertView.findViewById(R.id.pb_voice);
        holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
        holder.layVoice = convertView.findViewById(R.id.lay_voice);
        holder.layVoicePlay = convertView.findViewById(R.id.lay_voice_play);

        final ConsultationMedicineHistory data = histories.get(position);
        holder.tvTime.setText(data.getCreateDate());
        // A missing offer count is written back into the record as 0, so with status name S the
        // line reads "0家报价，S", and with a count of 3 it reads "3家报价，S". The line is blank when the
        // status name is empty.
        if (data.getShopOfferNum() == null) {
            data.setShopOfferNum(0);
        }
        if (data.getShopOfferNum() != null && !StringUtil2.isEmpty(data.getStatusName())) {
            holder.tvShopNum.setText(data.getShopOfferNum() + "家报价，" + data.getStatusName());
        } else {
            holder.tvShopNum.setText("");
        }


        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(data);
            }
        });
        // Cleared before binding, so that only a voice row with a resource carries a file path
        // that handler messages can match.
        holder.pbVoice.setTag(null);
        // Codes 1, 2 and 3 bind text, image and voice; any other code binds no content.
        switch (data.getResourceTypeCode()) {
            case 1:
                bindText(holder, data);
                break;
            case 2:
                bindImage(holder, data);
                break;
            case 3:
                bindVoice(holder, data);
                break;
        }
    }

    @Override
    public int getCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void bindText(HistoryViewHolder holder, ConsultationMedicineHistory data) {
        holder.tvConsult.setVisibility(View.VISIBLE);
        holder.ivConsult.setVisibility(View.GONE);
        holder.layVoice.setVisibility(View.GONE);
        holder.tvConsult.setText(data.getContent());
        // Text-only records get padding both above and below the text.
        holder.tvConsult.setPadding(0, padding, 0, padding);
    }

    private void bindImage(HistoryViewHolder holder, ConsultationMedicineHistory data) {
        holder.tvConsult.setVisibility(View.GONE);
        holder.ivConsult.setVisibility(View.VISIBLE);
        holder.layVoice.setVisibility(View.GONE);

        // The text view was hidden just above; a non-empty content string brings it back as a
        // caption with top padding only.
        String content = data.getContent();
        if (!StringUtil2.isEmpty(content)) {
            holder.tvConsult.setVisibility(View.VISIBLE);
            holder.tvConsult.setText(content);
            holder.tvConsult.setPadding(0, padding, 0, 0);
        }

        // A local path, when present, is displayed directly; otherwise the URL comes from the
        // remote resources string.
        String resource = data.getResourcesLocal();
        if (StringUtil2.isEmpty(resource)) {
            resource = data.getResources();
            if (!StringUtil2.isEmpty(resource)) {
                // Drops the first and last character before parsing, e.g. [{"k":1}] becomes
                // {"k":1}.
                resource = resource.substring(1, resource.length() - 1);
                ResourceInfo model = parseResource(resource);
                CachedImageLoader.getInstance().displayImage(model.url, holder.ivConsult, ImageOptions.consultOptions());
            }
        } else {
            CachedImageLoader.getInstance().displayImage(resource, holder.ivConsult, ImageOptions.consultOptions());
        }
    }

    private void bindVoice(final HistoryViewHolder holder, final ConsultationMedicineHistory data) {
        holder.tvConsult.setVisibility(View.GONE);
        holder.ivConsult.setVisibility(View.GONE);
        holder.layVoice.setVisibility(View.VISIBLE);

        // A voice length of 7 gives "7s"; a missing length gives "0s".
        String length = "0s";
        if (data.getVoiceLen() != null) {
            length = data.getVoiceLen() + "s";
        }
        holder.tvVoiceLength.setText(length);

        String resource = data.getResources();
        // With no resource there is nothing to fetch or play, so the download button is hidden and
        // the play area gets no listener.
        if (StringUtil2.isEmpty(resource)) {
            holder.ivDown.setVisibility(View.GONE);
            holder.layVoicePlay.setOnClickListener(null);
        } else {
            resource = resource.substring(1, resource.length() - 1);
            final ResourceInfo model = parseResource(resource);
            // The file name is the text after the last '/', e.g. "x/y/z" gives "z", or the whole
            // URL when it has no '/'; the file is stored at cacheDir + "/" + that name.
            String fileName = model.url.substring(model.url.lastIndexOf("/") + 1);
            final String filePath = cacheDir + "/" + fileName;
            // The handler compares this tag with each message's path to tell whether this row
            // still shows this file.
            holder.pbVoice.setTag(filePath);

            if (new File(filePath).exists()) {
                holder.ivDown.setVisibility(View.GONE);

                holder.layVoicePlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(holder, filePath);
                    }
                });
            } else {
                holder.ivDown.setVisibility(View.VISIBLE);
                // Playback stays off until the file is on disk; the rebind after msgComplete
                // attaches it.
                holder.layVoicePlay.setOnClickListener(null);

                holder.ivDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before the download starts; the handler ignores messages until then.
                        downloadingHolder = holder;
                        DownloadManager.getInstance().download(model.url, model.secret, filePath, new DownloadManager.DownloadListener() {
                            @Override
                            public void onStart() {
                                // Every callback wraps the holder together with the file path, so
                                // the handler can check that the row still shows this file.
                                handler.obtainMessage(msgStart, new Object[]{holder, filePath}).sendToTarget();
                            }

                            @Override
                            public void onComplete() {
                                handler.obtainMessage(msgComplete, new Object[]{holder, filePath}).sendToTarget();
                            }

                            @Override
                            public void onFail(String msg) {
                                handler.obtainMessage(msgFail, new Object[]{holder, filePath}).sendToTarget();
                            }

                            @Override
                            public void onProgress(int percent) {
                                Message httpmsg = new Message();
                                httpmsg.what = msgProgress;
                                httpmsg.arg1 = percent;
                                httpmsg.obj = new Object[]{holder, filePath};
                                handler.sendMessage(httpmsg);
                            }
                        });
                    }
                });
            }
        }
    }

    private void playVoice(final HistoryViewHolder holder, String filePath) {
        // The flag is shared by all rows, so only one recording plays at a time and taps during
        // playback are ignored.
        if (!playing) {
            playing = true;
            holder.ivVoice.setImageResource(R.drawable.historyvoice);
            // The cast holds only because the drawable set on the line above is an animation.
            final AnimationDrawable animDrawable = (AnimationDrawable) holder.ivVoice.getDrawable();
            animDrawable.start();
            AudioDurationHelper.getInstance(context).download(filePath, new OnCompleteListener() {
                @Override
                public void onComplete() {
                    // Stops the animation, shows the still icon and frees the flag for the next
                    // tap.
                    animDrawable.stop();
                    holder.ivVoice.setImageResource(R.drawable.historyvoice3);
                    playing = false;
                }
            });
        }
    }

    private void deleteItem(final ConsultationMedicineHistory data) {
        // The request body is {"userConsultationList":[{"userConsultationId":id}]}, a list holding
        // one entry.
        JsonObject param = new JsonObject();
        JsonArray array = new JsonArray();
        JsonObject singleObject = new JsonObject();
        singleObject.addProperty("userConsultationId", data.getUserConsultationId());
        array.add(singleObject);
        param.add("userConsultationList", array);

        OutpatientApi.deleteConsultation(param, new JsonResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Return code 1 counts as success; only then is the record removed from the shared
                // list by equals and the rows redrawn. Otherwise any non-empty server message is
                // toasted.
                if (response.getReturnCode() == 1) {
                    histories.remove(data);
                    notifyDataSetChanged();
                } else {
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        ToastUtil.showToastMessage(response.getReturnMsg());
                    }
                }
            }
        }, true);
    }

    /**
     * Reads two keys from one JSON object; an empty input, or a missing key, leaves the matching
     * field null.
     */
    private ResourceInfo parseResource(String jsonStr) {
        ResourceInfo result = new ResourceInfo();
        if (!StringUtil2.isEmpty(jsonStr)) {
            JsonObject json = gson.fromJson(jsonStr, JsonObject.class);
            if (json.has("huanxinUrl")) {
                result.url = json.get("huanxinUrl").getAsString();
            }
            if (json.has("shareSecret")) {
                result.secret = json.get("shareSecret").getAsString();
            }
        }
        return result;

    }

    class HistoryViewHolder {
        public TextView tvTime;// 咨询时间
        public TextView tvShopNum;// 报价状态
        public TextView tvConsult;// 咨询文字
        public ImageView ivConsult;// 咨询图片
        public ImageView ivVoice;// 播放按钮
        public TextView tvVoiceLength;// 语音长度
        public ImageView ivDown;// 下载按钮
        public ProgressBar pbVoice;// 下载进度
        public TextView tvDelete;// 删除按钮
        public View layVoice;// 语音布局
        public View layVoicePlay;// 语音播放布局
    }

    /**
     * Fields parsed from a resource string; each stays null when its key is absent.
     */
    class ResourceInfo {
        public String url;
        public String secret;
    }

}
