/*
 * Base activity that gives subclasses a wait dialog and a two-button dialog, both created in
 * onCreate, plus a Handler bound to itself. Messages posted with sendMsg are handled in
 * handleMessage, where a HANDLER_MESSAGE_TOAST message with a String payload is shown as a long
 * toast.
 */
package com.fenbetor.ylzpayment.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenbetor.ylzpayment.sdk.util.ToastUtils;
import com.fenbetor.ylzpay.widget.CommonTwoDialog;
import com.fenbetor.ylzpayment.sdk.view.dialog.WaitDialog;

public class BaseActivity extends Activity implements Handler.Callback {

    public static final int HANDLER_MESSAGE_TOAST = 2310;

    /**
     * Created during field initialization, so it uses the looper of the thread that constructs the
     * activity, and a sendMsg call from a worker thread is delivered there.
     */
    private Handler handler = new Handler(this);
    protected WaitDialog waitDialog;
    protected CommonTwoDialog twoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waitDialog = new WaitDialog(this);
        twoDialog = new CommonTwoDialog(this);
    }

    public void showToast(String s) {
        ToastUtils.showMessageLong(this, s);
    }

    /**
     * 发送消息
     *
     * @param what
     * @param msg
     */
    protected void sendMsg(int what, Object msg) {
        Message m = new Message();
        m.what = what;
        m.obj = msg;
        this.handler.sendMessage(m);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what){
            case HANDLER_MESSAGE_TOAST:
                Object obj = msg.obj;
                // Non-String payloads are ignored, as is any message code other than
                // HANDLER_MESSAGE_TOAST.
                if(obj!=null && obj instanceof String){
                    showToast((String) obj);
                }
                break;
        }
        return handled;
    }
}
