package com.fenbetor.ylzpayment.sdk.activity;

import java.util.Map;

/**
 * Told by the wallet's dialogs what their host screen should do: "type" "1" end with the result
 * "msg", "2" open the page "url".
 */
public interface ActivityCallBack {
	void onActivityCallBack(Map<String, String> map);
}
