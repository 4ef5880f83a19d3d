/*
 * A ListView whose measured width is widened to fit its widest child, while its height stays
 * whatever the standard ListView measurement produced.
 */
package com.fenbetor.ylzpayment.sdk.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class WrapListView extends ListView{
	private int mWidth = 0 ;  
	public WrapListView(Context context) {
		super(context);
	}
	public WrapListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public WrapListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * mWidth is both floor and result: it starts from setListWidth or the previous pass and only
	 * grows. Example: setListWidth(300) with children 250 and 320 wide measures 320 wide.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) { 
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
        int height = getMeasuredHeight(); 
        measureChildren(widthMeasureSpec,heightMeasureSpec); 
        for(int i=0;i<getChildCount();i++){ 
            View view = getChildAt(i); 
            int w = view.getMeasuredWidth(); 
            mWidth = Math.max(mWidth,w); 
        } 
        setMeasuredDimension(mWidth,height); 
        
    } 
	
	public void setListWidth(int width) { 
        mWidth = width; 
        System.out.println("setWidth");
    } 
	
}
