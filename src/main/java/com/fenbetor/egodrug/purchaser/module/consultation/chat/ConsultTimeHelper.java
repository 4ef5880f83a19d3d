/*
 * Runs a once-a-second clock for an active consultation on an Android Handler. start resumes from
 * the start time stored in UserInfo, and each tick posts the elapsed time as a Date inside a
 * PurchaseEvent. After four hours the tick stops rescheduling itself and asks ConsultationManager
 * to cancel the consultation, and it resets local state itself if that cancel fails. stop clears
 * the running flag and removes any pending tick.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import android.os.Handler;
import android.util.Log;

import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.state.PurchaseEvent;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 询药计时器，每秒发送一条EventBus消息，以便订阅者更新UI
 * ，在4小时后，自动停止询药
 */

public class ConsultTimeHelper {

    private static ConsultTimeHelper instance;

    private final String tag = "ConsultTimeHelper";

    private Date startTime;
    // 最大时长
    private final long maxDurationMillis = 4*60*60*1000;
    // 8小时偏移量
    private final long offsetMillis = 8*60*60*1000;

    private Handler handler;
    /**
     * Set by start and cleared only by stop. Reaching four hours does not clear it, so start does
     * nothing again until stop is called.
     */
    private boolean running;

    /**
     * Posts elapsed time once a second while running. At 4 h it posts nothing further, so ticking
     * ends, and it cancels the consultation.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if(running){
                Date currentTime = new Date();
                // Elapsed time counts from the stored start, not from the moment start() was
                // called.
                long duration = currentTime.getTime()-startTime.getTime();
                if(duration<maxDurationMillis){
                    // 计算询药时长
                    Date displayTime = new Date(duration-offsetMillis);
                    PurchaseEvent event = new PurchaseEvent(displayTime);
                    EventBus.getDefault().post(event);

                    handler.postDelayed(this,1000);
                }else{

                    Log.d(tag,"自动停止计时");

                    // Only the failure branch resets the record, the voice path, the consultation
                    // flag and polling here; the success branch only shows the toast.
                    ConsultationManager.getInstance().cancelConsultation(new ConsultationManager.ConsultationListener() {
                        @Override
                        public void onSuccess() {
                            ToastUtil.showToastContent("询药超过4小时，已自动停止");
                        }

                        @Override
                        public void onFailure(String msg) {
                            ConsultationManager.getInstance().setMedicineRecord(null);
                            UserSession.getInstance().setConsultVoicePath("");
                            UserSession.getInstance().setIsConsultation(0);
                            ConsultationManager.getInstance().stopPolling();

                            // 通知询药停止
                            PurchaseEvent event = new PurchaseEvent(100);
                            EventBus.getDefault().post(event);
                            ToastUtil.showToastContent("询药超过4小时，已自动停止");
                        }
                    });
                }
            }
        }
    };

    public ConsultTimeHelper(){

    }

    public static ConsultTimeHelper getInstance(){
        if(instance==null){
            instance = new ConsultTimeHelper();
        }
        return instance;
    }

    /**
     * Ignored while the clock is already running or when no consultation is active (flag not 1).
     * new Handler() binds to the calling thread's Looper, so start must be called on a thread that
     * has one, and the first tick comes one second later.
     */
    public void start(){
        if(!running
                &&UserSession.getInstance().getIsConsultation()==1){

            Log.d(tag,"开始计时");

            String startTimeStr = UserSession.getInstance().getUserInfo().getCreateDate();
            if(StringUtil2.isEmpty(startTimeStr)){
                startTime = new Date();
            }else{
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Parses the time saved by ConsultShopMedicine on a successful save, so the
                    // clock keeps counting from that moment across start calls; an empty or
                    // unparseable value restarts the clock from now.
                    startTime = simpleDateFormat.parse(startTimeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                    startTime = new Date();
                }
            }

            handler = new Handler();

            running = true;

            handler.postDelayed(tickTask,1000);
        }
    }

    public void stop(){
        Log.d(tag,"停止计时");
        // Clears the flag and drops any pending tick.
        running = false;
        // handler is still null if start never got past its checks.
        if(handler!=null){
            handler.removeCallbacks(tickTask);
        }
    }

}
