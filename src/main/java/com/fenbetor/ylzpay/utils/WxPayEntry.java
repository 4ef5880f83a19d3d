/*
 * Receives WeChat SDK callbacks for an activity and turns a payment response into a RespBean for
 * PayMan's result listeners. The constructor creates the API with PayConstants.wx_appid and at
 * once passes the activity's current intent to handleIntent, which calls back onReq or onResp on
 * this handler. handlerIntent repeats that dispatch for whatever intent the activity holds at the
 * time.
 */
package com.fenbetor.ylzpay.utils;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.fenbetor.ylzpay.bean.RespBean;

public class WxPayEntry implements IWXAPIEventHandler {
    private IWXAPI mWxApi;
    private Activity mActivity;
    private OnRespListener onRespListener;

    public interface OnRespListener {
        public void onResp();
    }

    public WxPayEntry(Activity activity, OnRespListener onRespListener) {
        this.onRespListener = onRespListener;
        this.mActivity = activity;
        mWxApi = WXAPIFactory.createWXAPI(mActivity, PayConstants.wx_appid);
        mWxApi.handleIntent(activity.getIntent(), this);
    }

    public void handlerIntent() {
        // This reads mActivity.getIntent() on each call, so the activity must already hold its
        // latest intent.
        mWxApi.handleIntent(mActivity.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 支付完成之后的回调
     *
     * @param baseResp
     */
    @Override
    public void onResp(BaseResp baseResp) {
        PayMan payMan = PayMan.getInstance();
        // The dialog is dismissed and the local listener notified on every response, even when no
        // PayMan listener is registered.
        payMan.dismissDialog();

        if (onRespListener != null) {
            onRespListener.onResp();
        }

        // A RespBean is built only when at least one listener exists, and both listeners receive
        // the same instance.
        if (payMan.getPayResuleListener1() != null || payMan.getPayResuleListener2() != null) {
            RespBean respBean = new RespBean();

            if (baseResp != null) {
                // errStr, the source response and openId are copied first; the known codes below
                // then overwrite the message.
                respBean.setMessage(baseResp.errStr);
                respBean.setSources(baseResp);
                respBean.setOpenid(baseResp.openId);

                String msg;
                // The mapping is 0 to success 9000, -2 to 6001 and -4 to 6003. Any other code, for
                // example -1, gives 6006 with a message combining errStr, errCode and openId.
                switch (baseResp.errCode) {
                    case 0:
                        respBean.setSuccess(true);
                        respBean.setErrCode(9000);
                        respBean.setMethod("微信支付");
                        respBean.setMessage("支付成功");
                        break;
                    case -2:
                        respBean.setSuccess(false);
                        respBean.setErrCode(6001);
                        respBean.setMethod("微信支付");
                        respBean.setMessage("取消成功");
                        break;
                    case -4:
                        respBean.setSuccess(false);
                        respBean.setErrCode(6003);
                        respBean.setMethod("微信支付");
                        respBean.setMessage("授权失败");
                        break;
                    default:
                        msg = "onResp  errStr" + baseResp.errStr + "  errcode:" + baseResp.errCode + "  openid:" + baseResp.openId;
                        respBean.setSuccess(false);
                        respBean.setErrCode(6006);
                        respBean.setMethod("微信支付");
                        respBean.setMessage(msg);
                        break;
                }
            } else {
                // A null response is reported as failure 6004, with no source and an empty openid.
                respBean.setErrCode(6004);
                respBean.setMessage("没有获取到返回结果");
                respBean.setMethod("微信支付");
                respBean.setSources(null);
                respBean.setOpenid("");
                respBean.setSuccess(false);
            }

            if (payMan.getPayResuleListener1() != null) {
                payMan.getPayResuleListener1().payResp(respBean);
            }
            if (payMan.getPayResuleListener2() != null) {
                payMan.getPayResuleListener2().payResp(respBean);
            }
        }
    }
}
