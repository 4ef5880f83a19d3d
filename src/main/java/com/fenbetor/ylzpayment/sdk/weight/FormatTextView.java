/*
 * A TextView that shows bank card numbers in groups of four digits and can return its text with
 * outer whitespace trimmed.
 */
package com.fenbetor.ylzpayment.sdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Description: 这是一个继承自TextView的类，作用是通过代码格式化显示银行卡号
 */
public class FormatTextView extends TextView{
    public FormatTextView(Context context) {
        super(context);
    }

    public FormatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
    
    /**
     * 格式化显示银行卡号
     * @param text
     */
    public void setBankFormat(String text) {
    	// Adds a space after each run of four digits unless it ends the string: 12345678 becomes
    	// 1234 5678 and 123456 becomes 1234 56. text must not be null.
    	this.setText(text.replaceAll("\\d{4}(?!$)", "$0 "));
	}


    @Override
    public CharSequence getText(){
        return super.getText();
    }

    /***
     * 获取去除首尾空白后的字符串
     * @return
     */
    public String getUnFormatText(){
        // Returns empty text when getText is null; inner grouping spaces are kept.
        String origin = "";
        if (getText() == null)
            return origin;
        origin = getText().toString();
        origin = origin.trim();
        return origin;
    }
}
