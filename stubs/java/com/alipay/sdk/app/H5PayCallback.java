// Stand-in for the Alipay SDK's H5PayCallback: told how a web payment the SDK took over ended.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
