/*
 * An image button used as a checkbox: a boolean flag and two bitmaps, with each click flipping the
 * flag and swapping the shown image. setCheck sets the state from code and updates the image the
 * same way.
 */
package com.fenbetor.ylzpayment.sdk.view.checkbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;

public class CheckBoxButton extends ImageButton {

	/**
	 * Starts false, which matches the unchecked bitmap initView shows first.
	 */
	private boolean check;
	
	Bitmap checkedBitmap;
	Bitmap unCheckedBitmap;
	
	public CheckBoxButton(Context context) {
		super(context);
		initView();
	}

	public CheckBoxButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CheckBoxButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * The transparent background leaves only the bitmap visible. The unchecked image is shown
	 * until the first click or setCheck call.
	 */
	private void initView(){
		setBackgroundColor(Color.parseColor("#00000000"));
		unCheckedBitmap = new ResourceUtil().getBitmap("check_blue_unborder.png");
		checkedBitmap = new ResourceUtil().getBitmap("check_blue_border.png");
		setImageBitmap(unCheckedBitmap);
		// The toggle depends on this internal listener. A caller's own setOnClickListener replaces
		// it, and clicks then stop toggling.
		this.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if(check){
					check = false;
					setImageBitmap(unCheckedBitmap);
				}else{
					check = true;
					setImageBitmap(checkedBitmap);
				}
			}
			
		});
	}

	public boolean isCheck() {
		return check;
	}

	/**
	 * Changes the state and image directly without invoking the click listener.
	 */
	public void setCheck(boolean check) {
		this.check = check;
		if(check)
			setImageBitmap(checkedBitmap);
		else
			setImageBitmap(unCheckedBitmap);
	}

}
