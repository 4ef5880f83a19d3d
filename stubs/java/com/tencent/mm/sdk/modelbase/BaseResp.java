// Stand-in for the WeChat SDK's BaseResp: the WeChat app's answer (errCode 0 done, -2 cancelled, -4 refused).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String openId;
}
