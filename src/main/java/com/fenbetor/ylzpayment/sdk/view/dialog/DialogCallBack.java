package com.fenbetor.ylzpayment.sdk.view.dialog;

import java.util.Map;

/**
 * Told by a picker dialog what was picked.
 */
public interface DialogCallBack {
	void onDialogCallBack(Map<String, String> map);
}
