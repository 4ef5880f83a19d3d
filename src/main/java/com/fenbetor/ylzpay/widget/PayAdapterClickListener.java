package com.fenbetor.ylzpay.widget;

/**
 * Told which payment channel row was tapped.
 */
public interface PayAdapterClickListener {
	void onClick(int position);
}
