package com.fenbetor.android.widget.dialog.alertview;

/**
 * Told which button of an AlertView was pressed: o is the AlertView, position the button's index
 * (destructive buttons first, then the others), or AlertView.CANCELPOSITION (-1) for cancel.
 */
public interface AlertItemClickListener {
	void onItemClick(Object o, int position);
}
